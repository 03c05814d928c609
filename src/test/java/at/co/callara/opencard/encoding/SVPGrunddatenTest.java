/*
 * Checks that SVPGrunddaten reads a holder record encoded by the simulated card. The getters
 * return single attributes, and dump prints each present attribute once as a name and value line.
 * A CSN left out of the encoding makes only getCSN fail. Encodings whose attributes are not an OID
 * followed by a SET are refused when the object is built.
 */
package at.co.callara.opencard.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;

import java.time.LocalDate;
import java.util.HexFormat;

import org.junit.Test;

import simulation.SimulatedECard.Holder;

public class SVPGrunddatenTest {

    @Test
    public void givesEachAttributeAndDumpsItOnce() throws Exception {
        Holder holder = new Holder("1234010180", 300, "Dr.", "Maria Anna", "Müller", "MSc", "F", LocalDate.of(1980, 1, 31));
        SVPGrunddaten gd = new SVPGrunddaten(TLV.factory(holder.encode()));
        assertEquals("1234010180", gd.getVSNR());
        assertEquals(300, gd.getCSN());
        assertEquals(LocalDate.of(1980, 1, 31), gd.getDateOfBirth());
        // The expected text pads each attribute name to eleven characters, as in "VSNR" plus seven
        // spaces, and prints the date in ISO form.
        assertEquals("VSNR       1234010180\nCSN        300\nTitle      Dr.\nGivenName  Maria Anna\nSurname    Müller\n"
                + "Grade      MSc\nGender     F\nDoB        1980-01-31\n", gd.dump());
    }

    @Test
    public void missingCSNThrows() throws Exception {
        SVPGrunddaten gd = new SVPGrunddaten(TLV.factory(new Holder("1234010180", null, null, "Max", "Muster", null, "M", null).encode()));
        assertEquals("Max", gd.getGivenName());
        // A CSN given as null is left out of the encoding, yet construction and the other getters
        // still work; only asking for the CSN fails.
        assertThrows(RuntimeException.class, gd::getCSN);
    }

    @Test
    public void refusesAnAttributeThatIsNotAnOIDAndASet() throws Exception {
        // SEQUENCE { SEQUENCE { INTEGER, SET } }, SEQUENCE { SEQUENCE { OID, INTEGER } }, SEQUENCE { INTEGER }
        for (String encoding : new String[] { "30073005020101" + "3100", "300A3008" + "06032A0304" + "020101", "3003020101" }) {
            TLV tlv = TLV.factory(HexFormat.of().parseHex(encoding));
            // The check runs in the constructor, so none of these malformed structures ever yields
            // an object.
            assertThrows(TLVEncodingException.class, () -> new SVPGrunddaten(tlv));
        }
    }
}
