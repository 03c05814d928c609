// Stand-in for CardContact's chip authentication constants.
package de.cardcontact.opencard.eac;

import de.cardcontact.tlv.ObjectIdentifier;

public class ChipAuthentication {

    public static final ObjectIdentifier id_CA_ECDH_AES_CBC_CMAC_128 =
            new ObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 2 }, new int[] { 2 });
}
