// Stand-in for CardContact's PERFORM SECURITY OPERATION command.
package de.cardcontact.opencard.service.isocard.apdu;

import opencard.core.terminal.CommandAPDU;

public class PerformSecurityOperation extends CommandAPDU {

    public PerformSecurityOperation(int p1, int p2, byte[] data, int ne) {
        super(0x00, 0x2A, p1, p2, data, ne);
    }
}
