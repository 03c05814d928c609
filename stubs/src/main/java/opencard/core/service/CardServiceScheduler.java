// Stand-in for the OpenCard Framework's scheduler, which hands the card's channel to its services.
package opencard.core.service;

public class CardServiceScheduler {

    final CardChannel channel;

    CardServiceScheduler(CardChannel channel) {
        this.channel = channel;
    }
}
