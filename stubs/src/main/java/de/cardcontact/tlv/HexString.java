// Stand-in for CardContact's hex string helper.
package de.cardcontact.tlv;

import java.util.HexFormat;

public class HexString {

    public static String hexifyByteArray(byte[] buffer) {
        return HexFormat.of().withUpperCase().formatHex(buffer);
    }
}
