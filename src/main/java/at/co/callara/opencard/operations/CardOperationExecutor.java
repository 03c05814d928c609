/*
 * Runs one CardOperation against a remote terminal as a Runnable and reports the outcome to a
 * listener. It obtains a SmartCard from a synthesized insertion event, traces APDUs to the log and
 * performs the operation. It closes any card it obtained, whatever the outcome.
 */
package at.co.callara.opencard.operations;

import de.cardcontact.opencard.terminal.remoteterminal.RemoteTerminal;

import opencard.core.event.CardTerminalEvent;
import opencard.core.service.SmartCard;
import opencard.core.util.SLF4JAPDUTracer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardOperationExecutor implements Runnable
{
    private final Logger logger = LoggerFactory.getLogger(CardOperationExecutor.class);

    private SLF4JAPDUTracer apduTracer = new SLF4JAPDUTracer();

    private RemoteTerminal rt;
    private CardOperation op;

    private CardOperationCompletionListener cl;

	public CardOperationExecutor(RemoteTerminal rt, CardOperation op, CardOperationCompletionListener cl)
    {
        this.rt = rt;
        this.op = op;
        this.cl = cl;
    }

    public CardOperation getCardOperation()
    {
        return op;
    }

    public RemoteTerminal getRemoteTerminal()
    {
        return rt;
    }

    @Override
    public void run()
    {
        logger.debug("Card operation started.");

        SmartCard card = null;

        try
        {
            // card inserted event in slot 0
            CardTerminalEvent ctevent = new CardTerminalEvent(rt, 1, 0);
            card = SmartCard.getSmartCard(ctevent, null, null);

            // add logging mechanism
            card.setAPDUTracer(apduTracer);

            // run operation
            if(op != null)
            {
                // With no operation the card is still opened and closed, and success is reported.
                op.performOperation(card);
            }
            // This call is inside the try, so an exception thrown by the listener's success
            // callback leads to cardOperationFailed as well.
            cl.cardOperationCompleted(this);

        }
        catch (Exception e)
        {
            logger.error("Card operation failed", e);
            cl.cardOperationFailed(this, e);
        }
        finally
        {
            if(card != null)
            {
                try
                {
                    // Runs after the listener has been called. Errors while closing are dropped so
                    // they cannot replace the outcome already reported.
                    card.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }
}
