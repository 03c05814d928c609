/*
 * Runs each card operation against simulated cards in a remote terminal through ECardExample.run.
 * Each test checks the results, the failure handed to the listener and the notifications sent. The
 * class setup registers BouncyCastle and the factory once and creates one terminal key and signer
 * for all tests. issue gives each card a root with a fresh sequence number, so the CVCs added to
 * the shared trust store get distinct CHRs. The cases cover authentication under two root naming
 * schemes, each failure path, the registration check, an HCE card, signing and chunked reads under
 * secure messaging.
 */
package at.co.callara.opencard.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import at.co.callara.opencard.encoding.SVPGrunddaten;
import at.co.callara.opencard.example.ECardExample;
import at.co.callara.opencard.factory.ECardCardServiceFactory;

import de.cardcontact.opencard.eac.CardVerifiableCertificate;
import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.eac.TrustStore;
import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;
import de.cardcontact.tlv.TLV;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import opencard.core.service.CardServiceException;
import opencard.core.service.CardServiceInabilityException;
import opencard.core.service.CardServiceRegistry;
import opencard.core.terminal.CommandAPDU;
import opencard.core.terminal.ResponseAPDU;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import simulation.SimulatedECard;

public class CardOperationExecutorTest {

    /**
     * A holder with a null grade, used both to issue cards and as the expected data read back.
     */
    private static final SimulatedECard.Holder HOLDER =
            new SimulatedECard.Holder("1234010180", 2, "Mag.", "Maria", "Musterfrau", null, "F", LocalDate.of(1980, 1, 31));
    private static KeyPair terminalKey;
    private static TerminalAuthenticationSigner signer;
    /**
     * Counts the cards issued in all tests and only grows, so each root CHR differs within one
     * run.
     */
    private static int roots;

    @BeforeClass
    public static void registerFactory() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        CardServiceRegistry.add(new ECardCardServiceFactory());
        terminalKey = SimulatedECard.generateKeyPair();
        signer = ECardExample.signer(terminalKey.getPrivate());
    }

    /**
     * A card of a root of its own, whose CVC the trust store holds when trusted.
     */
    private static SimulatedECard issue(byte[] atr, String rootHolder, String terminalRoot, boolean trusted) throws Exception {
        // The second argument is true only for five-byte ATRs, such as the HCE ATR 3B80800101 used
        // below. The root CHR is the holder prefix plus a five-digit count, e.g. ATeCardRCAT00001
        // for the first card.
        SimulatedECard card = SimulatedECard.issue(atr, atr.length == 5, rootHolder + String.format("%05d", ++roots), terminalRoot,
                terminalKey.getPublic(), HOLDER);
        if (trusted) {
            TrustStore.getInstance().addTrustedCertificate(new CardVerifiableCertificate(card.getRootCVC()));
        }
        return card;
    }

    private static Exception run(SimulatedECard card, CardOperation op) {
        return ECardExample.run(new RemoteTerminal(card, new Properties()), op);
    }

    @Test
    public void authenticatesWithTheRootCHROfTheIssuingRoot() throws Exception {
        // Pairs of card root holder and terminal root CHR; authentication must pass under either
        // pairing.
        String[][] roots = { { "ATeCardRCAT", "ATBerRCA1T00001" }, { "ATeCardRCA", "ATBerRCA100001" } };
        for (String[] root : roots) {
            SimulatedECard card = issue(ECardExample.ECARD_ATR, root[0], root[1], true);
            RemoteTerminal rt = new RemoteTerminal(card, new Properties());
            AuthenticateCardOperation op = new AuthenticateCardOperation(signer);
            assertNull(ECardExample.run(rt, op));
            assertEquals(card.getCIN(), op.getCIN());
            // Progress notifications carry code 4 and the final one code 0, in the order they were
            // sent.
            assertEquals(List.of("4 Authentifizierung", "0 Fertig"), rt.getNotifications());
        }
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        Exception e = run(issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", false), new AuthenticateCardOperation(signer));
        assertTrue(e.getMessage(), e instanceof CardServiceException && e.getMessage().startsWith("No trusted certificate"));

        SimulatedECard card = issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", true);
        // Replacing the card's file 3F0003 with the same file from a card issued under another
        // root makes authentication fail with a GeneralSecurityException.
        card.files.put(0x3F0003, issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", true).files.get(0x3F0003));
        assertTrue(run(card, new AuthenticateCardOperation(signer)) instanceof GeneralSecurityException);

        card = issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", true);
        // A file 3F0002 that starts with tag 5B instead of 5A is refused with the EF.GDO message.
        card.files.put(0x3F0002, new byte[] { 0x5B, 1, 1 });
        assertTrue(run(card, new AuthenticateCardOperation(signer)).getMessage().startsWith("EF.GDO expected tag 5A"));

        // Pairing the card root ATeCardRCAT with ATBerRCA100001, unlike the matching pairs above,
        // makes the MSE SET DST step fail.
        card = issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA100001", true);
        assertTrue(run(card, new AuthenticateCardOperation(signer)).getMessage().startsWith("MSE SET DST"));

        // An ATR with historical bytes that the factory does not support yields a
        // CardServiceInabilityException instead of a card service.
        byte[] otherATR = HexFormat.of().parseHex("3B8F80018031B05209066405A100AC73D622C000");
        assertTrue(run(issue(otherATR, "ATeCardRCAT", "ATBerRCA1T00001", true), new AuthenticateCardOperation(signer))
                instanceof CardServiceInabilityException);
    }

    @Test
    public void readsTheSVPersonendatenOfARegisteredCardOnly() throws Exception {
        SimulatedECard card = issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", true);
        List<String> checked = new ArrayList<>();
        ReadSVPCardOperation op = new ReadSVPCardOperation(signer);
        // The callback records each CIN it is given; returning normally counts as registered.
        op.setRegistrationCallback(checked::add);
        assertNull(run(card, op));
        // The callback ran exactly once, with this card's CIN.
        assertEquals(List.of(card.getCIN()), checked);
        assertEquals(new SVPGrunddaten(TLV.factory(HOLDER.encode())).dump(), op.getSVPGrunddaten().dump());

        ReadSVPCardOperation unregistered = new ReadSVPCardOperation(signer);
        unregistered.setRegistrationCallback(cin -> {
            throw new CardNotRegisteredException(cin);
        });
        assertTrue(run(card, unregistered) instanceof CardNotRegisteredException);
        // After a refused registration no data is kept, so the getter throws instead of returning
        // null.
        assertThrows(IllegalStateException.class, unregistered::getSVPGrunddaten);
    }

    @Test
    public void activatesAnHCECardBeforeReading() throws Exception {
        ReadSVPCardOperation op = new ReadSVPCardOperation(signer);
        assertNull(run(issue(HexFormat.of().parseHex("3B80800101"), "ATeCardRCAT", "ATBerRCA1T00001", true), op));
        assertEquals("Musterfrau", op.getSVPGrunddaten().getSurname());
    }

    @Test
    public void signsTheHashWithTheSVSignatureKey() throws Exception {
        RemoteTerminal rt = new RemoteTerminal(issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", true), new Properties());
        byte[] text = "Hallo Welt".getBytes(StandardCharsets.UTF_8);
        SVSignCardOperation op = new SVSignCardOperation(signer, MessageDigest.getInstance("SHA-256").digest(text));
        assertNull(ECardExample.run(rt, op));
        List<? extends Certificate> chain = op.getCertificateChain().getCertificateChain().getCertificates();
        // The end-entity certificate must be signed by the next certificate in the chain.
        chain.get(0).verify(chain.get(1).getPublicKey());
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(chain.get(0));
        verifier.update(text);
        assertTrue(verifier.verify(op.getSignature()));
        // Signing adds steps for reading certificates and creating the signature between
        // authentication and the final notification.
        assertEquals(List.of("4 Authentifizierung", "4 Lese Zertifikate", "4 Erstelle Signatur", "0 Fertig"), rt.getNotifications());
    }

    @Test
    public void readsUnderSecureMessagingInChunksThatFitTheTerminal() throws Exception {
        List<byte[]> commands = new ArrayList<>();
        Properties features = new Properties();
        // The terminal accepts at most 100 response bytes, so the test expects every secure
        // messaging read to ask for no more than 62 data bytes.
        features.setProperty("maxRAPDUSize", "100");
        // Records each command APDU before passing it on, so the reads can be inspected
        // afterwards.
        RemoteTerminal rt = new RemoteTerminal(issue(ECardExample.ECARD_ATR, "ATeCardRCAT", "ATBerRCA1T00001", true), features) {
            @Override
            public ResponseAPDU sendAPDU(int slot, CommandAPDU command) {
                commands.add(command.getBytes());
                return super.sendAPDU(slot, command);
            }
        };
        ReadSVPCardOperation op = new ReadSVPCardOperation(signer);
        assertNull(ECardExample.run(rt, op));
        // Makes sure the holder record is longer than one chunk, so the read needs several
        // commands.
        assertTrue(HOLDER.encode().length > 62);
        assertEquals(new SVPGrunddaten(TLV.factory(HOLDER.encode())).dump(), op.getSVPGrunddaten().dump());
        int reads = 0;
        for (byte[] command : commands) {
            // Counts READ BINARY commands (instruction B0) whose class byte has bits 0x0C set,
            // which the credential sets on commands sent under secure messaging.
            if (command[1] == (byte) 0xB0 && (command[0] & 0x0C) == 0x0C) {
                reads++;
                // Le is the fifth byte of a short APDU, and zero would ask for 256 bytes, so it
                // must lie between 1 and 62.
                assertTrue((command[4] & 0xFF) != 0 && (command[4] & 0xFF) <= 62);
            }
        }
        // More than two reads shows the data was split across commands.
        assertTrue(reads > 2);
    }
}
