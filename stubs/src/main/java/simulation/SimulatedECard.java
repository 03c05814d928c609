// Stand-in for an Austrian e-card, a device: one issuing call gives it its keys, certificates and
// files, and it answers the APDUs that this project sends. It checks no secure messaging.
package simulation;

import at.co.callara.opencard.encoding.ECardObjectIdentifier;

import de.cardcontact.tlv.ConstructedTLV;
import de.cardcontact.tlv.HexString;
import de.cardcontact.tlv.ObjectIdentifier;
import de.cardcontact.tlv.PrimitiveTLV;
import de.cardcontact.tlv.Sequence;
import de.cardcontact.tlv.Tag;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import static de.cardcontact.opencard.eac.CardVerifiableCertificate.*;

public class SimulatedECard {

    private static final String SVP_AID = "D040000017010101";
    private static final Map<String, Integer> AIDS = Map.of(SVP_AID, 0x3F01, "D040000017001001", 0x3F02);
    private static final SecureRandom random = new SecureRandom();

    /**
     * The holder's data for DF 3F01; a null field is left out.
     */
    public record Holder(String vsnr, Integer csn, String title, String givenName, String surname,
            String grade, String gender, LocalDate dateOfBirth) {

        /**
         * @return the SEQUENCE of DirectoryAttributes
         */
        public byte[] encode() {
            Sequence seq = new Sequence();
            add(seq, ECardObjectIdentifier.E_CARD_VSNR, 18, vsnr);
            if (csn != null) {
                add(seq, ECardObjectIdentifier.E_CARD_CSN, 2, BigInteger.valueOf(csn).toByteArray());
            }
            add(seq, ECardObjectIdentifier.ID_AT_TITLE, 12, title);
            add(seq, ECardObjectIdentifier.ID_AT_GIVENNAME, 12, givenName);
            add(seq, ECardObjectIdentifier.ID_AT_SURNAME, 12, surname);
            add(seq, ECardObjectIdentifier.E_CARD_GRADE, 12, grade);
            add(seq, ECardObjectIdentifier.ID_PDA_GENDER, 19, gender);
            if (dateOfBirth != null) {
                add(seq, ECardObjectIdentifier.ID_PDA_DATEOFBIRTH, 24, dateOfBirth.format(DateTimeFormatter.BASIC_ISO_DATE) + "000000Z");
            }
            return seq.getBytes();
        }

        private static void add(Sequence seq, ObjectIdentifier oid, int tag, String value) {
            if (value != null) {
                add(seq, oid, tag, value.getBytes(StandardCharsets.UTF_8));
            }
        }

        private static void add(Sequence seq, ObjectIdentifier oid, int tag, byte[] value) {
            ConstructedTLV set = new ConstructedTLV(Tag.TAG_SET);
            set.add(new PrimitiveTLV(new Tag(tag, (byte) 0, false), value));
            Sequence attribute = new Sequence();
            attribute.add(oid);
            attribute.add(set);
            seq.add(attribute);
        }
    }

    /**
     * The files, keyed by DF and short file identifier, as 0x3F0002 for EF.GDO; a test may replace one.
     */
    public final Map<Integer, byte[]> files = new HashMap<>();

    private final byte[] atr;
    private final boolean hce;
    private final String terminalRootCHR;
    private final PublicKey terminalKey;
    private PrivateKey signingKey;
    private byte[] rootCVC;
    private byte[] cin;

    private int df;
    private int ef;
    private byte[] challenge;
    private boolean signingKeySelected;
    private boolean applicationSelected;

    private SimulatedECard(byte[] atr, boolean hce, String terminalRootCHR, PublicKey terminalKey) {
        this.atr = atr;
        this.hce = hce;
        this.terminalRootCHR = terminalRootCHR;
        this.terminalKey = terminalKey;
    }

    /**
     * Personalise a card: a root, a ProdCA and a card CVC, an X.509 CA and end-entity certificate
     * for the SV signature key, a random CIN and the holder's data.
     *
     * @param hce true for a card that answers only SELECT of the SVP application until it is selected
     * @param rootCHR the CHR of the root that issues the ProdCA, whose CVC getRootCVC gives
     * @param terminalRootCHR the terminal root that the card trusts
     * @param terminalKey the key that verifies terminal authentication
     */
    public static SimulatedECard issue(byte[] atr, boolean hce, String rootCHR, String terminalRootCHR,
            PublicKey terminalKey, Holder holder) throws Exception {
        SimulatedECard card = new SimulatedECard(atr, hce, terminalRootCHR, terminalKey);
        KeyPair root = generateKeyPair();
        KeyPair prodCA = generateKeyPair();
        KeyPair ca = generateKeyPair();
        KeyPair signing = generateKeyPair();
        card.cin = new byte[10];
        random.nextBytes(card.cin);
        card.rootCVC = cvc(rootCHR, rootCHR, root.getPublic(), root.getPrivate());
        card.files.put(0x3F0004, cvc(rootCHR, "ATeCardPCA00001", prodCA.getPublic(), root.getPrivate()));
        card.files.put(0x3F0003, cvc("ATeCardPCA00001", "ATeCardCHIP00001", generateKeyPair().getPublic(), prodCA.getPrivate()));
        card.files.put(0x3F0002, new PrimitiveTLV(new Tag(0x1A, (byte) 0x40, false), card.cin).getBytes());
        card.files.put(0x3F0101, holder.encode());
        X500Name caName = new X500Name("CN=e-card SV-Signatur CA");
        X500Name holderName = new X500Name("CN=" + holder.givenName() + " " + holder.surname() + ",SERIALNUMBER=" + holder.vsnr());
        card.files.put(0x3F0201, x509(caName, holderName, signing.getPublic(), ca.getPrivate()));
        card.files.put(0x3F0202, x509(caName, caName, ca.getPublic(), ca.getPrivate()));
        card.signingKey = signing.getPrivate();
        card.reset();
        return card;
    }

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    private static byte[] cvc(String car, String chr, PublicKey key, PrivateKey issuer) throws GeneralSecurityException {
        ConstructedTLV publicKey = new ConstructedTLV(TAG_PUBLIC_KEY);
        publicKey.add(new ObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 2, 2 }, new int[] { 3 }));
        publicKey.add(new PrimitiveTLV(TAG_POINT, SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes()));
        ConstructedTLV body = new ConstructedTLV(TAG_BODY);
        body.add(new PrimitiveTLV(TAG_CPI, new byte[] { 0 }));
        body.add(new PrimitiveTLV(TAG_CAR, car.getBytes(StandardCharsets.US_ASCII)));
        body.add(publicKey);
        body.add(new PrimitiveTLV(TAG_CHR, chr.getBytes(StandardCharsets.US_ASCII)));
        ConstructedTLV cvc = new ConstructedTLV(TAG_CVC);
        cvc.add(body);
        cvc.add(new PrimitiveTLV(TAG_SIGNATURE, sign("SHA256withECDSA", issuer, body.getBytes())));
        return cvc.getBytes();
    }

    private static byte[] x509(X500Name issuer, X500Name subject, PublicKey key, PrivateKey issuerKey) throws Exception {
        Date now = new Date();
        return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(random.nextInt(Integer.MAX_VALUE)), now,
                new Date(now.getTime() + 5L * 365 * 24 * 3600 * 1000), subject, key)
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey)).getEncoded();
    }

    /**
     * @return the plain signature r||s
     */
    private static byte[] sign(String algorithm, PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance(algorithm);
        signer.initSign(key);
        signer.update(data);
        ASN1Sequence der = ASN1Sequence.getInstance(signer.sign());
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(der.getObjectAt(0)).getValue()),
                BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(der.getObjectAt(1)).getValue()));
    }

    public byte[] getRootCVC() {
        return rootCVC;
    }

    public String getCIN() {
        return HexString.hexifyByteArray(cin);
    }

    /**
     * Power up: the MF is selected and nothing else is.
     *
     * @return the ATR
     */
    public byte[] reset() {
        df = 0x3F00;
        ef = -1;
        challenge = null;
        signingKeySelected = false;
        applicationSelected = false;
        return atr;
    }

    /**
     * @param command a short command APDU; the class byte is not checked
     * @return the response APDU
     */
    public byte[] process(byte[] command) {
        int ins = command[1] & 0xFF;
        int p1p2 = (command[2] & 0xFF) << 8 | command[3] & 0xFF;
        int lc = command.length > 5 ? command[4] & 0xFF : 0;
        byte[] data = Arrays.copyOfRange(command, 5, 5 + lc);
        int le = command.length == 5 ? command[4] & 0xFF : command.length > 5 + lc ? command[5 + lc] & 0xFF : -1;
        le = le == 0 ? 256 : le;
        if (hce && !applicationSelected && !(ins == 0xA4 && p1p2 >> 8 == 4 && HexString.hexifyByteArray(data).equals(SVP_AID))) {
            return sw(0x6D00);
        }
        try {
            switch (ins) {
                case 0xA4:
                    Integer target = p1p2 >> 8 == 4 ? AIDS.get(HexString.hexifyByteArray(data)) : Integer.valueOf(Integer.parseInt(HexString.hexifyByteArray(data), 16));
                    if (target == null || !AIDS.containsValue(target) && target != 0x3F00) {
                        return sw(0x6A82);
                    }
                    df = target;
                    ef = -1;
                    applicationSelected |= df == 0x3F01 && p1p2 >> 8 == 4;
                    return sw(0x9000);
                case 0xB0:
                    int offset = p1p2 & 0x7FFF;
                    if ((p1p2 & 0x8000) != 0) {
                        ef = df << 8 | p1p2 >> 8 & 0x1F;
                        offset = p1p2 & 0xFF;
                    }
                    byte[] file = files.get(ef);
                    if (file == null) {
                        return sw(0x6A82);
                    }
                    if (offset >= file.length) {
                        return sw(0x6B00);
                    }
                    return response(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le)));
                case 0x22:
                    if (p1p2 == 0x81B6) {
                        return sw(new String(data, 2, data[1], StandardCharsets.US_ASCII).equals(terminalRootCHR) ? 0x9000 : 0x6A88);
                    }
                    signingKeySelected = p1p2 == 0x41B6 && HexString.hexifyByteArray(data).startsWith("840182");
                    return sw(signingKeySelected ? 0x9000 : 0x6A88);
                case 0x84:
                    challenge = new byte[le];
                    random.nextBytes(challenge);
                    return response(challenge);
                case 0x82:
                    Signature verifier = Signature.getInstance("SHA256withECDSA");
                    verifier.initVerify(terminalKey);
                    verifier.update(challenge);
                    challenge = null;
                    return sw(verifier.verify(data) ? 0x9000 : 0x6300);
                case 0x2A:
                    if (p1p2 != 0x9E9A || !signingKeySelected) {
                        return sw(0x6985);
                    }
                    return response(sign("NONEwithECDSA", signingKey, data));
                default:
                    return sw(0x6D00);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return sw(ins == 0x82 ? 0x6300 : 0x6F00);
        }
    }

    private static byte[] response(byte[] data) {
        return Arrays.concatenate(data, new byte[] { (byte) 0x90, 0 });
    }

    private static byte[] sw(int sw) {
        return new byte[] { (byte) (sw >> 8), (byte) sw };
    }
}
