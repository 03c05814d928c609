// Stand-in for CardContact's ASN.1 UTF8String.
package de.cardcontact.tlv;

import java.nio.charset.StandardCharsets;

public class UTF8String extends PrimitiveTLV {

    UTF8String(Tag tag, byte[] value) {
        super(tag, value);
    }

    @Override
    public String toString() {
        return new String(value, StandardCharsets.UTF_8);
    }
}
