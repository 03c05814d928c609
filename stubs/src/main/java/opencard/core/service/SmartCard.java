// Stand-in for the OpenCard Framework's SmartCard: a card in a terminal slot and its services.
package opencard.core.service;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import opencard.core.OpenCardException;
import opencard.core.event.CardTerminalEvent;
import opencard.core.terminal.CardID;
import opencard.core.terminal.CardTerminalException;
import opencard.core.util.SLF4JAPDUTracer;

public class SmartCard {

    private final CardID cardID;
    private final CardServiceScheduler scheduler;
    private final Map<Class, CardService> services = new HashMap<>();

    private SmartCard(CardTerminalEvent event) throws CardTerminalException {
        cardID = event.getCardTerminal().getCardID(event.getSlotID());
        scheduler = new CardServiceScheduler(new CardChannel(event.getCardTerminal(), event.getSlotID()));
    }

    /**
     * The card that the event tells of; this stand-in takes no card request or handler.
     */
    public static SmartCard getSmartCard(CardTerminalEvent event, Object request, Object handler) throws CardTerminalException {
        return new SmartCard(event);
    }

    public CardID getCardID() {
        return cardID;
    }

    public void setAPDUTracer(SLF4JAPDUTracer tracer) {
        scheduler.channel.tracer = tracer;
    }

    /**
     * @return the service of the first class, offered by a registered factory that supports the
     * card, that is an instance of clazz; made and initialised once per card
     */
    public CardService getCardService(Class clazz, boolean blocking) throws ClassNotFoundException, OpenCardException {
        for (CardServiceFactory factory : CardServiceRegistry.factories) {
            CardType type = factory.getCardType(cardID, scheduler);
            if (type == CardType.UNSUPPORTED) {
                continue;
            }
            for (Enumeration e = factory.getClasses(type); e.hasMoreElements();) {
                Class c = (Class) e.nextElement();
                if (clazz.isAssignableFrom(c)) {
                    CardService service = services.get(c);
                    if (service == null) {
                        try {
                            service = (CardService) c.getDeclaredConstructor().newInstance();
                        } catch (ReflectiveOperationException ex) {
                            throw new CardServiceException("Can not create " + c.getName(), ex);
                        }
                        service.initialize(scheduler, this, blocking);
                        services.put(c, service);
                    }
                    return service;
                }
            }
        }
        throw new ClassNotFoundException("No card service " + clazz.getName() + " for this card");
    }

    public void close() {
        services.clear();
    }
}
