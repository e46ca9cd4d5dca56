/*
 * A checked exception for a failed request, built with a message, an underlying cause or both, so
 * the original error stays available for logs.
 */
package magic;

/**
 * A service request that did not get an answer: no connection, a broken transfer or an HTTP error
 * status. Callers show it as a network failure.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
