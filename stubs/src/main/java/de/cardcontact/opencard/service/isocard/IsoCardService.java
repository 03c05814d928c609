// Stand-in for CardContact's ISO 7816-4 card service: SELECT, READ BINARY and commands under the
// secure channel credential of the security domain that covers a file.
package de.cardcontact.opencard.service.isocard;

import de.cardcontact.opencard.security.IsoCredentialStore;
import de.cardcontact.opencard.security.SecureChannelCredential;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import opencard.core.OpenCardException;
import opencard.core.service.CardChannel;
import opencard.core.service.CardService;
import opencard.core.service.CardServiceException;
import opencard.core.terminal.CardTerminalException;
import opencard.core.terminal.CommandAPDU;
import opencard.core.terminal.ResponseAPDU;
import opencard.opt.iso.fs.CardFilePath;
import opencard.opt.security.CredentialBag;
import opencard.opt.security.SecurityDomain;

public class IsoCardService extends CardService {

    /**
     * Most response data that one command asks for under secure messaging
     */
    protected int maxRDataSM;

    private final Map<CardFilePath, SecureChannelCredential> credentials = new LinkedHashMap<>();

    /**
     * Select each directory of the path, then read the file that it ends in: by short file
     * identifier when its last element is one, else the file selected last.
     *
     * @param length the number of bytes, -1 to read to the end of the file
     */
    public byte[] read(CardFilePath path, int offset, int length) throws OpenCardException {
        SecureChannelCredential credential = getSecureChannelCredential(path, 0);
        int chunk = credential != null ? maxRDataSM : 256;
        List<String> elements = path.getPathElements();
        String last = elements.get(elements.size() - 1);
        int sfi = last.length() == 3 ? Integer.parseInt(last.substring(1), 16) : -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        allocateCardChannel();
        try {
            CardChannel channel = getCardChannel();
            select(channel, credential, sfi < 0 ? elements : elements.subList(0, elements.size() - 1));
            while (length < 0 || out.size() < length) {
                int ne = length < 0 ? chunk : Math.min(chunk, length - out.size());
                int at = offset + out.size();
                int p1 = sfi >= 0 && out.size() == 0 ? 0x80 | sfi : at >> 8;
                ResponseAPDU rsp = sendCommandAPDU(channel, credential, new CommandAPDU(0, 0xB0, p1, at & 0xFF, null, ne));
                if (rsp.sw() == 0x6B00 && length < 0 && out.size() > 0) {
                    break;
                }
                byte[] data = check(rsp, "READ BINARY " + path).data();
                out.writeBytes(data);
                if (data.length < ne) {
                    break;
                }
            }
        } finally {
            releaseCardChannel();
        }
        return out.toByteArray();
    }

    /**
     * Select each element of the path.
     */
    public void getFileInfo(CardFilePath path) throws OpenCardException {
        allocateCardChannel();
        try {
            select(getCardChannel(), getSecureChannelCredential(path, 0), path.getPathElements());
        } finally {
            releaseCardChannel();
        }
    }

    private void select(CardChannel channel, SecureChannelCredential credential, List<String> elements) throws OpenCardException {
        for (String element : elements) {
            byte[] id = HexFormat.of().parseHex(element.substring(1));
            CommandAPDU cmd = new CommandAPDU(0, 0xA4, element.startsWith("#") ? 4 : 0, 0x0C, id, -1);
            check(sendCommandAPDU(channel, credential, cmd), "SELECT " + element);
        }
    }

    /**
     * @return the response when its status word is 9000
     */
    protected static ResponseAPDU check(ResponseAPDU rsp, String command) throws CardServiceException {
        if (rsp.sw() != 0x9000) {
            throw new CardServiceException(command + " failed with SW " + Integer.toHexString(rsp.sw()).toUpperCase());
        }
        return rsp;
    }

    public void provideCredentials(SecurityDomain domain, CredentialBag bag) {
        for (IsoCredentialStore store : bag.getCredentialStores()) {
            SecureChannelCredential credential = store.getSecureChannelCredential(domain);
            if (credential != null) {
                credentials.put((CardFilePath) domain, credential);
            }
        }
    }

    /**
     * @return the credential of a security domain that covers the path, the MF covering all;
     * null when there is none
     */
    public SecureChannelCredential getSecureChannelCredential(CardFilePath path, int usage) {
        for (Map.Entry<CardFilePath, SecureChannelCredential> e : credentials.entrySet()) {
            if (e.getKey().toString().equals(":3F00") || path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    public ResponseAPDU sendCommandAPDU(CardChannel channel, SecureChannelCredential credential, CommandAPDU command) throws CardTerminalException {
        return channel.sendCommandAPDU(credential != null ? credential.wrap(command) : command);
    }
}
