package at.co.callara.opencard.encoding;

import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;

/**
 * This class is used to parse and access the SV-Personendaten from a decrypted EF.GDO
 *
 */
public class SVPGrunddaten extends Grunddaten
{
    public SVPGrunddaten(TLV tlv) throws TLVEncodingException
    {
        super(tlv);
    }

    /**
     * Access the previously loaded VSNR
     *
     * @return social insurance number or null if the VSNR can't be read
     */
    public String getVSNR()
    {
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.E_CARD_VSNR);

        if(da == null)
        {
            return null;
        }

        return da.getNumericString();
    }

    /**
     * getCSN throws when the CSN attribute is missing, so dump fails in that case too. Gender and
     * DoB are printed even when null.
     */
    public String dump()
    {
        StringBuffer b = new StringBuffer();

        b.append("VSNR       " + getVSNR() + "\n");
        b.append("CSN        " + getCSN() + "\n");

        String str = getTitle();
        if(str != null)
        {
            b.append("Title      " + str + "\n");
        }

        str = getGivenName();
        if(str != null)
        {
            b.append("GivenName  " + str + "\n");
        }

        str = getSurname();
        if(str != null)
        {
            b.append("Surname    " + str + "\n");
        }

        str = getGrade();
        if(str != null)
        {
            b.append("Grade      " + str + "\n");
        }

        b.append("Gender     " + getGender() + "\n");
        b.append("DoB        " + getDateOfBirth() + "\n");

        return b.toString();
    }
}
