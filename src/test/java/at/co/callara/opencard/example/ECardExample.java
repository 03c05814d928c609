/*
 * Runs a simulated e-card end to end in a remote terminal. It issues a card for the holder given
 * on the command line, under a root whose CVC it adds to the trust store. It then runs
 * authentication, reading of the SV personal data and signing, one after another, each through
 * run, which maps a failure to a status code and notifies the terminal. A registration callback
 * that accepts only the simulated card's CIN is shared by the read and sign operations, and the
 * exit status is 1 when any operation failed.
 */
package at.co.callara.opencard.example;

import at.co.callara.opencard.factory.ECardCardServiceFactory;
import at.co.callara.opencard.operations.AuthenticateCardOperation;
import at.co.callara.opencard.operations.CardNotRegisteredException;
import at.co.callara.opencard.operations.CardOperation;
import at.co.callara.opencard.operations.CardOperationCompletionListener;
import at.co.callara.opencard.operations.CardOperationExecutor;
import at.co.callara.opencard.operations.RAMOverHTTPStatusCodes;
import at.co.callara.opencard.operations.ReadSVPCardOperation;
import at.co.callara.opencard.operations.RegistrationCallback;
import at.co.callara.opencard.operations.SVSignCardOperation;

import de.cardcontact.opencard.eac.CardVerifiableCertificate;
import de.cardcontact.opencard.eac.TerminalAuthenticationSigner;
import de.cardcontact.opencard.eac.TrustStore;
import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;
import de.cardcontact.tlv.HexString;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import opencard.core.service.CardServiceInabilityException;
import opencard.core.service.CardServiceRegistry;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import simulation.SimulatedECard;

/**
 * The host's part: a simulated e-card in a remote terminal, and the card operations run on it.
 * Arguments: VSNR, given name, surname, date of birth (yyyy-mm-dd), gender, text to sign.
 */
public class ECardExample {

    /**
     * Answer to reset that the simulated card presents; the executor tests issue their cards with
     * it and expect it to be served.
     */
    public static final byte[] ECARD_ATR = HexFormat.of().parseHex("3BDF18008131FE458031B05202056405A100AC73D622C000");

    public static void main(String[] args) throws Exception {
        // Registers BouncyCastle as a security provider; the key generation and ECDSA calls below
        // run after this.
        Security.addProvider(new BouncyCastleProvider());
        // Registering the factory lets the card service registry choose the e-card services for a
        // card by its ATR.
        CardServiceRegistry.add(new ECardCardServiceFactory());

        // One key pair plays both sides: the card gets the public key when it is issued, and
        // signer uses the private key for terminal authentication.
        KeyPair terminalKey = SimulatedECard.generateKeyPair();
        // The holder is built in another order than the arguments: args[4] is the gender and
        // args[3] the date of birth, which LocalDate.parse rejects unless it is yyyy-mm-dd. The
        // CSN is fixed at 1, and title and grade are left out.
        SimulatedECard card = SimulatedECard.issue(ECARD_ATR, false, "ATeCardRCAT00001", "ATBerRCA1T00001", terminalKey.getPublic(),
                new SimulatedECard.Holder(args[0], 1, null, args[1], args[2], null, args[4], LocalDate.parse(args[3])));
        // Without this trust anchor, authentication fails with "No trusted certificate", as the
        // executor test shows.
        TrustStore.getInstance().addTrustedCertificate(new CardVerifiableCertificate(card.getRootCVC()));
        RemoteTerminal rt = new RemoteTerminal(card, new Properties());
        TerminalAuthenticationSigner signer = signer(terminalKey.getPrivate());
        // Each operation runs even when an earlier one failed; the flag only decides the exit
        // code.
        boolean failed = false;

        AuthenticateCardOperation authenticate = new AuthenticateCardOperation(signer);
        if (run(rt, authenticate) == null) {
            System.out.println("CIN: " + authenticate.getCIN());
        } else {
            failed = true;
        }

        // Acts as the host's registration check: any CIN other than the simulated card's throws,
        // and run reports that as registration required.
        RegistrationCallback registered = cin -> {
            if (!cin.equals(card.getCIN())) {
                throw new CardNotRegisteredException("Card " + cin + " is not registered");
            }
        };
        ReadSVPCardOperation read = new ReadSVPCardOperation(signer);
        read.setRegistrationCallback(registered);
        if (run(rt, read) == null) {
            System.out.print("SV-Personendaten:\n" + read.getSVPGrunddaten().dump());
        } else {
            failed = true;
        }

        // The card is given only the SHA-256 hash; the text stays on the host and is needed again
        // below to verify.
        byte[] text = args[5].getBytes(StandardCharsets.UTF_8);
        SVSignCardOperation sign = new SVSignCardOperation(signer, MessageDigest.getInstance("SHA-256").digest(text));
        sign.setRegistrationCallback(registered);
        if (run(rt, sign) == null) {
            // The first certificate in the chain is the end-entity certificate, whose key checks
            // the signature.
            List<? extends Certificate> chain = sign.getCertificateChain().getCertificateChain().getCertificates();
            for (Certificate cert : chain) {
                System.out.println("Certificate: " + ((X509Certificate) cert).getSubjectX500Principal());
            }
            // SHA256withECDSA hashes the text again, which matches the SHA-256 digest that was
            // handed to the card.
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(chain.get(0));
            verifier.update(text);
            System.out.println("Signature: " + HexString.hexifyByteArray(sign.getSignature()));
            System.out.println("Signature verifies with the end-entity certificate: " + verifier.verify(sign.getSignature()));
        } else {
            failed = true;
        }

        System.out.println("Notifications to the remote terminal:");
        // Each notification is the status code and text, in the order sent, such as progress steps
        // followed by the final OK or error.
        rt.getNotifications().forEach(n -> System.out.println("  " + n));
        System.exit(failed ? 1 : 0);
    }

    /**
     * Terminal authentication: ECDSA with SHA-256 over the card's challenge with the terminal key.
     */
    public static TerminalAuthenticationSigner signer(PrivateKey terminalKey) {
        // Each call builds a fresh Signature, so the signer keeps no state between challenges.
        return challenge -> {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(terminalKey);
            signer.update(challenge);
            return signer.sign();
        };
    }

    /**
     * Run the operation and report its end to the remote terminal.
     *
     * @return the exception that the operation failed with, or null
     */
    public static Exception run(RemoteTerminal rt, CardOperation op) {
        // A one-element array lets the anonymous listener record the failure, since a captured
        // local variable must be effectively final.
        Exception[] failure = new Exception[1];
        // run() is called directly on this thread, and failure[0] is read once it returns.
        new CardOperationExecutor(rt, op, new CardOperationCompletionListener() {
            @Override
            public void cardOperationCompleted(CardOperationExecutor coe) {
                // The tests see this as "0 Fertig", the last notification after the operation's
                // own progress lines.
                coe.getRemoteTerminal().sendNotification(RAMOverHTTPStatusCodes.OK.getCode(), "Fertig");
            }

            @Override
            public void cardOperationFailed(CardOperationExecutor coe, Exception e) {
                failure[0] = e;
                System.out.println(op.getClass().getSimpleName() + " failed: " + e);
                // The first matching type wins, so a CardNotRegisteredException gives
                // REGISTRATION_REQUIRED and a GeneralSecurityException gives INVALID_CARD; any
                // other exception gives GENERAL_ERROR.
                RAMOverHTTPStatusCodes code = e instanceof CardNotRegisteredException ? RAMOverHTTPStatusCodes.REGISTRATION_REQUIRED
                        : e instanceof CardServiceInabilityException ? RAMOverHTTPStatusCodes.UNSUPPORTED_CARD
                        : e instanceof GeneralSecurityException ? RAMOverHTTPStatusCodes.INVALID_CARD
                        : RAMOverHTTPStatusCodes.GENERAL_ERROR;
                coe.getRemoteTerminal().sendNotification(code.getCode(), e.getMessage());
            }
        }).run();
        return failure[0];
    }
}
