/*
 * Stand-in for a DDNS service, which can't be had here: an HTTP server whose /getip.php?name=NAME
 * answers the address held for NAME, or 404 for a name it doesn't hold. The DDNS host names in the
 * code reach it when the JVM resolves them to this machine (the tests use -Djdk.net.hosts.file).
 *
 * Start: mvn -q compile && java -cp target/classes standin.DdnsStandIn ADDRESS PORT NAME=IP ...
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class DdnsStandIn implements Closeable {
	private final HttpServer server;

	/** names: DDNS name to address. */
	public DdnsStandIn(String host, int port, Map<String, String> names) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/getip.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String address = query != null && query.startsWith("name=") ? names.get(query.substring(5)) : null;
			byte[] body = (address == null ? "unknown name" : address).getBytes();
			exchange.sendResponseHeaders(address == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> names = new HashMap<String, String>();
		for (int i = 2; i < args.length; i++)
			names.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		new DdnsStandIn(args[0], Integer.parseInt(args[1]), names);
		System.out.println("DDNS stand-in on " + args[0] + ":" + args[1]);
	}
}
