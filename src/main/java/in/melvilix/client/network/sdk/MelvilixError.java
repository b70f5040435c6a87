/*
 * Describes a failed API call: the HTTP status code, a message, a server error message, an error
 * code string and an optional error type. Values arrive through setters or the two-argument
 * constructor, and no field is derived from another.
 */
package in.melvilix.client.network.sdk;

import in.melvilix.client.utils.MelvilixLogger;

/**
 * Class providing all the error information received via REST api
 * Or any other error associated with the rest api call.
 */
public class MelvilixError {

    public enum Error {
        NETWORK_ERROR
    }
    private int statusCode;
    private String message;
    private String error_message;
    private String error;           // This will represent error code.
    /**
     * Null unless setErrorType is called; NETWORK_ERROR is its only non-null value.
     */
    private Error errorType;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** Default constructor */
    public MelvilixError() {}

    /** Constructs MelvilixError with appropriate message and error code. */
    public MelvilixError(String message, String error_code) {
        // Leaves statusCode at 0 and error_message and errorType at null.
        this.error = error_code;
        this.message = message;
    }

    /**
     * @return A value indicating http status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /** @return String representing the error code value obtained from SDK logic */
    public String getError() {
        return error;
    }

    /** Returning message given by the Rest API */
    String getError_message() {
        // Package-private, so code outside this package can read the message, status and code but
        // not the server's error_message.
        return error_message;
    }

    /** Returning message (in case of sdk generated error) */
    public String getMessage() {
        // Logs every field through MelvilixLogger.sdkDebug on each call, so reading the message also
        // writes a debug line.
        MelvilixLogger.sdkDebug("MelvilixErrorSDKTesting", "statusCode : " + statusCode + " , Message : " + message
                + " , error_message : " + error_message + " , error : " + error );
        return message;
    }

    public Error getErrorType() {
        return errorType;
    }

    public void setErrorType(Error errorType) {
        this.errorType = errorType;
    }
}
