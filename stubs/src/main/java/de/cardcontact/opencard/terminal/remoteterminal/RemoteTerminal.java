// Stand-in for the server end of CardContact's link to a remote card terminal: built on a
// simulated e-card in slot 0 and the features that the terminal reports, it relays the APDUs and
// keeps the notifications sent to the remote user, in order.
package de.cardcontact.opencard.terminal.remoteterminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import opencard.core.terminal.CardID;
import opencard.core.terminal.CardTerminal;
import opencard.core.terminal.CommandAPDU;
import opencard.core.terminal.ResponseAPDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import simulation.SimulatedECard;

public class RemoteTerminal extends CardTerminal {

    private final Logger logger = LoggerFactory.getLogger(RemoteTerminal.class);

    private final SimulatedECard card;
    private final Properties features;
    private final List<String> notifications = new ArrayList<>();

    public RemoteTerminal(SimulatedECard card, Properties features) {
        this.card = card;
        this.features = features;
    }

    @Override
    public Properties features() {
        return features;
    }

    @Override
    public CardID getCardID(int slot) {
        return new CardID(this, card.reset());
    }

    @Override
    public ResponseAPDU sendAPDU(int slot, CommandAPDU command) {
        return new ResponseAPDU(card.process(command.getBytes()));
    }

    public void sendNotification(int code, String text) {
        logger.info("Notification {}: {}", code, text);
        notifications.add(code + " " + text);
    }

    /**
     * @return each notification as its code, a space and its text
     */
    public List<String> getNotifications() {
        return notifications;
    }
}
