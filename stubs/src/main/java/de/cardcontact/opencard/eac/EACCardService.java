// Stand-in for CardContact's EAC card service. It keeps the order of EAC: root CHR, terminal
// authentication through the caller's signer, chip authentication, then the secure messaging
// credential; it agrees no keys and encrypts nothing.
package de.cardcontact.opencard.eac;

import de.cardcontact.opencard.security.SecureChannelCredential;
import de.cardcontact.opencard.service.isocard.IsoCardService;
import de.cardcontact.opencard.service.isocard.apdu.ManageSECommandAPDU;
import de.cardcontact.tlv.ObjectIdentifier;
import de.cardcontact.tlv.PrimitiveTLV;
import de.cardcontact.tlv.Sequence;
import de.cardcontact.tlv.Tag;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import opencard.core.OpenCardException;
import opencard.core.service.CardChannel;
import opencard.core.service.CardServiceException;
import opencard.core.terminal.CommandAPDU;

public class EACCardService extends IsoCardService {

    private String rootCHR;
    private PublicKey chipAuthenticationPublicKey;
    private boolean terminalAuthenticated;
    private boolean chipAuthenticated;

    public void setRootCHR(String rootCHR) {
        this.rootCHR = rootCHR;
    }

    /**
     * With no key agreement in this stand-in, protocol and domain parameter are not used.
     */
    public void setChipAuthenticationParameter(ObjectIdentifier protocol, int domainParameter) {
    }

    /**
     * MSE SET DST with the root CHR, GET CHALLENGE, and EXTERNAL AUTHENTICATE with the signer's
     * signature over the challenge.
     */
    public void performTerminalAuthentication(TerminalAuthenticationSigner signer) throws OpenCardException, GeneralSecurityException {
        Sequence crt = new Sequence();
        crt.add(new PrimitiveTLV(new Tag(3, (byte) 0x80, false), rootCHR.getBytes(StandardCharsets.US_ASCII)));
        allocateCardChannel();
        try {
            CardChannel channel = getCardChannel();
            check(channel.sendCommandAPDU(new ManageSECommandAPDU(0x81, 0xB6, crt)), "MSE SET DST " + rootCHR);
            byte[] challenge = check(channel.sendCommandAPDU(new CommandAPDU(0, 0x84, 0, 0, null, 8)), "GET CHALLENGE").data();
            check(channel.sendCommandAPDU(new CommandAPDU(0, 0x82, 0, 0, signer.sign(challenge), -1)), "EXTERNAL AUTHENTICATE");
            terminalAuthenticated = true;
        } finally {
            releaseCardChannel();
        }
    }

    public void setChipAuthenticationPublicKey(PublicKey key) {
        chipAuthenticationPublicKey = key;
    }

    public void performChipAuthentication() throws CardServiceException {
        if (!terminalAuthenticated || chipAuthenticationPublicKey == null) {
            throw new CardServiceException("Chip authentication needs terminal authentication and the chip's public key");
        }
        chipAuthenticated = true;
    }

    public SecureChannelCredential getSecureMessagingCredential() throws CardServiceException {
        if (!chipAuthenticated) {
            throw new CardServiceException("No secure messaging before chip authentication");
        }
        return new SecureChannelCredential();
    }
}
