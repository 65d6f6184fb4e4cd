/*
 * Handles calls on a proxied socket implementation by forwarding each one to the target's original
 * method. That method is found by reflection under a super$ name, and monitoring is added around a
 * few calls. getInputStream and getOutputStream results are wrapped in monitored streams that
 * receive this object. A failed connect is recorded as a failed transaction, and close also
 * notifies the input wrapper. The queue of transactions is guarded by locking on the queue itself.
 */
package app.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketImpl;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public final class SocketProxy implements TransactionQueue, InvocationHandler {
	private MonitoredInputStream inputWrapper;
	private MonitoredOutputStream outputWrapper;
	/**
	 * Must be non-null before buildTransaction runs, since the reflect helpers call getClass on
	 * it.
	 */
	SocketImpl socketImpl = null;

	/**
	 * Touched only in addTransaction and pollTransaction, both of which lock on it.
	 */
	private final Queue<Transaction> transactions = new LinkedList<Transaction>();
	private TransactionRecorder recorder;
	private ConnectivityChecker connectivity;

	public SocketProxy(TransactionRecorder recorder, ConnectivityChecker connectivity) {
		this.recorder = recorder;
		this.connectivity = connectivity;
	}

	/**
	 * httpProtocol is false for connect failures, which leaves the protocol unset; a port of 0 or
	 * less is also left unset.
	 */
	private Transaction buildTransaction(boolean httpProtocol) {
		Transaction transaction = new Transaction();

		InetAddress address = reflectInetAddress();
		if (address != null) {
			transaction.setAddress(address);
		}
		int port = reflectPort();
		if (port > 0) {
			transaction.setPort(port);
		}
		if (httpProtocol) {
			transaction.setProtocol(NetworkProtocol.Type.HTTP);
		}
		if (this.connectivity != null) {
			transaction.connectionType = this.connectivity.getConnectionType();
		}
		if (TraceContext.isActive()) {
			transaction.setTraceContext(TraceContext.current());
		}

		return transaction;
	}

	private InputStream wrapInputStream(Object proxy, Method method) throws IOException {
		InputStream stream = (InputStream) invokeIo(proxy, method);
		try {
			// A wrapper is created when none exists or when the existing one wraps a different
			// stream; otherwise the stream from the target is returned as is.
			if ((stream != null) && ((this.inputWrapper == null) || (!this.inputWrapper.wraps(stream)))) {
				this.inputWrapper = new MonitoredInputStream(this, stream, this.recorder);
				stream = this.inputWrapper;
			}
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			// Wrapping errors are only logged, and the plain stream is returned so socket I/O
			// continues.
			InternalLog.error(t);
		}
		return stream;
	}

	/**
	 * Used for methods that declare exceptions: a checked exception passes through only if a
	 * declared type is assignable from it, and any other becomes WrappedException.
	 */
	private static Object invokeChecked(Object target, Method method, Object... args) {
		try {
			return invokeSuper(target, method, args);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			boolean declared = false;
			// Example: for a method declaring IOException, a SocketException from the target is
			// rethrown as is, while an InterruptedException is wrapped.
			for (Class exceptionType : method.getExceptionTypes()) {
				if (exceptionType.isAssignableFrom(e.getClass())) {
					declared = true;break;
				}
			}if (declared) {
				throw e;
			}
			throw new WrappedException(e);
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
	}

	private OutputStream wrapOutputStream(Object proxy, Method method) throws IOException {
		OutputStream stream = (OutputStream) invokeIo(proxy, method);
		try {
			if ((stream != null) && ((this.outputWrapper == null) || (!this.outputWrapper.wraps(stream)))) {
				this.outputWrapper = new MonitoredOutputStream(this, stream);
				stream = this.outputWrapper;
			}
		} catch (ThreadDeath death) {
			throw death;
		} catch (Throwable t) {
			InternalLog.error(t);
		}
		return stream;
	}

	/**
	 * Used for methods with no declared exceptions: runtime exceptions pass through, and any other
	 * throwable, errors included, is wrapped.
	 */
	private static Object invokeUnchecked(Object target, Method method, Object... args) {
		try {
			return invokeSuper(target, method, args);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
	}

	// Calls the original implementation kept under the "super$<name>$<return type>" method.
	private static Object invokeSuper(Object target, Method method, Object... args) {
		String returnType = method.getReturnType().getName();
		// Dots, brackets and semicolons in the return type name become underscores. Example:
		// getInputStream returning java.io.InputStream looks up
		// super$getInputStream$java_io_InputStream, and getPort returning int gives
		// super$getPort$int.
		String superName = "super$" + method.getName() + "$" + returnType.replace('.', '_').replace('[', '_').replace(';', '_');
		Method declaredMethod;
		try {
			// getDeclaredMethod searches only the target's own class and not its superclasses; any
			// lookup failure is wrapped.
			declaredMethod = target.getClass().getDeclaredMethod(superName, method.getParameterTypes());
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
		try {
			return declaredMethod.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new WrappedException(e);
		} catch (IllegalArgumentException e) {
			throw new WrappedException(e);
		} catch (InvocationTargetException e) {
			// The target's own exception is unwrapped: checked ones are rethrown unchanged through
			// sneakyThrow and errors as is, while a missing cause or another throwable is wrapped.
			Throwable cause = e.getCause();
			if (cause == null)
				throw new WrappedException(e);
			if ((cause instanceof Exception))
				throw sneakyThrow(cause);
			if ((cause instanceof Error))
				throw ((Error) cause);
			throw new WrappedException(cause);
		} catch (ClassCastException e) {
			throw new WrappedException(e);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
	}

	private InetAddress reflectInetAddress() {
		try {
			// A reflection failure here becomes WrappedException and propagates out of
			// buildTransaction.
			Method getter = this.socketImpl.getClass().getDeclaredMethod("getInetAddress", new Class[0]);
			return (InetAddress) getter.invoke(this.socketImpl, new Object[0]);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
	}

	private int reflectPort() {
		try {
			Method getter = this.socketImpl.getClass().getDeclaredMethod("getPort", new Class[0]);
			return ((Integer) getter.invoke(this.socketImpl, new Object[0])).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
	}

	/**
	 * IOException passes through as declared, so stream getters and connect report I/O failures
	 * normally; other non-runtime throwables, errors included, are wrapped.
	 */
	private static Object invokeIo(Object target, Method method, Object... args)
			throws IOException {
		try {
			return invokeSuper(target, method, args);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			if (t instanceof IOException) {
				throw (IOException) t;
			}
			throw new WrappedException(t);
		}
	}

	@Override
	public final Transaction createTransaction() {
		// Transactions made here are marked HTTP, unlike the ones built for failed connects.
		return buildTransaction(true);
	}

	@Override
	public final void addTransaction(Transaction transaction) {
		// Locked because LinkedList is not thread-safe.
		synchronized (this.transactions) {
			this.transactions.add(transaction);
		}
	}

	@Override
	public final Transaction pollTransaction() {
		synchronized (this.transactions) {
			// Returns null when the queue is empty.
			return this.transactions.poll();
		}
	}

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) {
		try {
			// Dispatch is by name and exact parameter list; a close, connect or stream-getter
			// overload matching none of the cases falls through to return null without calling the
			// target.
			Class[] parameterTypes = method.getParameterTypes();
			if (method.getName().equals("close")) {
				if (Arrays.equals(parameterTypes, new Class[0])) {
					// The target's close runs first; if it throws, the input wrapper is not
					// notified.
					invokeIo(proxy, method);
					try {
						if (this.inputWrapper != null)
							this.inputWrapper.notifyClosed();
					} catch (ThreadDeath death) {
						throw death;
					} catch (Throwable e) {
						InternalLog.error(e);
					}
					return null;
				}
			} else {
				if (method.getName().equals("connect")) {
					if (Arrays.equals(parameterTypes, new Class[] { String.class, Integer.TYPE })) {
						String host = (String) args[0];
						int port = ((Integer) args[1]).intValue();
						try {
							// Only a failing connect is recorded; a successful one records nothing
							// and returns null.
							invokeIo(proxy, method, new Object[] { host, Integer.valueOf(port) });
						} catch (IOException e) {
							if (host != null) {
								try {
									// Start and end are marked together after the failure, not
									// around the connect call itself.
									Transaction transaction = buildTransaction(false);
									transaction.markStart();
									transaction.markEnd();
									transaction.markFailed();
									transaction.setHost(host);
									transaction.setPort(port);
									transaction.setException(e);
									this.recorder.record(transaction,
											Transaction.Origin.SOCKET_IMPL_CONNECT);
								} catch (ThreadDeath death) {
									throw death;
								} catch (Throwable t) {
									InternalLog.error(t);
								}
							}
							// The original IOException is rethrown after recording, so the caller
							// sees the same failure.
							throw e;
						}

					} else if (Arrays
							.equals(parameterTypes, new Class[] { InetAddress.class, Integer.TYPE })) {
						InetAddress address = (InetAddress) args[0];
						int port = ((Integer) args[1]).intValue();
						try {
							invokeIo(proxy, method, new Object[] { address, Integer.valueOf(port) });
						} catch (IOException e) {
							// A null address skips recording but the exception is still rethrown.
							if (address != null) {
								try {
									Transaction transaction = buildTransaction(false);
									transaction.markStart();
									transaction.markEnd();
									transaction.markFailed();
									transaction.setAddress(address);
									transaction.setPort(port);
									transaction.setException(e);
									this.recorder.record(transaction,
											Transaction.Origin.SOCKET_IMPL_CONNECT);
								} catch (ThreadDeath death) {
									throw death;
								} catch (Throwable t) {
									InternalLog.error(t);
								}
							}
							throw e;
						}

					} else if (Arrays.equals(parameterTypes,
							new Class[] { SocketAddress.class, Integer.TYPE })) {
						SocketAddress socketAddress = (SocketAddress) args[0];
						// This int argument is forwarded unchanged; the recorded port comes from
						// the InetSocketAddress instead.
						int port = ((Integer) args[1]).intValue();
						try {
							invokeIo(proxy, method, new Object[] { socketAddress, Integer.valueOf(port) });
						} catch (IOException e) {
							if (socketAddress != null) {
								try {
									// Only an InetSocketAddress supplies an address and port to
									// record; other SocketAddress types are rethrown with no
									// transaction.
									if ((socketAddress instanceof InetSocketAddress)) {
										Transaction transaction = buildTransaction(false);
										InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
										transaction.markStart();
										transaction.markEnd();
										transaction.markFailed();
										transaction.setAddress(inetSocketAddress.getAddress());
										transaction.setPort(inetSocketAddress.getPort());
										transaction.setException(e);
										this.recorder.record(transaction,
												Transaction.Origin.SOCKET_IMPL_CONNECT);
									}
								} catch (ThreadDeath death) {
									throw death;
								} catch (Throwable t) {
									InternalLog.error(t);
								}
							}
							throw e;
						}
					}
				} else {
					if (method.getName().equals("getInputStream")) {
						if (Arrays.equals(parameterTypes, new Class[0])) {
							return wrapInputStream(proxy, method);
						}
					} else {
						if (!method.getName().equals("getOutputStream")) {
							// Every other method is forwarded, choosing invokeUnchecked or
							// invokeChecked by whether it declares exceptions.
							if (method.getExceptionTypes().length == 0) {
								return invokeUnchecked(proxy, method,
										args);
							}
							return invokeChecked(proxy, method,
									args);
						}
						if (Arrays.equals(parameterTypes, new Class[0])) {
							return wrapOutputStream(proxy, method);
						}
					}
				}
			}

			return null;
		} catch (Throwable undeclared) {
			// Anything that escapes the dispatch, checked or not, is rethrown unchanged, since
			// invoke declares no exceptions.
			throw sneakyThrow(undeclared);
		}

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so the original throwable is thrown as is; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
