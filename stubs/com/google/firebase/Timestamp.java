// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a point in time as seconds and nanoseconds since the epoch; Firestore stores it as a value.
package com.google.firebase;

public final class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    private Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long ms = System.currentTimeMillis();
        return new Timestamp(ms / 1000, (int) (ms % 1000) * 1_000_000);
    }
}
