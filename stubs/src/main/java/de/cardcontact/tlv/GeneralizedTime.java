// Stand-in for CardContact's ASN.1 GeneralizedTime.
package de.cardcontact.tlv;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class GeneralizedTime extends PrimitiveTLV {

    GeneralizedTime(Tag tag, byte[] value) {
        super(tag, value);
    }

    /**
     * @return the date of YYYYMMDDhhmmss[.f]Z
     */
    public LocalDate getLocalDate() {
        return LocalDate.parse(new String(value, 0, 8), DateTimeFormatter.BASIC_ISO_DATE);
    }
}
