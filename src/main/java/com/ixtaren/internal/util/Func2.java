package com.ixtaren.internal.util;

/**
 * Represents a function with two arguments.
 *
 * @param <T1>
 *            The first argument type
 * @param <T2>
 *            The second argument type
 * @param <R>
 *            the return value type
 */
public interface Func2<T1, T2, R> {
    /**
     * Call the method with provided arguments
     *
     * @param t1
     *            The first argument
     * @param t2
     *            The second argument
     */
    public R call(T1 t1, T2 t2);
}
