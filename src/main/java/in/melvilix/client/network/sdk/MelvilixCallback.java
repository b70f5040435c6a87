package in.melvilix.client.network.sdk;

/**
 * Generic callback to handle callback when a  error or success is returned by a web service call.
 */
public interface MelvilixCallback<T> {
    /**
     * Successful rest api call.
     * @param response Associated response provided by the API call along with success message if any.
     */
    void success(T response);

    /**
     * Failure in rest api call
     * @param melvilixError the error describing the failure
     */
    void error(MelvilixError melvilixError);
}
