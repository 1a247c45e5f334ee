package com.google.android.gms.internal.measurement;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Caches the first result of the wrapped supplier, null included, and never calls that supplier
 * again.
 */
final class l1<T> implements zzdj<T> {
    private volatile boolean b;
    @NullableDecl
    private T c;
    private volatile zzdj<T> a;

    @Override
    public final T zza() {
        // Double-checked locking: b is volatile and written after c, so a thread that reads b as
        // true also sees c.
        if (!this.b) {
            synchronized (this) {
                if (!this.b) {
                    T t = this.a.zza();

                    this.c = t;
                    this.b = true;
                    // Drops the delegate once the value is cached; toString shows the cached value
                    // only when a is null.
                    this.a = null;
                    return t;
                }
            }
        }
        return this.c;
    }

    @Override
    public final String toString() {
        Object o = this.a;

        if (o == null) {
            String s = String.valueOf(this.c);

            o = (new StringBuilder(25 + String.valueOf(s).length())).append("<supplier that returned ").append(s).append(">").toString();
        }
        String s1 = String.valueOf(o);

        return (new StringBuilder(19 + String.valueOf(s1).length())).append("Suppliers.memoize(").append(s1).append(")").toString();
    }

    l1(zzdj<T> supplier) {
        this.a = zzdh.zza(supplier);
    }
}
