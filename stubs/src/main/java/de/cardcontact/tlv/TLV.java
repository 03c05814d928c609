// Stand-in for CardContact's BER-TLV object, written from this project's callers: parses and encodes.
package de.cardcontact.tlv;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public abstract class TLV {

    protected Tag tag;

    public Tag getTag() {
        return tag;
    }

    /**
     * @return the value field, for a constructed TLV the encoding of its elements
     */
    public abstract byte[] getValue();

    /**
     * @return tag, length and value
     */
    public byte[] getBytes() {
        byte[] value = getValue();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(tag.getBytes());
        int n = value.length < 0x80 ? 0 : value.length <= 0xFF ? 1 : value.length <= 0xFFFF ? 2 : 3;
        if (n > 0) {
            out.write(0x80 | n);
        }
        for (int i = Math.max(n - 1, 0); i >= 0; i--) {
            out.write(value.length >> (8 * i));
        }
        out.writeBytes(value);
        return out.toByteArray();
    }

    /**
     * Parse the TLV object at the start of the encoding.
     */
    public static TLV factory(byte[] encoding) throws TLVEncodingException {
        try {
            return parse(encoding, new int[] { 0 }, encoding.length);
        } catch (IndexOutOfBoundsException e) {
            throw new TLVEncodingException("TLV encoding truncated");
        }
    }

    private static TLV parse(byte[] b, int[] pos, int end) throws TLVEncodingException {
        int first = b[pos[0]++] & 0xFF;
        int number = first & 0x1F;
        if (number == 0x1F) {
            number = 0;
            int next;
            do {
                next = b[pos[0]++];
                number = (number << 7) | (next & 0x7F);
            } while ((next & 0x80) != 0);
        }
        Tag tag = new Tag(number, (byte) (first & 0xC0), (first & 0x20) != 0);
        int length = b[pos[0]++] & 0xFF;
        if (length > 0x80) {
            int n = length & 0x7F;
            length = 0;
            while (n-- > 0) {
                length = (length << 8) | (b[pos[0]++] & 0xFF);
            }
        }
        int start = pos[0];
        pos[0] += length;
        if (length < 0 || pos[0] > end) {
            throw new TLVEncodingException("TLV " + tag + " exceeds its container");
        }
        if (tag.isConstructed()) {
            ConstructedTLV c = tag.equals(Tag.TAG_SEQUENCE) ? new Sequence() : new ConstructedTLV(tag);
            int[] inner = { start };
            while (inner[0] < pos[0]) {
                c.add(parse(b, inner, pos[0]));
            }
            return c;
        }
        byte[] value = Arrays.copyOfRange(b, start, pos[0]);
        switch (first) {
            case 0x02: return new IntegerTLV(tag, value);
            case 0x06: return new ObjectIdentifier(tag, value);
            case 0x0C: return new UTF8String(tag, value);
            case 0x13: return new PrintableString(tag, value);
            case 0x18: return new GeneralizedTime(tag, value);
            default: return new PrimitiveTLV(tag, value);
        }
    }
}
