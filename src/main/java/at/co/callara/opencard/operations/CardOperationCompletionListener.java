/*
 * Receives the outcome of a CardOperationExecutor run, either success or failure.
 */
package at.co.callara.opencard.operations;

public interface CardOperationCompletionListener
{

    void cardOperationCompleted(CardOperationExecutor coe);

	void cardOperationFailed(CardOperationExecutor coe, Exception e);
}
