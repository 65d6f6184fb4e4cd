package app.network;

public interface TransactionRecorder {
	void record(Transaction transaction, Transaction.Origin origin);
}
