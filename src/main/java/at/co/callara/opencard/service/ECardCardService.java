/*
 * Card service for the card's SVP and SVS applications, reached through fixed file paths. It reads
 * and decodes the SVP base data file and reads the two SVS certificate files into a
 * CertificateChain. It also signs a hash inside the SVS application with commands sent through
 * that DF's secure channel credential. initialize sizes the maximum secure-messaging response from
 * the terminal's advertised APDU limit.
 */
package at.co.callara.opencard.service;

import at.co.callara.opencard.encoding.SVPGrunddaten;

import de.cardcontact.opencard.eac.cvc.ECSignature;
import de.cardcontact.opencard.security.SecureChannelCredential;
import de.cardcontact.opencard.service.isocard.IsoCardService;
import de.cardcontact.opencard.service.isocard.apdu.ManageSECommandAPDU;
import de.cardcontact.opencard.service.isocard.apdu.PerformSecurityOperation;
import de.cardcontact.tlv.PrimitiveTLV;
import de.cardcontact.tlv.Sequence;
import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;
import de.cardcontact.tlv.Tag;

import java.security.GeneralSecurityException;
import java.util.Properties;

import opencard.core.OpenCardException;
import opencard.core.service.CardChannel;
import opencard.core.service.CardServiceException;
import opencard.core.service.CardServiceScheduler;
import opencard.core.service.SmartCard;
import opencard.core.terminal.CommandAPDU;
import opencard.core.terminal.ResponseAPDU;
import opencard.opt.iso.fs.CardFilePath;
import opencard.opt.service.CardServiceUnexpectedResponseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECardCardService extends IsoCardService {

    private final Logger logger = LoggerFactory.getLogger(ECardCardService.class);

    /**
     * The AID path is used by activateHCE, while the file-ID paths serve the reads and the
     * credential lookup.
     */
    private static final CardFilePath DF_SVP_AID = new CardFilePath("#D040000017010101");
    private static final CardFilePath DF_SVS_AID = new CardFilePath("#D040000017001001");
    private static final CardFilePath DF_SVP_FID = new CardFilePath(":3F01");
    private static final CardFilePath DF_SVS_FID = new CardFilePath(":3F02");

    public ECardCardService() {
        super();
    }


    @Override
    protected void initialize(CardServiceScheduler scheduler, SmartCard card, boolean blocking) throws CardServiceException {
        super.initialize(scheduler, card, blocking);

        // Defaults to 258 when the terminal advertises no limit. An advertised value above 2048 is
        // capped at 2048, and values from 261 to 292 fall back to 258. A non-numeric or negative
        // property makes parseUnsignedInt throw NumberFormatException.
        int maxRAPDUSize = 258;
        Properties features = card.getCardID().getCardTerminal().features();
        if (features.containsKey("maxRAPDUSize")) {
            maxRAPDUSize = Integer.parseUnsignedInt(features.getProperty("maxRAPDUSize"));
            if (maxRAPDUSize > 2048) {
                maxRAPDUSize = 2048;
            } else if (maxRAPDUSize >= 261 && maxRAPDUSize <= 292) {
                maxRAPDUSize = 258;
            }
        }
        // Maximum response data size under secure messaging
        maxRDataSM = Math.floorDiv(maxRAPDUSize - 19 - 2, 16) * 16 - 2;
    }

    /**
     * Reads file 01 under the SVP DF with offset 0 and length -1 and decodes the bytes as one TLV.
     * A decoding failure is logged and rethrown as CardServiceException.
     */
    public SVPGrunddaten readSVPGrunddaten() throws OpenCardException {
        CardFilePath ef = new CardFilePath(DF_SVP_FID);
        ef.append(new CardFilePath(":01"));
        byte bin[] = read(ef, 0, -1);

        try {
            TLV tlv = TLV.factory(bin);
            return new SVPGrunddaten(tlv);
        } catch (TLVEncodingException e) {
            logger.error("Error decoding TLV in EF_Grunddaten", e);
            throw new CardServiceException("Error decoding TLV in EF_Grunddaten", e);
        }
    }

    /**
     * File 01 under the SVS DF is taken as the end-entity certificate and file 02 as the CA
     * certificate. The path is rebuilt from the DF for the second file rather than reused. Parse
     * errors surface as GeneralSecurityException from the CertificateChain constructor.
     */
    public CertificateChain readSVSCertificateChain() throws OpenCardException, GeneralSecurityException {
        CardFilePath ef = new CardFilePath(DF_SVS_FID);
        ef.append(new CardFilePath(":01"));
        byte[] eECert = read(ef, 0, -1);

        ef = new CardFilePath(DF_SVS_FID);
        ef.append(new CardFilePath(":02"));
        byte[] cACert = read(ef, 0, -1);

        return new CertificateChain(eECert, cACert);
    }

    public byte[] signHashWithSVSignature(byte[] hash) throws OpenCardException {

        // The credential for the SVS DF is fetched before the channel is allocated, and both
        // commands below are sent with it.
        SecureChannelCredential secureChannelCredential = getSecureChannelCredential(DF_SVS_FID, 0);

        try {
            // Allocating once keeps the same channel for both commands. The finally block releases
            // it on every exit, including the exceptions thrown below.
            allocateCardChannel();
            CardChannel channel = getCardChannel();

            // MANAGE SECURITY ENVIRONMENT
            Sequence tlv = new Sequence();
            tlv.add(new PrimitiveTLV(new Tag(4, (byte) 0x80, false), new byte[]{(byte) 0x82}));
            tlv.add(new PrimitiveTLV(new Tag(21, (byte) 0x80, false), new byte[]{(byte) 0x40}));

            // MANAGE SECURITY ENVIRONMENT SET for the digital signature template. It must succeed
            // before the PSO below, which relies on the environment it selects.
            CommandAPDU cmd = new ManageSECommandAPDU(0x41, (byte) 0xB6, tlv);
            cmd.setQueueable(true);
            ResponseAPDU rsp = sendCommandAPDU(channel, secureChannelCredential, cmd);
            // Any status word other than 9000 aborts before the signature is attempted.
            if (rsp.sw() != 0x9000)
                throw new CardServiceUnexpectedResponseException("MANAGE SE failed");

            // Compute digital Signature
            cmd = new PerformSecurityOperation((byte) 0x9e, (byte) 0x9a, hash, 256);

            // The hash goes to the card unchanged, with an expected response length of 256. As
            // with MANAGE SE, any status other than 9000 throws and no signature is returned.
            rsp = sendCommandAPDU(channel, secureChannelCredential, cmd);
            if (rsp.sw() != 0x9000) {
                throw new CardServiceUnexpectedResponseException("PSO Compute Digital Signature failed");
            }

            // The response data is passed through ECSignature.wrapSignature, and that result, not
            // the raw card response, is what the caller receives.
            return ECSignature.wrapSignature(rsp.data());

        } finally {
            releaseCardChannel();
        }
    }
    
    

    /**
     * Only looks up file information, first for the SVP application by AID and then for the 3F00
     * path, and discards both results. Any failure surfaces as the exception thrown by
     * getFileInfo.
     */
    public void activateHCE() throws OpenCardException {
        CardFilePath df = new CardFilePath(DF_SVP_AID);
        getFileInfo(df);
        CardFilePath mf = new CardFilePath(":3F00");
        getFileInfo(mf);
    }


}
