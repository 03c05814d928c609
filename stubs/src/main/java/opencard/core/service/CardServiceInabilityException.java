// Stand-in for the OpenCard Framework's exception for a card that no service supports.
package opencard.core.service;

public class CardServiceInabilityException extends CardServiceException {

    public CardServiceInabilityException(String message) {
        super(message);
    }
}
