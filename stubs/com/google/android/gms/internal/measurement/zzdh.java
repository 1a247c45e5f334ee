/*
 * Stands in for the Google Play services measurement library's argument checks (not served
 * here): only the null check that l1.java calls.
 */
package com.google.android.gms.internal.measurement;

public final class zzdh {
    private zzdh() {
    }

    /**
     * Returns reference, or throws NullPointerException when it is null.
     */
    public static <T> T zza(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
