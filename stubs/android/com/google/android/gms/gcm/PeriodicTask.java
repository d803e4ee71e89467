/*
 * Stand-in for Play services' GCM network task scheduler: a task that repeats every period
 * (seconds).
 */
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    final long mPeriodSeconds;

    private PeriodicTask(Builder builder) {
        super(builder.mService);
        mPeriodSeconds = builder.mPeriod;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> mService;
        private long mPeriod;

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        /** The stand-in keeps one task per service, so the tag tells nothing apart. */
        public Builder setTag(String tag) {
            return this;
        }

        /** The stand-in runs tasks whatever the network. */
        public Builder setRequiredNetwork(int requiredNetwork) {
            return this;
        }

        public Builder setPeriod(long seconds) {
            mPeriod = seconds;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
