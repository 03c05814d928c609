// Stand-in for the OpenCard Framework's registry of card service factories, which an OpenCard
// application's configuration fills; here the host registers them.
package opencard.core.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CardServiceRegistry {

    static final List<CardServiceFactory> factories = new CopyOnWriteArrayList<>();

    public static void add(CardServiceFactory factory) {
        factories.add(factory);
    }
}
