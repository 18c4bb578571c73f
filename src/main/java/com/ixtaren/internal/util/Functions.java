/*
 * Holds shared, stateless Func1 and Func2 instances and hands them out under generic types through
 * unchecked casts.
 */
package com.ixtaren.internal.util;

import android.util.Pair;

public final class Functions {

    /**
     * One instance serves every type argument because call returns its argument unchanged.
     */
    private static final Func1 identityFunc = new Func1() {
        @Override
        public Object call(Object o) {
            return o;
        }
    };

    public static <T> Func1<T, T> identity() {
        return identityFunc;
    }

    private static final Func2 pairFunc = new Func2() {
        @SuppressWarnings("unchecked")
        @Override
        public Object call(Object p1, Object p2) {
            // Wraps the two arguments in order, p1 as first and p2 as second.
            return new Pair(p1, p2);
        }
    };

    @SuppressWarnings("unchecked")
    public static <T1, T2> Func2<T1, T2, Pair<T1, T2>> frameworkPair() {
        return (Func2<T1, T2, Pair<T1, T2>>)pairFunc;
    }

    private Functions() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("no instances");
    }
}
