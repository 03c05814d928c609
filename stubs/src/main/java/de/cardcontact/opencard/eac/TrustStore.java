// Stand-in for CardContact's trust store: the trust anchors that the host adds.
package de.cardcontact.opencard.eac;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrustStore {

    private static final TrustStore instance = new TrustStore();

    private final Map<String, CardVerifiableCertificate> anchors = new ConcurrentHashMap<>();

    public static TrustStore getInstance() {
        return instance;
    }

    public void addTrustedCertificate(CardVerifiableCertificate cvc) {
        anchors.put(cvc.getCertificateHolderReference().toString(), cvc);
    }

    /**
     * @return the trust anchor whose CHR is the reference, or null
     */
    public CardVerifiableCertificate getTrustedCertificate(PublicKeyReference reference) {
        return anchors.get(reference.toString());
    }
}
