package com.ixtaren.internal.util;

/**
 * Represents a function with one argument.
 *
 * @param <T>
 *            The first argument type
 * @param <V>
 *            the return value type
 */
public interface Func1<T, V> {
    /**
     * Call the method with provided argument t
     *
     * @param t
     *            The first argument
     */
    public V call(T t);
}
