// Stand-in for the OpenCard Framework's base exception.
package opencard.core;

public class OpenCardException extends Exception {

    public OpenCardException(String message) {
        super(message);
    }

    public OpenCardException(String message, Throwable cause) {
        super(message, cause);
    }
}
