// Stand-in for the OpenCard Framework's card service: the base of the services a SmartCard gives.
package opencard.core.service;

public abstract class CardService {

    private CardServiceScheduler scheduler;
    private CardChannel channel;

    /**
     * Called once by the SmartCard that made the service.
     */
    protected void initialize(CardServiceScheduler scheduler, SmartCard card, boolean blocking) throws CardServiceException {
        this.scheduler = scheduler;
    }

    /**
     * Never exclusive or blocking, unlike the OpenCard Framework's channel allocation.
     */
    protected void allocateCardChannel() {
        channel = scheduler.channel;
    }

    protected CardChannel getCardChannel() {
        return channel;
    }

    protected void releaseCardChannel() {
        channel = null;
    }
}
