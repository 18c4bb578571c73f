// Stand-in for the place-detection SDK's result type: a value or an error.
package com.ixtaren.pilgrim;

public class Result<T, E extends Exception> {

    private final T result;
    private final E err;

    private Result(T result, E err) {
        this.result = result;
        this.err = err;
    }

    public static <T, E extends Exception> Result<T, E> ok(T result) {
        return new Result<>(result, null);
    }

    public static <T, E extends Exception> Result<T, E> err(E err) {
        return new Result<>(null, err);
    }

    public boolean isOk() {
        return err == null;
    }

    public T getResult() {
        return result;
    }

    public E getErr() {
        return err;
    }
}
