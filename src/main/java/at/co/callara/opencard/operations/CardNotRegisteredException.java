/*
 * Card service failure raised when a registration check rejects a CIN.
 */
package at.co.callara.opencard.operations;

import opencard.core.service.CardServiceException;

public class CardNotRegisteredException extends CardServiceException
{
    public CardNotRegisteredException(String msg)
    {
        super(msg);
    }
}
