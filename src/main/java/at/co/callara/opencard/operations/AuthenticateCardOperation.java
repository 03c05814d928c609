/*
 * Runs only the authentication sequence of CardOperation, after sending a status update to the
 * remote terminal. The CIN that sequence reads is then available from getCIN.
 */
package at.co.callara.opencard.operations;

import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import java.security.GeneralSecurityException;

import opencard.core.OpenCardException;
import opencard.core.service.SmartCard;

public class AuthenticateCardOperation extends CardOperation
{
    private TerminalAuthenticationSigner ta;

    public AuthenticateCardOperation(TerminalAuthenticationSigner ta)
    {
        this.ta = ta;
    }

    /**
     * Perform card service operations.
     *
     * @param card SmartCard token where to perform operations
     */
    @Override
    public void performOperation(SmartCard card) throws OpenCardException, GeneralSecurityException {

        // The card's terminal must be a RemoteTerminal, otherwise this cast throws.
        RemoteTerminal rt = (RemoteTerminal) card.getCardID().getCardTerminal();
        rt.sendNotification(RAMOverHTTPStatusCodes.STATUS_UPDATE.getCode(),"Authentifizierung");

        // The returned card service is not kept; only the CIN stored by authenticate remains.
        authenticate(card, ta);
    }
}
