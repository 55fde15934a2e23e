package com.facebook.fresco.helper.listener;

/**
 * Stand-in for the fresco-helper library (not served): the answer of a load, on the main
 * thread; null when the load failed.
 */
public interface IResult<T> {
    void onResult(T result);
}
