// Stand-in for CardContact's card verifiable certificate: parses a CVC with a key on secp256r1 and
// checks its ECDSA signature through BouncyCastle (provider "BC").
package de.cardcontact.opencard.eac;

import de.cardcontact.opencard.eac.cvc.ECSignature;
import de.cardcontact.tlv.ConstructedTLV;
import de.cardcontact.tlv.TLV;
import de.cardcontact.tlv.TLVEncodingException;
import de.cardcontact.tlv.Tag;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

public class CardVerifiableCertificate {

    public static final Tag TAG_CVC = new Tag(0x21, (byte) 0x40, true);
    public static final Tag TAG_BODY = new Tag(0x4E, (byte) 0x40, true);
    public static final Tag TAG_CPI = new Tag(0x29, (byte) 0x40, false);
    public static final Tag TAG_CAR = new Tag(0x02, (byte) 0x40, false);
    public static final Tag TAG_PUBLIC_KEY = new Tag(0x49, (byte) 0x40, true);
    public static final Tag TAG_POINT = new Tag(0x06, (byte) 0x80, false);
    public static final Tag TAG_CHR = new Tag(0x20, (byte) 0x40, false);
    public static final Tag TAG_SIGNATURE = new Tag(0x37, (byte) 0x40, false);

    private final TLV body;
    private final byte[] signature;
    private final PublicKeyReference car;
    private final PublicKeyReference chr;
    private final PublicKey publicKey;

    public CardVerifiableCertificate(byte[] bin) throws GeneralSecurityException {
        try {
            TLV cvc = TLV.factory(bin);
            if (!cvc.getTag().equals(TAG_CVC)) {
                throw new TLVEncodingException("Tag 7F21 expected");
            }
            ConstructedTLV b = (ConstructedTLV) find((ConstructedTLV) cvc, TAG_BODY);
            body = b;
            signature = find((ConstructedTLV) cvc, TAG_SIGNATURE).getValue();
            car = new PublicKeyReference(new String(find(b, TAG_CAR).getValue()));
            chr = new PublicKeyReference(new String(find(b, TAG_CHR).getValue()));
            byte[] point = find((ConstructedTLV) find(b, TAG_PUBLIC_KEY), TAG_POINT).getValue();
            ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("secp256r1");
            publicKey = KeyFactory.getInstance("EC", "BC").generatePublic(
                    new ECPublicKeySpec(spec.getCurve().decodePoint(point), spec));
        } catch (TLVEncodingException | RuntimeException e) {
            throw new GeneralSecurityException("Malformed card verifiable certificate", e);
        }
    }

    private static TLV find(ConstructedTLV c, Tag tag) throws TLVEncodingException {
        for (int i = 0; i < c.getElements(); i++) {
            if (c.get(i).getTag().equals(tag)) {
                return c.get(i);
            }
        }
        throw new TLVEncodingException("No " + tag + " in " + c.getTag());
    }

    public PublicKeyReference getCertificationAuthorityReference() {
        return car;
    }

    public PublicKeyReference getCertificateHolderReference() {
        return chr;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Check the signature over the body with the issuer's key: ECDSA with SHA-256.
     */
    public void verify(CardVerifiableCertificate issuer) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(issuer.getPublicKey());
        verifier.update(body.getBytes());
        if (!verifier.verify(ECSignature.wrapSignature(signature))) {
            throw new SignatureException("CVC " + chr + " is not signed by " + issuer.chr);
        }
    }
}
