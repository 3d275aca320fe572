/*
 * Part of the stand-ins in stubs/: a TCP server on one address of this machine that serves each
 * connection on its own thread. Not the product's code.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * After start, a daemon thread hands each accepted client to serve on a new thread, which closes
 * it afterwards.
 */
public abstract class StandInServer implements Closeable {
	private final ServerSocket server;

	protected StandInServer(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	/** Called by the subclass once its fields are set. */
	protected void start() {
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					new Thread(() -> {
						try (Socket s = client) {
							serve(s);
						} catch (IOException e) {
							// the client went away
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		}, getClass().getSimpleName());
		accept.setDaemon(true);
		accept.start();
	}

	protected abstract void serve(Socket client) throws IOException;

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
