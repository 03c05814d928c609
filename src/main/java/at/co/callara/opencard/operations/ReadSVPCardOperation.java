/*
 * Authenticates the card, including the optional registration check from PrivilegedCardOperation,
 * then reads the SVPGrunddaten through the service that authentication returns.
 */
package at.co.callara.opencard.operations;

import at.co.callara.opencard.encoding.SVPGrunddaten;
import at.co.callara.opencard.service.ECardCardService;

import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import java.security.GeneralSecurityException;

import opencard.core.OpenCardException;
import opencard.core.service.SmartCard;

public class ReadSVPCardOperation extends PrivilegedCardOperation
{
    private TerminalAuthenticationSigner ta;
    /**
     * Null until performOperation finishes; getSVPGrunddaten throws while it is null.
     */
    private SVPGrunddaten gd = null;


    public ReadSVPCardOperation(TerminalAuthenticationSigner ta)
    {
        this.ta = ta;
    }

    /**
     * Authenticate the card and read the SVPGrunddaten.
     *
     * @param card SmartCard token where to perform operations
     */
    @Override
    public void performOperation(SmartCard card) throws OpenCardException, GeneralSecurityException {

       // This must come first, because the read below uses the service returned here, which
       // carries the secure messaging credential.
       ECardCardService ecs = authenticate(card, ta);

        RemoteTerminal rt = (RemoteTerminal) card.getCardID().getCardTerminal();
        rt.sendNotification(RAMOverHTTPStatusCodes.STATUS_UPDATE.getCode(),"Lese SVPGrunddaten");

        gd =  ecs.readSVPGrunddaten();

    }

    public SVPGrunddaten getSVPGrunddaten()
    {
        if(gd == null)
        {
            throw new IllegalStateException("Card operation was not successfully performed");
        }

        return gd;
    }
}
