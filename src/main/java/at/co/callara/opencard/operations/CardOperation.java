/*
 * Base for work done on one card: subclasses implement performOperation and call authenticate,
 * which runs the whole access sequence. That sequence verifies the card's CA certificate against
 * the trust store, performs terminal and then chip authentication, and gives the resulting secure
 * messaging credential to the card service. It ends by reading EF.GDO and storing the CIN, which
 * getCIN needs.
 */
package at.co.callara.opencard.operations;

import at.co.callara.opencard.factory.ECardCardServiceFactory;
import at.co.callara.opencard.service.ECardCardService;

import de.cardcontact.opencard.eac.CardVerifiableCertificate;
import de.cardcontact.opencard.eac.ChipAuthentication;
import de.cardcontact.opencard.eac.EACCardService;
import de.cardcontact.opencard.eac.StandardizedDomainParameter;
import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.eac.TrustStore;
import de.cardcontact.opencard.security.IsoCredentialStore;
import de.cardcontact.tlv.HexString;
import de.cardcontact.tlv.PrimitiveTLV;
import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;
import de.cardcontact.tlv.Tag;

import java.security.GeneralSecurityException;

import opencard.core.OpenCardException;
import opencard.core.service.CardServiceException;
import opencard.core.service.CardServiceInabilityException;
import opencard.core.service.SmartCard;
import opencard.opt.iso.fs.CardFilePath;
import opencard.opt.security.CredentialBag;
import opencard.opt.security.SecurityDomain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CardOperation
{
    private final Logger logger = LoggerFactory.getLogger(CardOperation.class);


    private static final Tag TAG_GDO = new Tag(0x1A ,(byte)0x40,false); // EF.GDO identifier

    /**
     * Stays null until authenticate has parsed EF.GDO, which lets getCIN detect an operation that
     * did not finish.
     */
    private String cin = null;

    /**
     * Perform card service operations. Must be implemented by the derived class.
     *
     * @param card SmartCard token where to perform operations
     */
    public abstract void performOperation(SmartCard card) throws OpenCardException, GeneralSecurityException;


    /**
     * Returns the e-card service with the secure messaging credential installed, so callers can
     * read further files with it. Any failed step throws instead of returning.
     */
    protected ECardCardService authenticate(SmartCard card, TerminalAuthenticationSigner ta) throws OpenCardException, GeneralSecurityException
    {
        EACCardService eac = null;
        ECardCardService ecs = null;

        try {
            // true blocks until the service can be allocated. If either class is not available for
            // this card, the ClassNotFoundException is reported as an unsupported card.
            eac = (EACCardService) card.getCardService(EACCardService.class, true);
            ecs =(ECardCardService) card.getCardService(ECardCardService.class, true);
        } catch (ClassNotFoundException e) {
            logger.error("CardService class not found, probably because card is not supported", e);
            throw new CardServiceInabilityException("Card not supported");
        }

        if(ECardCardServiceFactory.isHCE(card.getCardID()))
        {
            ecs.activateHCE();
        }

        CardFilePath cfp = new CardFilePath(new byte[]{4});
        byte cvcbin[] = ecs.read(cfp, 0, -1);

        // The certificate from file 4 is the issuing CA's own certificate. Its authority reference
        // selects the trust anchor that must verify it.
        CardVerifiableCertificate prodCACert = new CardVerifiableCertificate(cvcbin);

        // retrieve trust anchor from truststore
        CardVerifiableCertificate rootCert = TrustStore.getInstance().getTrustedCertificate(prodCACert.getCertificationAuthorityReference());
        if(rootCert == null) {
            logger.error("No trusted certificate for " + prodCACert.getCertificationAuthorityReference() + " found");
            throw new CardServiceException("No trusted certificate for  " + prodCACert.getCertificationAuthorityReference() + " found");
        }

        // Verify the ProdCA Certificate with the trust anchor
        prodCACert.verify(rootCert);
        String holder = prodCACert.getCertificationAuthorityReference().getHolder();

        // Select the root CHR depending on the issuing root
        if(holder.equals("ATAutRCA1T") || holder.equals("ATeCardRCAT")) {
            // The root CHR given to the EAC service depends on which root signed the CA
            // certificate. The two listed holders map to one value and every other holder maps to
            // the other.
            eac.setRootCHR("ATBerRCA1T00001");
        } else {
            eac.setRootCHR("ATBerRCA100001");
        }
        // The chip authentication parameters are set before terminal authentication. The card
        // certificate in file 3 is read only after terminal authentication and must be verified by
        // the CA certificate before its key is used.
        eac.setChipAuthenticationParameter(ChipAuthentication.id_CA_ECDH_AES_CBC_CMAC_128,
                StandardizedDomainParameter.secp256r1);
        eac.performTerminalAuthentication(ta);

        // Read the card certificate and verify it with the ProdCA certificate
        cfp = new CardFilePath(new byte[]{3});
        cvcbin = ecs.read(cfp, 0, -1);
        CardVerifiableCertificate cardCert = new CardVerifiableCertificate(cvcbin);
        cardCert.verify(prodCACert);

        eac.setChipAuthenticationPublicKey(cardCert.getPublicKey());
        eac.performChipAuthentication();

        // Binds the credential from chip authentication to the master file domain and hands it to
        // the card service, so later reads under :3F00, including EF.GDO below, use it.
        IsoCredentialStore store = new IsoCredentialStore();
        SecurityDomain securityDomain = new CardFilePath(":3F00");
        store.setSecureChannelCredential(securityDomain, eac.getSecureMessagingCredential());
        CredentialBag bag = new CredentialBag();
        bag.addCredentialStore(store);
        ecs.provideCredentials(securityDomain, bag);

        // read EF.GDO and extract CIN value

        cfp = new CardFilePath(new byte[]{2});
        byte[] cinbin = ecs.read(cfp, 0, -1);

        try
        {
            TLV tlv = TLV.factory(cinbin);

            // This CardServiceException is not a TLVEncodingException, so it leaves the method
            // unchanged instead of being wrapped below.
            if(!tlv.getTag().equals(TAG_GDO))
            {
                throw new CardServiceException("EF.GDO expected tag " + TAG_GDO + " but found " + tlv.getTag());
            }

            // The whole value of the primitive TLV becomes the CIN in hexadecimal form.
            cin = HexString.hexifyByteArray(((PrimitiveTLV)tlv).getValue());
        } catch (TLVEncodingException e) {
            throw new CardServiceException("Failed parsing the EF.GDO",e);
        }

        return ecs;
    }

    /**
     * Get the card identification number read from EF.GDO
     *
     * @return card identification number as hexadecimal string
     */
    public String getCIN()
    {
        // Throws instead of returning null when authenticate has not stored a CIN.
        if(cin == null)
        {
            throw new IllegalStateException("Card operation was not successfully performed");
        }

        return cin;
    }
}
