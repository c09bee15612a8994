// Stand-in for the Firebase SDK (no registry here serves it; its servers can't be reached):
// a value that an update works out from the stored one; only increment.
package com.google.firebase.firestore;

public final class FieldValue {
    private final long by;

    private FieldValue(long by) {
        this.by = by;
    }

    public static FieldValue increment(long by) {
        return new FieldValue(by);
    }

    /** The stored number (none: 0) plus by. */
    Object applyTo(Object stored) {
        return (stored instanceof Number ? ((Number) stored).longValue() : 0) + by;
    }
}
