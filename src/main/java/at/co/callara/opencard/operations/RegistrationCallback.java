/*
 * Lets the caller decide, from the CIN, whether the card may proceed.
 */
package at.co.callara.opencard.operations;

public interface RegistrationCallback
{
    /**
     * Throwing stops the operation; returning normally lets it continue.
     */
    void checkRegistration(String cin) throws CardNotRegisteredException;
}
