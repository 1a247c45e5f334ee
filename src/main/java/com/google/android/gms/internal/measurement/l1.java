package com.google.android.gms.internal.measurement;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Caches the first result of the wrapped supplier, null included, and never calls that supplier
 * again.
 */
final class l1<T> implements zzdj<T> {
    private volatile boolean initialized;
    @NullableDecl
    private T value;
    private volatile zzdj<T> delegate;

    @Override
    public final T zza() {
        // Double-checked locking: initialized is volatile and written after value, so a thread
        // that reads initialized as true also sees value.
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    T t = this.delegate.zza();

                    this.value = t;
                    this.initialized = true;
                    // Drops the delegate once the value is cached; toString shows the cached value
                    // only when delegate is null.
                    this.delegate = null;
                    return t;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        Object description = this.delegate;

        if (description == null) {
            String valueText = String.valueOf(this.value);

            description = (new StringBuilder(25 + String.valueOf(valueText).length())).append("<supplier that returned ").append(valueText).append(">").toString();
        }
        String descriptionText = String.valueOf(description);

        return (new StringBuilder(19 + String.valueOf(descriptionText).length())).append("Suppliers.memoize(").append(descriptionText).append(")").toString();
    }

    l1(zzdj<T> supplier) {
        this.delegate = zzdh.zza(supplier);
    }
}
