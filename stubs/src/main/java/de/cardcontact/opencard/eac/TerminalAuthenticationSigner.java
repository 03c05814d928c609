// Stand-in for CardContact's terminal authentication signer, which the library's caller hands in.
package de.cardcontact.opencard.eac;

import java.security.GeneralSecurityException;

public interface TerminalAuthenticationSigner {

    /**
     * @return the signature over the card's challenge with the terminal's key
     */
    byte[] sign(byte[] challenge) throws GeneralSecurityException;
}
