// Stand-in for the OpenCard Framework's card terminal: a reader with slots for cards.
package opencard.core.terminal;

import java.util.Properties;

public abstract class CardTerminal {

    /**
     * @return what the terminal reports of itself, such as maxRAPDUSize
     */
    public abstract Properties features();

    /**
     * Power up the card in the slot.
     */
    public abstract CardID getCardID(int slot) throws CardTerminalException;

    public abstract ResponseAPDU sendAPDU(int slot, CommandAPDU command) throws CardTerminalException;
}
