// Stand-in for CardContact's constructed TLV object.
package de.cardcontact.tlv;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class ConstructedTLV extends TLV {

    protected Vector<TLV> childs = new Vector<>();
    protected String name;

    public ConstructedTLV(Tag tag) {
        this.tag = tag;
    }

    public int getElements() {
        return childs.size();
    }

    public TLV get(int index) {
        return childs.get(index);
    }

    public void add(TLV tlv) {
        childs.add(tlv);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public byte[] getValue() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TLV child : childs) {
            out.writeBytes(child.getBytes());
        }
        return out.toByteArray();
    }
}
