/*
 * Creates transactions and holds them for later retrieval through add and poll.
 */
package app.network;

public interface TransactionQueue {
	public abstract Transaction createTransaction();

	public abstract void addTransaction(Transaction transaction);

	public abstract Transaction pollTransaction();
}
