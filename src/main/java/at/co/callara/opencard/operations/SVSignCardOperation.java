/*
 * Signs a caller-supplied hash with the card's SVS key. performOperation authenticates with the
 * given signer, reads the SVS certificate chain, then has the card sign the hash. Before each card
 * step it sends a status notification to the remote terminal. The results are kept in fields, and
 * the getters hand them out only once performOperation has filled them.
 */
package at.co.callara.opencard.operations;

import at.co.callara.opencard.service.CertificateChain;
import at.co.callara.opencard.service.ECardCardService;

import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import java.security.GeneralSecurityException;

import opencard.core.OpenCardException;
import opencard.core.service.SmartCard;

public class SVSignCardOperation extends PrivilegedCardOperation {

    private TerminalAuthenticationSigner ta;
    private byte[] hashTBS = null;
    private CertificateChain chain = null;
    private byte[] signature = null;

    public SVSignCardOperation(TerminalAuthenticationSigner ta, byte[] hashTBS) {
        this.ta = ta;
        this.hashTBS = hashTBS;
    }


    @Override
    public void performOperation(SmartCard card) throws OpenCardException, GeneralSecurityException {
        ECardCardService ecs = authenticate(card, ta);
        // The cast assumes the card sits in a RemoteTerminal; any other terminal type raises
        // ClassCastException here, after authentication has already run.
        RemoteTerminal rt = (RemoteTerminal) card.getCardID().getCardTerminal();
        rt.sendNotification(RAMOverHTTPStatusCodes.STATUS_UPDATE.getCode(), "Lese Zertifikate");
        chain = ecs.readSVSCertificateChain();
        rt.sendNotification(RAMOverHTTPStatusCodes.STATUS_UPDATE.getCode(), "Erstelle Signatur");
        signature = ecs.signHashWithSVSignature(hashTBS);
    }


    /**
     * If signing fails after the chain was read, getCertificateChain still returns the chain while
     * this getter throws.
     */
    public byte[] getSignature() {
        if (signature == null) {
            throw new IllegalStateException("Card operation was not successfully performed");
        }
        return signature;
    }


    public CertificateChain getCertificateChain() {
        if (chain == null) {
            throw new IllegalStateException("Card operation was not successfully performed");
        }
        return chain;
    }
}
