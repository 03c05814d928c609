// Stand-in for the OpenCard Framework's bag of credential stores.
package opencard.opt.security;

import de.cardcontact.opencard.security.IsoCredentialStore;

import java.util.ArrayList;
import java.util.List;

public class CredentialBag {

    private final List<IsoCredentialStore> stores = new ArrayList<>();

    public void addCredentialStore(IsoCredentialStore store) {
        stores.add(store);
    }

    public List<IsoCredentialStore> getCredentialStores() {
        return stores;
    }
}
