/*
 * Supplies an untyped context, which the advertising ID client uses only if it is an Android
 * Context.
 */
package com.fendatro.api.ads;

public interface IContext {
    public Object getContext();
}
