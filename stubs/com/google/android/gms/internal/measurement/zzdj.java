/*
 * Stands in for the Google Play services measurement library's supplier interface (not served
 * here), which the library file l1.java implements and wraps.
 */
package com.google.android.gms.internal.measurement;

public interface zzdj<T> {
    T zza();
}
