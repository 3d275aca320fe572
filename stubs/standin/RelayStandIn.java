/*
 * Stand-in for the relay servers that Settings.autoSocket asks where a user's device is; they
 * can't be had here. It holds a table of user ids with the IP and port of their device. A 56-byte
 * request (message 64, the user id from byte 4) for a known id gets a 56-byte reply: message 36,
 * the IP at bytes 44-47 in dotted order, the port at 48-49, little-endian. An unknown id gets a
 * 56-byte reply with message 37 (not found) and no address.
 *
 * Start: mvn -q compile && java -cp target/classes standin.RelayStandIn PORT USERID=IP:PORT ...
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class RelayStandIn extends StandInServer {
	private final Map<String, String> devices;

	/** devices: user id to "ip:port". */
	public RelayStandIn(String host, int port, Map<String, String> devices) throws IOException {
		super(host, port);
		this.devices = devices;
		start();
	}

	@Override
	protected void serve(Socket client) throws IOException {
		byte[] request = new byte[56];
		new DataInputStream(client.getInputStream()).readFully(request);
		ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
		String id = new String(request, 4, 40);
		if (id.indexOf(0) != -1)
			id = id.substring(0, id.indexOf(0));
		String address = devices.get(id);
		if (in.getInt(0) != 64)
			return;
		ByteBuffer reply = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN).putInt(address == null ? 37 : 36)
				.put(request, 4, 40);
		if (address != null) {
			String[] hostPort = address.split(":");
			reply.put(InetAddress.getByName(hostPort[0]).getAddress()).putShort((short) Integer.parseInt(hostPort[1]));
		}
		client.getOutputStream().write(reply.array());
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> devices = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++)
			devices.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		RelayStandIn relay = new RelayStandIn("127.0.0.1", Integer.parseInt(args[0]), devices);
		System.out.println("relay stand-in on 127.0.0.1:" + relay.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
