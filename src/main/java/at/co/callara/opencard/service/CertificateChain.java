/*
 * Holds an end-entity and a CA certificate both as the raw bytes given and as a two-element
 * CertPath parsed through the BC provider, end-entity first. The stored arrays are the caller's
 * own, so later changes to them show through the byte getters but not in the already parsed path.
 */
package at.co.callara.opencard.service;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertificateChain {

    byte[] eECertBin;
    byte[] cACertBin;
    CertPath chain;

    public CertificateChain(byte[] eECert, byte[] cACert) throws GeneralSecurityException {
        this.eECertBin = eECert;
        this.cACertBin = cACert;

        // Fails with NoSuchProviderException if BC is not registered, and with a
        // CertificateException when either encoding does not parse, so no half-built chain is
        // returned.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        List<X509Certificate> list = new ArrayList<>(2);
        list.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(eECert)));
        list.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cACert)));
        chain = cf.generateCertPath(list);
    }


    public byte[] getEECertificateBinary() {
        return eECertBin;
    }


    public byte[] getCACertificateBinary() {
        return cACertBin;
    }


    public CertPath getCertificateChain() {
        return chain;
    }


}
