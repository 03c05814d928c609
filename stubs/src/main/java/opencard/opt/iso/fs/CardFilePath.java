// Stand-in for the OpenCard Framework's path to a file or directory on an ISO 7816-4 card.
package opencard.opt.iso.fs;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import opencard.opt.security.SecurityDomain;

public class CardFilePath implements SecurityDomain {

    /**
     * Each element is "#" and an AID, or ":" and a file identifier, in hex. A one-byte file
     * identifier is a short file identifier.
     */
    private final List<String> elements = new ArrayList<>();

    /**
     * Kept as one element; the OpenCard Framework splits it per component.
     */
    public CardFilePath(String element) {
        elements.add(element.toUpperCase());
    }

    public CardFilePath(byte[] fid) {
        this(":" + HexFormat.of().formatHex(fid));
    }

    public CardFilePath(CardFilePath path) {
        elements.addAll(path.elements);
    }

    public void append(CardFilePath path) {
        elements.addAll(path.elements);
    }

    public List<String> getPathElements() {
        return elements;
    }

    public boolean startsWith(CardFilePath prefix) {
        return elements.size() >= prefix.elements.size()
                && elements.subList(0, prefix.elements.size()).equals(prefix.elements);
    }

    @Override
    public String toString() {
        return String.join("", elements);
    }
}
