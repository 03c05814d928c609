package at.co.callara.opencard.encoding;

import de.cardcontact.tlv.ConstructedTLV;
import de.cardcontact.tlv.GeneralizedTime;
import de.cardcontact.tlv.IntegerTLV;
import de.cardcontact.tlv.ObjectIdentifier;
import de.cardcontact.tlv.PrimitiveTLV;
import de.cardcontact.tlv.PrintableString;
import de.cardcontact.tlv.Sequence;
import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;
import de.cardcontact.tlv.Tag;
import de.cardcontact.tlv.UTF8String;

import java.time.LocalDate;

/**
 * This class implements a single DirectoryAttribute, a SEQUENCE of an
 * ObjectIdentifier and a SET of values
 *
 */
public class DirectoryAttribute extends Sequence {


    /**
     * The parsed sequence must hold exactly an OID followed by a SET, otherwise construction fails
     * with TLVEncodingException, so the getters below can cast children 0 and 1 without further
     * checks.
     */
    public DirectoryAttribute(TLV tlv) throws TLVEncodingException
    {
        super(tlv);


        setName("DirectoryAttribute");

        // Zero, one or three and more elements are all rejected here.
        if(childs.size() != 2)
        {
            throw new TLVEncodingException("DirectoryAttribute must contain two elements");
        }

        if(!(childs.get(0) instanceof ObjectIdentifier))
        {
            throw new TLVEncodingException("DirectoryAttribute must contain ObjectIdentifier in first position");
        }

        // Only the tag is checked; the SET may be empty, in which case every value getter returns
        // its "not found" result.
        if(!childs.get(1).getTag().equals(Tag.TAG_SET))
        {
            throw new TLVEncodingException("DirectoryAttribute must contain SET in second position");
        }
    }


    /**
     * Get OID of the AttributeType
     *
     * @return ObjectIdentifer representing AttributeType
     */
    public ObjectIdentifier getObjectIdentifier()
    {
        return (ObjectIdentifier)childs.get(0);
    }

    /** Get the UTF8 String value of the attribute
     *
     * @return The UTF8 String stored in the attribute or null if no UTF8String is stored in the attribute
     */
    public String getUTF8String()
    {
        // Every value getter scans the SET in order and returns the first element of the wanted
        // type, so further values of that type are ignored.
        ConstructedTLV c = (ConstructedTLV)childs.get(1);
        for(int i = 0; i < c.getElements(); i++)
        {
            TLV t = c.get(i);
            if(t instanceof UTF8String)
            {
                return t.toString();
            }
        }
        return null;
    }

    /** Get the PrintableString value of the attribute
     *
     * @return The PrintableString stored in the attribute or null if no PrintableString is stored in the attribute
     */
    public String getPrintableString()
    {
        ConstructedTLV c = (ConstructedTLV)childs.get(1);
        for(int i = 0; i < c.getElements(); i++)
        {
            TLV t = c.get(i);
            if(t instanceof PrintableString)
            {
                return t.toString();
            }
        }
        return null;
    }

    /** Get the NumericString value of the attribute
     *
     * @return The NumericString stored in the attribute or null if no NumericString is stored in the attribute
     */
    public String getNumericString()
    {
        ConstructedTLV c = (ConstructedTLV)childs.get(1);
        for(int i = 0; i < c.getElements(); i++)
        {
            TLV t = c.get(i);
            // NumericString is matched by tag rather than by class, and its raw value bytes are
            // turned into a String with the platform default charset.
            if(t.getTag().equals(Tag.TAG_NumericString))
            {
                return new String(((PrimitiveTLV)t).getValue());
            }
        }
        return null;
    }

    /** Get the INTEGER value of the attribute
     *
     * @return The INTEGER stored in the attribute or -1 if no INTEGER is stored in the attribute
     */
    public int getInteger()
    {
        ConstructedTLV c = (ConstructedTLV)childs.get(1);
        for(int i = 0; i < c.getElements(); i++)
        {
            TLV t = c.get(i);
            if(t instanceof IntegerTLV)
            {
                // The long is narrowed to int, so values outside the int range wrap. A stored
                // INTEGER of -1 cannot be told apart from a missing one.
                return (int)((IntegerTLV)t).getLong();
            }
        }
        return -1;
    }


    /** Get the GeneralizedTime value of the attribute as date
     *
     * @return The date stored in the attribute or null if no GeneralizedTime is stored in the attribute
     */
    public LocalDate getLocalDate()
    {
        ConstructedTLV c = (ConstructedTLV)childs.get(1);
        for(int i = 0; i < c.getElements(); i++)
        {
            TLV t = c.get(i);
            if(t instanceof GeneralizedTime)
            {
                return ((GeneralizedTime)t).getLocalDate();
            }
        }
        return null;
    }

}
