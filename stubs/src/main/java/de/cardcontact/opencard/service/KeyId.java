// Stand-in for CardContact's key identifier: a byte string that is equal by content.
package de.cardcontact.opencard.service;

import java.util.Arrays;

public class KeyId {

    private final byte[] id;

    public KeyId(byte[] id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyId && Arrays.equals(id, ((KeyId) o).id);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(id);
    }
}
