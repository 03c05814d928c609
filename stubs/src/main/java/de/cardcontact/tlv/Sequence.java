// Stand-in for CardContact's ASN.1 SEQUENCE.
package de.cardcontact.tlv;

public class Sequence extends ConstructedTLV {

    public Sequence() {
        super(Tag.TAG_SEQUENCE);
    }

    /**
     * Take the elements of a parsed SEQUENCE.
     */
    public Sequence(TLV tlv) throws TLVEncodingException {
        this();
        if (!tlv.getTag().equals(Tag.TAG_SEQUENCE)) {
            throw new TLVEncodingException("SEQUENCE expected but found " + tlv.getTag());
        }
        childs = ((ConstructedTLV) tlv).childs;
    }
}
