/*
 * Adds a registration check to authentication. After the base sequence has stored the CIN, an
 * optional callback can reject the card by throwing CardNotRegisteredException.
 */
package at.co.callara.opencard.operations;

import at.co.callara.opencard.service.ECardCardService;

import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import java.security.GeneralSecurityException;

import opencard.core.OpenCardException;
import opencard.core.service.SmartCard;

public abstract class PrivilegedCardOperation extends CardOperation
{
    /**
     * Without a callback no registration check is done.
     */
    private RegistrationCallback rcb = null;

    public void setRegistrationCallback(RegistrationCallback rcb)
    {
        this.rcb = rcb;
    }

    @Override
    protected ECardCardService authenticate(SmartCard card, TerminalAuthenticationSigner ta) throws OpenCardException, GeneralSecurityException {

        RemoteTerminal rt = (RemoteTerminal) card.getCardID().getCardTerminal();
        rt.sendNotification(RAMOverHTTPStatusCodes.STATUS_UPDATE.getCode(),"Authentifizierung");

        ECardCardService ecs = super.authenticate(card, ta);

        if (rcb != null)
        {
            // Runs only after authentication has succeeded. If it throws, the exception propagates
            // and the service is not returned.
            rcb.checkRegistration(getCIN());
        }

        return ecs;
    }
}
