/*
 * Checks how ECardCardServiceFactory maps an ATR to a card type. For a contact ATR, one set of
 * historical bytes gives type 0x0306 and a slightly different set is unsupported. Two short ATRs
 * that isHCE accepts both give type 0x501, while an ATR with one byte more than the first is not
 * HCE.
 */
package at.co.callara.opencard.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HexFormat;

import opencard.core.service.CardType;
import opencard.core.terminal.CardID;

import org.junit.Test;

public class ECardCardServiceFactoryTest {

    private static CardType cardType(String atr) throws Exception {
        // Only the ATR bytes are needed here, so the terminal in the CardID and the second
        // argument are passed as null.
        return new ECardCardServiceFactory().getCardType(new CardID(null, HexFormat.of().parseHex(atr)), null);
    }

    @Test
    public void recognisesCardsByHistoricalBytesOrHCEATR() throws Exception {
        // T0 DF: TA1 TC1 TD1 and 15 historical bytes; TD1 81: TD2; TD2 31: TA3 TB3
        assertEquals(0x0306, cardType("3BDF18008131FE45" + "8031B05203066405A100AC73D622C0" + "00").getType());
        assertSame(CardType.UNSUPPORTED, cardType("3BDF18008131FE45" + "8031B05205066405A100AC73D622C0" + "00"));
        for (String atr : new String[] { "3B80800101", "3B888001000000008081700078" }) {
            assertTrue(ECardCardServiceFactory.isHCE(new CardID(null, HexFormat.of().parseHex(atr))));
            assertEquals(0x501, cardType(atr).getType());
        }
        assertFalse(ECardCardServiceFactory.isHCE(new CardID(null, HexFormat.of().parseHex("3B8080010100"))));
    }
}
