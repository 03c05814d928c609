// Stand-in for CardContact's public key reference (a CAR or CHR).
package de.cardcontact.opencard.eac;

public class PublicKeyReference {

    private final String reference;

    public PublicKeyReference(String reference) {
        this.reference = reference;
    }

    /**
     * @return the reference less its five-character sequence number
     */
    public String getHolder() {
        return reference.substring(0, reference.length() - 5);
    }

    @Override
    public String toString() {
        return reference;
    }
}
