/*
 * Generic callback for async work reporting success, failure, and completion with a result.
 */
package ua.allenex.brsm.utils;

public interface OnEventListener<T> {
    void onSuccess(T object);
    void onFailure(Exception e);
    void onComplete(T result);
}
