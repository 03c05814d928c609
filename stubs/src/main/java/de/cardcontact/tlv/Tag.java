// Stand-in for CardContact's BER-TLV tag class, written from this project's callers.
package de.cardcontact.tlv;

import java.io.ByteArrayOutputStream;

public class Tag {

    public static final Tag TAG_INTEGER = new Tag(2, (byte) 0, false);
    public static final Tag TAG_SEQUENCE = new Tag(16, (byte) 0, true);
    public static final Tag TAG_SET = new Tag(17, (byte) 0, true);
    public static final Tag TAG_NumericString = new Tag(18, (byte) 0, false);

    private final int number;
    private final byte tagClass;
    private final boolean constructed;

    /**
     * @param number the tag number, 31 and above take the multi-byte form (e.g. 7F21 is 33)
     * @param tagClass 0x00 universal, 0x40 application, 0x80 context specific, 0xC0 private
     */
    public Tag(int number, byte tagClass, boolean constructed) {
        this.number = number;
        this.tagClass = tagClass;
        this.constructed = constructed;
    }

    public boolean isConstructed() {
        return constructed;
    }

    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int first = (tagClass & 0xC0) | (constructed ? 0x20 : 0);
        if (number < 31) {
            out.write(first | number);
        } else {
            out.write(first | 0x1F);
            for (int shift = (31 - Integer.numberOfLeadingZeros(number)) / 7 * 7; shift > 0; shift -= 7) {
                out.write(0x80 | (number >> shift) & 0x7F);
            }
            out.write(number & 0x7F);
        }
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).number == number && ((Tag) o).tagClass == tagClass
                && ((Tag) o).constructed == constructed;
    }

    @Override
    public int hashCode() {
        return number * 8 + (tagClass & 0xC0) / 32 + (constructed ? 1 : 0);
    }

    @Override
    public String toString() {
        return HexString.hexifyByteArray(getBytes());
    }
}
