// Stand-in for CardContact's ECDSA signature format helper.
package de.cardcontact.opencard.eac.cvc;

import de.cardcontact.tlv.PrimitiveTLV;
import de.cardcontact.tlv.Sequence;
import de.cardcontact.tlv.Tag;

import java.math.BigInteger;
import java.util.Arrays;

public class ECSignature {

    /**
     * @param rs the plain signature, r and s of equal length
     * @return the DER signature, SEQUENCE { INTEGER r, INTEGER s }
     */
    public static byte[] wrapSignature(byte[] rs) {
        int half = rs.length / 2;
        Sequence seq = new Sequence();
        seq.add(new PrimitiveTLV(Tag.TAG_INTEGER, new BigInteger(1, Arrays.copyOf(rs, half)).toByteArray()));
        seq.add(new PrimitiveTLV(Tag.TAG_INTEGER, new BigInteger(1, Arrays.copyOfRange(rs, half, rs.length)).toByteArray()));
        return seq.getBytes();
    }
}
