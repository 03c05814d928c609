// Stand-in for the OpenCard Framework's card type, as a card service factory recognises it.
package opencard.core.service;

public class CardType {

    public static final CardType UNSUPPORTED = new CardType(0);

    private final int type;

    public CardType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
