/*
 * Generic one-method callback that delivers an asynchronous result of type T to the caller.
 */
package in.melvilix.client;

public interface ResponseCallBack<T> {
    void response(T response);
}
