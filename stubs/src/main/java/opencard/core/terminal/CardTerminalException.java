// Stand-in for the OpenCard Framework's card terminal exception.
package opencard.core.terminal;

import opencard.core.OpenCardException;

public class CardTerminalException extends OpenCardException {

    public CardTerminalException(String message) {
        super(message);
    }
}
