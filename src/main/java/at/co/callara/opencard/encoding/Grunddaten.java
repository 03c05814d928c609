package at.co.callara.opencard.encoding;

import de.cardcontact.opencard.service.KeyId;
import de.cardcontact.tlv.ObjectIdentifier;
import de.cardcontact.tlv.Sequence;
import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;

import java.time.LocalDate;
import java.util.HashMap;

/**
 * Base class for a sequence of DirectoryAttributes, indexed by their object identifier
 *
 */
abstract class Grunddaten
{
    /**
     * Keyed by the encoded OID bytes wrapped in KeyId, so lookups must use the same encoding as
     * getAttribute does.
     */
    HashMap<KeyId, DirectoryAttribute> map = new HashMap<>(10);

    /**
     * Every element of the outer sequence must be a valid DirectoryAttribute, or the whole parse
     * fails. A repeated OID replaces the earlier entry, so the last one wins.
     */
    Grunddaten(TLV tlv) throws TLVEncodingException
    {
        Sequence seq = new Sequence(tlv);

        for(int i = 0; i < seq.getElements(); i++) {
            DirectoryAttribute da = new DirectoryAttribute(seq.get(i));
            map.put(new KeyId(da.getObjectIdentifier().getBytes()), da);
        }
    }

    /**
     * returns the DirectoryAttribute for an object identifier, use this to access custom data
     * @param oid ObjectIdentifier to be searched
     * @return the DirectoryAttribute for the provided objectidentifier or null if it can't be found
     */
    public DirectoryAttribute getAttribute(ObjectIdentifier oid)
    {
        return map.get(new KeyId(oid.getBytes()));
    }

    /**
     * Access the previously loaded E-CARD attribute E-CARD-CSN.
     *
     * @return The Card Serial Number of the application
     */
    public int getCSN()
    {
        // CSN is the only attribute treated as mandatory. Its absence throws an unchecked
        // exception instead of returning null.
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.E_CARD_CSN);

        if(da == null)
        {
            throw new RuntimeException("Mandatory attribute e-card-csn missing");
        }

        // If the attribute exists but holds no INTEGER, the result is -1.
        return da.getInteger();
    }

    /**
     * Access the E-CARD attribute 'title'
     *
     * @return the title as String or null if the attribute can't be found
     */
    public String getTitle()
    {
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.ID_AT_TITLE);
        if(da == null)
        {
            return null;
        }

        return da.getUTF8String();
    }


    /**
     * Access the E-CARD attribute 'givenname'
     *
     * @return The given names as String or null if the attribute can't be found
     */
    public String getGivenName()
    {
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.ID_AT_GIVENNAME);
        if(da == null)
        {
            return null;
        }

        return da.getUTF8String();
    }


    /**
     * Access the E-CARD attribute 'surname'
     *
     * @return The surname as String or null if the attribute can't be found
     */
    public String getSurname()
    {
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.ID_AT_SURNAME);
        if(da == null)
        {
            return null;
        }

        return da.getUTF8String();
    }

    /**
     * Access the E-CARD attribute 'grade'
     *
     * @return The grade as String or null if the attribute can't be found
     */
    public String getGrade()
    {
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.E_CARD_GRADE);
        if(da == null)
        {
            return null;
        }

        return da.getUTF8String();
    }

    /**
     * Access the E-CARD attribute 'gender'
     *
     * @return the gender as String or null if the attribute can't be found
     */
    public String getGender()
    {
        // Gender is read as PrintableString, unlike the UTF8String name fields, so a UTF8String
        // value here yields null.
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.ID_PDA_GENDER);
        if(da == null)
        {
            return null;
        }

        return da.getPrintableString();
    }

    /**
     * Access the E-CARD attribute 'dateOfBirth'
     *
     * @return the date of birth or null if the attribute can't be found
     */
    public LocalDate getDateOfBirth()
    {
        DirectoryAttribute da = getAttribute(ECardObjectIdentifier.ID_PDA_DATEOFBIRTH);
        if(da == null)
        {
            return null;
        }

        return da.getLocalDate();
    }
}
