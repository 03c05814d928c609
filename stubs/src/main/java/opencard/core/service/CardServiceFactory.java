// Stand-in for the OpenCard Framework's card service factory.
package opencard.core.service;

import java.util.Enumeration;

import opencard.core.terminal.CardID;
import opencard.core.terminal.CardTerminalException;

public abstract class CardServiceFactory {

    /**
     * @return the type of the card, CardType.UNSUPPORTED when this factory has no service for it
     */
    protected abstract CardType getCardType(CardID cid, CardServiceScheduler scheduler) throws CardTerminalException;

    /**
     * @return the card service classes offered for the card type
     */
    protected abstract Enumeration getClasses(CardType type);
}
