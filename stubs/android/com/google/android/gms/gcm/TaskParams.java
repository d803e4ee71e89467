/*
 * Stand-in for Play services' GCM network task scheduler: what a task's run is given.
 */
package com.google.android.gms.gcm;

public class TaskParams {
}
