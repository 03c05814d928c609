// Stand-in for the OpenCard Framework's APDU tracer that logs through SLF4J.
package opencard.core.util;

import de.cardcontact.tlv.HexString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLF4JAPDUTracer {

    private final Logger logger = LoggerFactory.getLogger(SLF4JAPDUTracer.class);

    public void trace(String direction, byte[] apdu) {
        logger.debug("{}{}", direction, HexString.hexifyByteArray(apdu));
    }
}
