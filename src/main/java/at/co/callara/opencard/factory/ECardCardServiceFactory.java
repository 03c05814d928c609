/*
 * Decides the card type of an inserted card and offers the same two card services for it.
 * getCardType first matches the whole ATR against two fixed HCE ATRs, then the historical bytes
 * against a fixed table. A match yields a CardType and anything else yields UNSUPPORTED. isHCE is
 * public so that operations can repeat the same ATR test after the services are created.
 */
package at.co.callara.opencard.factory;

import at.co.callara.opencard.service.ECardCardService;

import de.cardcontact.opencard.eac.EACCardService;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import opencard.core.service.CardServiceFactory;
import opencard.core.service.CardServiceScheduler;
import opencard.core.service.CardType;
import opencard.core.terminal.CardID;
import opencard.core.terminal.CardTerminalException;

public class ECardCardServiceFactory extends CardServiceFactory
{

    // ATRs of HCE cards
    private static final byte hceATRs [][] =
        {
                { 0x3B,(byte)0x80,(byte)0x80,0x01,0x01 },
                { 0x3B,(byte)0x88,(byte)0x80,0x01,0x00,0x00,0x00,0x00,(byte)0x80,(byte)0x81,0x70,0x00,0x78 }

        };

    /**
     * The rows differ only in the bytes at index 4 and 5, which getCardType turns into the card
     * type number.
     */
    private static final byte historicalBytes[][] = {

            {(byte)0x80,0x31,(byte)0xb0,0x52,0x00,0x05,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x01,0x05,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x02,0x05,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x03,0x05,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x04,0x05,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },

            {(byte)0x80,0x31,(byte)0xb0,0x52,0x00,0x06,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x01,0x06,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x02,0x06,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x03,0x06,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 },
            {(byte)0x80,0x31,(byte)0xb0,0x52,0x04,0x06,0x64,0x05,(byte)0xa1,0x00,(byte)0xac,0x73,(byte)0xd6,0x22,(byte)0xc0 }

    };

    /**
     * Static, so it is shared by all factory instances and filled once by the static block below.
     */
    private static Vector<Class> classes = new Vector<Class>();

	static
	{
		classes.addElement(EACCardService.class);
        classes.addElement(ECardCardService.class);
	}


    /**
     * Compares the complete ATR byte for byte, so an ATR that is longer or shorter but has the
     * same prefix does not count as HCE.
     */
    public static boolean isHCE(CardID cid)
    {
        return Arrays.compare(cid.getATR(), hceATRs[0]) == 0 || Arrays.compare(cid.getATR(), hceATRs[1]) == 0;
    }

    /**
     * Method getCardType.
     *
     * @param cid CardID
     * @param sched CardServiceScheduler
     * @return CardType
     * @throws CardTerminalException
     */
    protected CardType getCardType(CardID cid, CardServiceScheduler sched) throws CardTerminalException
	{
        if(isHCE(cid))
        {
            // HCE cards get a fixed type and skip the historical-byte check entirely.
            return new CardType(0x501);
        }


        byte hb[] =  cid.getHistoricals();
        int i = 0;
        // When no row matches, the loop ends with i equal to the table length. A null historical
        // array also fails every comparison, since Arrays.compare orders null before non-null.
        for(i = 0; i < historicalBytes.length; i++)
        {
            if(Arrays.compare(hb, historicalBytes[i]) == 0)
            {
                break;
            }
        }

        if(i >= historicalBytes.length)
        {
            return  CardType.UNSUPPORTED;
        }

        // Index 4 is the high byte and index 5 the low byte, so 0x02 and 0x06 give (0x02 << 8) +
        // 0x06 = 0x0206. Only matched rows reach this line, so hb has at least six bytes.
        int result = ((hb[4] & 0xFF) << 8) + (hb[5] & 0xFF);

        return new CardType(result);
	}


	/**
	 * Ignores the type and returns the same two classes for every card.
	 */
	protected Enumeration getClasses(CardType type)
	{
		return classes.elements();
	}
}
