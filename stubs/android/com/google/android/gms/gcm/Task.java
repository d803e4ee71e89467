/*
 * Stand-in for Play services' GCM network task scheduler (not served here): a task to run in a
 * GcmTaskService.
 */
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_ANY = 2;

    final Class<? extends GcmTaskService> mService;

    Task(Class<? extends GcmTaskService> service) {
        mService = service;
    }
}
