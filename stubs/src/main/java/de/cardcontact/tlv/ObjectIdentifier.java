// Stand-in for CardContact's ASN.1 OBJECT IDENTIFIER.
package de.cardcontact.tlv;

import java.io.ByteArrayOutputStream;
import java.util.stream.IntStream;

public class ObjectIdentifier extends PrimitiveTLV {

    ObjectIdentifier(Tag tag, byte[] value) {
        super(tag, value);
    }

    /**
     * The identifier made of the arcs of prefix followed by those of suffix.
     */
    public ObjectIdentifier(int[] prefix, int[] suffix) {
        super(new Tag(6, (byte) 0, false), null);
        int[] arcs = IntStream.concat(IntStream.of(prefix), IntStream.of(suffix)).toArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++) {
            int arc = i == 1 ? arcs[0] * 40 + arcs[1] : arcs[i];
            for (int shift = (31 - Integer.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7) {
                out.write(0x80 | (arc >> shift) & 0x7F);
            }
            out.write(arc & 0x7F);
        }
        value = out.toByteArray();
    }
}
