// Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco 1.3.0 calls
// and which newer Android builds (the host's android-all included) no longer carry.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
