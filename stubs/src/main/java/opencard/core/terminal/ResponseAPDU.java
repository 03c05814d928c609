// Stand-in for the OpenCard Framework's response APDU.
package opencard.core.terminal;

import java.util.Arrays;

public class ResponseAPDU {

    private final byte[] apdu;

    public ResponseAPDU(byte[] apdu) {
        this.apdu = apdu;
    }

    public byte[] getBytes() {
        return apdu;
    }

    public byte[] data() {
        return Arrays.copyOf(apdu, apdu.length - 2);
    }

    public int sw() {
        return (apdu[apdu.length - 2] & 0xFF) << 8 | apdu[apdu.length - 1] & 0xFF;
    }
}
