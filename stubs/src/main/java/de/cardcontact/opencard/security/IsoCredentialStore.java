// Stand-in for CardContact's credential store: the secure channel credential of each security domain.
package de.cardcontact.opencard.security;

import java.util.HashMap;
import java.util.Map;

import opencard.opt.security.SecurityDomain;

public class IsoCredentialStore {

    private final Map<SecurityDomain, SecureChannelCredential> credentials = new HashMap<>();

    public void setSecureChannelCredential(SecurityDomain domain, SecureChannelCredential credential) {
        credentials.put(domain, credential);
    }

    public SecureChannelCredential getSecureChannelCredential(SecurityDomain domain) {
        return credentials.get(domain);
    }
}
