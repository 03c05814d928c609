// Stand-in for CardContact's primitive TLV object.
package de.cardcontact.tlv;

public class PrimitiveTLV extends TLV {

    protected byte[] value;

    public PrimitiveTLV(Tag tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public byte[] getValue() {
        return value;
    }
}
