// Stand-in for CardContact's MANAGE SECURITY ENVIRONMENT command.
package de.cardcontact.opencard.service.isocard.apdu;

import de.cardcontact.tlv.Sequence;

import opencard.core.terminal.CommandAPDU;

public class ManageSECommandAPDU extends CommandAPDU {

    /**
     * @param crt the control reference template: its elements form the command data
     */
    public ManageSECommandAPDU(int p1, int p2, Sequence crt) {
        super(0x00, 0x22, p1, p2, crt.getValue(), -1);
    }
}
