/*
 * Checked exception that carries the cause of a failed network call.
 */
package _sg.exception;

public class NetworkException extends Exception {

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
