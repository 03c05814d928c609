// Stand-in for the OpenCard Framework's command APDU.
package opencard.core.terminal;

import java.io.ByteArrayOutputStream;

public class CommandAPDU {

    protected byte[] apdu;
    protected boolean queueable;

    public CommandAPDU(byte[] apdu) {
        this.apdu = apdu;
    }

    /**
     * A short APDU: the header, Lc and data when there are data, Le when ne is 0 to 256.
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data != null && data.length > 0) {
            out.write(data.length);
            out.writeBytes(data);
        }
        if (ne >= 0) {
            out.write(ne);
        }
        apdu = out.toByteArray();
    }

    public byte[] getBytes() {
        return apdu;
    }

    /**
     * Marks a command that a remote terminal may send together with the next one.
     */
    public void setQueueable(boolean queueable) {
        this.queueable = queueable;
    }
}
