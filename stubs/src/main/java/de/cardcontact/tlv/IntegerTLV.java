// Stand-in for CardContact's ASN.1 INTEGER.
package de.cardcontact.tlv;

import java.math.BigInteger;

public class IntegerTLV extends PrimitiveTLV {

    IntegerTLV(Tag tag, byte[] value) {
        super(tag, value);
    }

    public long getLong() {
        return new BigInteger(value).longValue();
    }
}
