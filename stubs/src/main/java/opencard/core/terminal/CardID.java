// Stand-in for the OpenCard Framework's card identification: the ATR of a card in a terminal.
package opencard.core.terminal;

import java.util.Arrays;

public class CardID {

    private final CardTerminal terminal;
    private final byte[] atr;

    public CardID(CardTerminal terminal, byte[] atr) {
        this.terminal = terminal;
        this.atr = atr;
    }

    public byte[] getATR() {
        return atr;
    }

    public CardTerminal getCardTerminal() {
        return terminal;
    }

    /**
     * @return the historical bytes, whose number T0 gives, after the interface bytes that T0 and
     * each TDi announce
     */
    public byte[] getHistoricals() {
        int y = atr[1] & 0xF0;
        int pos = 2;
        while (y != 0) {
            int td = pos + Integer.bitCount(y & 0x70);
            pos += Integer.bitCount(y);
            y = (y & 0x80) != 0 ? atr[td] & 0xF0 : 0;
        }
        return Arrays.copyOfRange(atr, pos, pos + (atr[1] & 0x0F));
    }
}
