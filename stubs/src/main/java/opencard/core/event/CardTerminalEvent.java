// Stand-in for the OpenCard Framework's card terminal event, such as a card inserted.
package opencard.core.event;

import opencard.core.terminal.CardTerminal;

public class CardTerminalEvent {

    private final CardTerminal terminal;
    private final int slot;

    /**
     * @param id the kind of event, which this stand-in does not tell apart
     */
    public CardTerminalEvent(CardTerminal terminal, int id, int slot) {
        this.terminal = terminal;
        this.slot = slot;
    }

    public CardTerminal getCardTerminal() {
        return terminal;
    }

    public int getSlotID() {
        return slot;
    }
}
