// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest
// (play-services-location): how often and how exactly fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    /**
     * Unlike the library, a fastest interval that was never set does not follow this value; it
     * stays 600000.
     */
    public LocationRequest setInterval(long millis) {
        checkInterval(millis);
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        checkInterval(millis);
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    private static void checkInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
