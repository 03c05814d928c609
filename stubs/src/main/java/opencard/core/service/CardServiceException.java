// Stand-in for the OpenCard Framework's card service exception.
package opencard.core.service;

import opencard.core.OpenCardException;

public class CardServiceException extends OpenCardException {

    public CardServiceException(String message) {
        super(message);
    }

    public CardServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
