/*
 * Callback for a typed result; CallbackRunnable calls it with null.
 */
package sdk.network;

public interface ResultCallback<T> {

    void onResult(T result);
}
