// Stand-in for CardContact's secure messaging credential. It encrypts and authenticates nothing:
// it only marks a command as sent under secure messaging, in the class byte (b4 b3 = 11).
package de.cardcontact.opencard.security;

import opencard.core.terminal.CommandAPDU;

public class SecureChannelCredential {

    public CommandAPDU wrap(CommandAPDU command) {
        byte[] apdu = command.getBytes().clone();
        apdu[0] |= 0x0C;
        return new CommandAPDU(apdu);
    }
}
