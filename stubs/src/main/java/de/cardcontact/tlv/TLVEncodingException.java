// Stand-in for CardContact's TLV encoding exception.
package de.cardcontact.tlv;

public class TLVEncodingException extends Exception {

    public TLVEncodingException(String message) {
        super(message);
    }
}
