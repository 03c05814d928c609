// Stand-in for the OpenCard Framework's exception for an unexpected card response.
package opencard.opt.service;

import opencard.core.service.CardServiceException;

public class CardServiceUnexpectedResponseException extends CardServiceException {

    public CardServiceUnexpectedResponseException(String message) {
        super(message);
    }
}
