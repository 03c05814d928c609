// Stand-in for CardContact's ASN.1 PrintableString.
package de.cardcontact.tlv;

import java.nio.charset.StandardCharsets;

public class PrintableString extends PrimitiveTLV {

    PrintableString(Tag tag, byte[] value) {
        super(tag, value);
    }

    @Override
    public String toString() {
        return new String(value, StandardCharsets.US_ASCII);
    }
}
