// Stand-in for the OpenCard Framework's channel to a card in a terminal slot.
package opencard.core.service;

import opencard.core.terminal.CardTerminal;
import opencard.core.terminal.CardTerminalException;
import opencard.core.terminal.CommandAPDU;
import opencard.core.terminal.ResponseAPDU;
import opencard.core.util.SLF4JAPDUTracer;

public class CardChannel {

    private final CardTerminal terminal;
    private final int slot;
    SLF4JAPDUTracer tracer;

    CardChannel(CardTerminal terminal, int slot) {
        this.terminal = terminal;
        this.slot = slot;
    }

    public ResponseAPDU sendCommandAPDU(CommandAPDU command) throws CardTerminalException {
        if (tracer != null) {
            tracer.trace("C: ", command.getBytes());
        }
        ResponseAPDU response = terminal.sendAPDU(slot, command);
        if (tracer != null) {
            tracer.trace("R: ", response.getBytes());
        }
        return response;
    }
}
