/*
 * Stand-in for a DVR, a device that can't be had here: it answers the login that Settings sends to
 * read a device's channel count (see com.video.h264.EyeProtocolPacker for the wire format).
 * A version request gets the firmware version (type 40). A firmware older than 5.0 resets the
 * connection after that reply when the login is in the new format. A matching user and password
 * get a login reply with result 1 and the device information (type 70); a wrong one gets result 0
 * and the connection reset.
 *
 * Start: mvn -q compile && java -cp target/classes standin.DvrStandIn PORT USER PASSWORD CHANNELS VERSION [COMPANY DEVICE NAME]
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DvrStandIn extends StandInServer {
	static final int VERSION_REQUEST = 38, LOGIN = 41, LOGIN_OLD = 43;
	static final int VERSION_REPLY = 40, LOGIN_REPLY = 42, DEVICE_INFO = 70;

	private final String user, password, company, device, name;
	private final int channels, major, minor;

	public DvrStandIn(String host, int port, String user, String password, int channels, String version,
			String company, String device, String name) throws IOException {
		super(host, port);
		this.user = user;
		this.password = password;
		this.channels = channels;
		String[] parts = version.split("\\.");
		this.major = Integer.parseInt(parts[0]);
		this.minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		this.company = company;
		this.device = device;
		this.name = name;
		start();
	}

	@Override
	protected void serve(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		while (true) {
			int length = Integer.reverseBytes(in.readInt());
			int seq = Integer.reverseBytes(in.readInt());
			byte[] body = new byte[length - 4];
			in.readFully(body);
			ByteBuffer tlvs = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			while (tlvs.remaining() >= 4) {
				int type = tlvs.getShort() & 0xffff;
				byte[] value = new byte[tlvs.getShort() & 0xffff];
				tlvs.get(value);
				if (type == VERSION_REQUEST) {
					out.write(packet(seq, tlv(VERSION_REPLY, le(4).putShort((short) major).putShort((short) minor))));
				} else if (type == LOGIN || type == LOGIN_OLD) {
					if (type == LOGIN && major < 5) {
						client.setSoLinger(true, 0);
						return;
					}
					boolean ok = text(value, 0, 32).equals(user) && text(value, 32, 16).equals(password);
					byte[] reply = tlv(LOGIN_REPLY, le(4).putInt(ok ? 1 : 0));
					if (!ok) {
						out.write(packet(seq, reply));
						client.setSoLinger(true, 0);
						return;
					}
					ByteBuffer info = le(68).put(Arrays.copyOf(company.getBytes(), 16))
							.put(Arrays.copyOf(device.getBytes(), 16)).put(Arrays.copyOf(name.getBytes(), 32)).putInt(channels);
					out.write(packet(seq, reply, tlv(DEVICE_INFO, info)));
				}
			}
		}
	}

	private static String text(byte[] value, int from, int size) {
		String field = new String(value, from, size);
		int end = field.indexOf(0);
		return end == -1 ? field : field.substring(0, end);
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] tlv(int type, ByteBuffer value) {
		return le(4 + value.capacity()).putShort((short) type).putShort((short) value.capacity()).put(value.array()).array();
	}

	private static byte[] packet(int seq, byte[]... tlvs) {
		int size = 0;
		for (byte[] t : tlvs)
			size += t.length;
		ByteBuffer packet = le(8 + size).putInt(4 + size).putInt(seq);
		for (byte[] t : tlvs)
			packet.put(t);
		return packet.array();
	}

	public static void main(String[] args) throws Exception {
		DvrStandIn dvr = new DvrStandIn("127.0.0.1", Integer.parseInt(args[0]), args[1], args[2],
				Integer.parseInt(args[3]), args[4], args.length > 5 ? args[5] : "company",
				args.length > 6 ? args[6] : "device", args.length > 7 ? args[7] : "name");
		System.out.println("DVR stand-in on 127.0.0.1:" + dvr.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
