/*
 * Serves canned discovery answers and synthetic camera streams over local sockets: the constructor
 * reads the accounts, then binds the relay port and every non-empty LANHTTPPORT, and each listener
 * accepts on its own thread and serves each client on a further thread. A login matches the last
 * account whose email equals the given one ignoring case, moves the client into that device's
 * watcher list, and reports that list's size as ONLINES. Both stream kinds send one picture and
 * then five 20 ms sound frames every 100 ms. close() sets closed and closes every listener and
 * client socket, which ends blocked reads and stops the stream loops.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the relay server and the cameras behind it, on 127.0.0.1. Accounts and devices
 * come from stubs/relay.json.
 *
 * Relay, port 9530, one TCP connection a client: the client sends {"EMAIL","PASSWORD"} and gets
 * the discovery answer; {"SESSION","STREAM":1|0} turns the device's stream on or off over the same
 * connection. Each message to the client is a byte 0 and a UTF string (JSON), or a byte 1, a
 * length and a frame laid out as wsc.FramesHeader reads it.
 *
 * A device with a LANHTTPPORT is an HTTP camera: it answers a GET on that port with an FLV
 * stream (H.264 video, Speex audio), and streams nothing over the relay.
 */
public class RelayServer implements Closeable {
	public static final int PORT = 9530;
	private static final int FRAME_MS = 100, SOUNDS_PER_FRAME = FRAME_MS / 20;

	private final JSONArray accounts;
	private final List<ServerSocket> listeners = new ArrayList<>();
	private final List<Socket> clients = new ArrayList<>();
	/** Device serial number to the relay clients that discovered it. */
	private final Map<String, List<Socket>> online = new HashMap<>();
	private volatile boolean closed;

	public RelayServer(File data) throws IOException, JSONException {
		accounts = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
				.getJSONArray("accounts");
		listen(PORT, this::serveRelay);
		for (int i = 0; i < accounts.length(); i++) {
			String httpPort = accounts.getJSONObject(i).getJSONObject("DEVICE").getString("LANHTTPPORT");
			if (!httpPort.isEmpty()) {
				listen(Integer.parseInt(httpPort), this::serveHttpCamera);
			}
		}
	}

	public static RelayServer start() throws IOException, JSONException {
		return new RelayServer(new File("stubs/relay.json"));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Relay server on 127.0.0.1:" + PORT);
	}

	interface Service {
		void serve(Socket client) throws IOException, JSONException;
	}

	private void listen(int port, Service service) throws IOException {
		ServerSocket listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress("127.0.0.1", port));
		listeners.add(listener);
		new Thread(() -> {
			while (!closed) {
				try {
					Socket client = listener.accept();
					synchronized (clients) {
						clients.add(client);
					}
					new Thread(() -> {
						try {
							service.serve(client);
						} catch (IOException | JSONException e) {
							// the client went away
						} finally {
							forget(client);
						}
					}).start();
				} catch (IOException e) {
					break;
				}
			}
		}).start();
	}

	private void forget(Socket client) {
		try {
			client.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			clients.remove(client);
		}
		synchronized (online) {
			online.values().forEach(list -> list.remove(client));
		}
	}

	private void serveRelay(Socket client) throws IOException, JSONException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		Thread stream = null;
		while (true) {
			JSONObject request = new JSONObject(in.readUTF());
			if (request.has("EMAIL")) {
				String answer = discover(client, request.getString("EMAIL"), request.getString("PASSWORD"));
				synchronized (out) {
					out.writeByte(0);
					out.writeUTF(answer);
					out.flush();
				}
			} else if (request.has("STREAM")) {
				if (stream != null) {
					stream.interrupt();
					stream = null;
				}
				if (request.getInt("STREAM") == 1 && deviceOf(request.getString("SESSION")) != null) {
					stream = new Thread(() -> streamP2p(out));
					stream.start();
				}
			}
		}
	}

	private String discover(Socket client, String email, String password) throws JSONException {
		JSONObject answer = new JSONObject();
		JSONObject account = null;
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("EMAIL").equalsIgnoreCase(email)) {
				account = accounts.getJSONObject(i);
			}
		}
		if (account == null) {
			return answer.put("RESPONSE", "unknown account").toString();
		}
		if (!account.getString("PASSWORD").equals(password)) {
			return answer.put("RESPONSE", "wrong password").toString();
		}
		JSONObject device = new JSONObject(account.getJSONObject("DEVICE").toString());
		int count;
		synchronized (online) {
			online.values().forEach(list -> list.remove(client));
			List<Socket> watchers = online.computeIfAbsent(device.getString("DEVICESN"), sn -> new ArrayList<>());
			watchers.add(client);
			count = watchers.size();
		}
		device.put("ONLINES", String.valueOf(count));
		return answer.put("RESPONSE", "success")
				.put("NATADDRESS", client.getInetAddress().getHostAddress())
				.put("DEVICE", new JSONArray().put(device)).toString();
	}

	private JSONObject deviceOf(String session) throws JSONException {
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject device = accounts.getJSONObject(i).getJSONObject("DEVICE");
			if (device.getString("SESSION").equals(session) && device.getString("LANHTTPPORT").isEmpty()) {
				return device;
			}
		}
		return null;
	}

	/** Frames over the relay connection: 16-byte header, then the payload. */
	private void streamP2p(DataOutputStream out) {
		Camera camera = new Camera();
		try {
			for (long time = 0; !Thread.currentThread().isInterrupted() && !closed; time += FRAME_MS) {
				byte[] picture = camera.nextPicture();
				sendFrame(out, time, camera.isKeyFrame() ? 0x80 : 0, 3, picture);
				ByteArrayOutputStream sounds = new ByteArrayOutputStream();
				for (int i = 0; i < SOUNDS_PER_FRAME; i++) {
					sounds.write(camera.nextSound());
				}
				sendFrame(out, time, 0, 8, sounds.toByteArray());
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException | InterruptedException e) {
			// stream stopped or client gone
		}
	}

	private static void sendFrame(DataOutputStream out, long time, int flags, int payload, byte[] data) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(16 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(0, (int) time).putInt(4, data.length).put(8, (byte) flags).put(9, (byte) payload);
		frame.position(16);
		frame.put(data);
		synchronized (out) {
			out.writeByte(1);
			out.writeInt(frame.capacity());
			out.write(frame.array());
			out.flush();
		}
	}

	/** Answers the stream request with an FLV stream of the camera's pictures and sound. */
	private void serveHttpCamera(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		StringBuilder request = new StringBuilder();
		while (request.indexOf("\n\n") < 0 && request.indexOf("\r\n\r\n") < 0) {
			int c = in.read();
			if (c < 0) {
				return;
			}
			request.append((char) c);
		}
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		out.write("HTTP/1.0 200 OK\r\nContent-Type: video/x-flv\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[] { 'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0 });
		Camera camera = new Camera();
		try {
			for (int time = 0; !closed; time += FRAME_MS) {
				byte[][] nals = nalUnits(camera.nextPicture());
				ByteArrayOutputStream video = new ByteArrayOutputStream();
				DataOutputStream videoOut = new DataOutputStream(video);
				videoOut.write(new byte[] { (byte) (camera.isKeyFrame() ? 0x17 : 0x27), 1, 0, 0, 0 });
				for (int i = 0; i < nals.length; i++) {
					int type = nals[i][0] & 0x1f;
					if (type == 7 && time == 0) {
						// AVC configuration record: SPS, then the PPS that follows it.
						byte[] sps = nals[i], pps = nals[i + 1];
						ByteArrayOutputStream config = new ByteArrayOutputStream();
						DataOutputStream configOut = new DataOutputStream(config);
						configOut.write(new byte[] { 0x17, 0, 0, 0, 0, 1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1 });
						configOut.writeShort(sps.length);
						configOut.write(sps);
						configOut.writeByte(1);
						configOut.writeShort(pps.length);
						configOut.write(pps);
						writeTag(out, 9, time, config.toByteArray());
					} else if (type != 7 && type != 8) {
						videoOut.writeInt(nals[i].length);
						videoOut.write(nals[i]);
					}
				}
				writeTag(out, 9, time, video.toByteArray());
				for (int i = 0; i < SOUNDS_PER_FRAME; i++) {
					byte[] sound = camera.nextSound();
					byte[] audio = new byte[1 + sound.length];
					audio[0] = (byte) 0xb2; // Speex, 16-bit, mono
					System.arraycopy(sound, 0, audio, 1, sound.length);
					writeTag(out, 8, time + 20 * i, audio);
				}
				out.flush();
				Thread.sleep(FRAME_MS);
			}
		} catch (InterruptedException e) {
		}
	}

	private static void writeTag(DataOutputStream out, int type, int time, byte[] data) throws IOException {
		out.writeInt(type << 24 | data.length);
		out.writeInt(time << 8 | time >>> 24);
		out.write(new byte[3]);
		out.write(data);
		out.writeInt(11 + data.length);
	}

	/** Splits an Annex-B access unit into its NAL units, without start codes. */
	private static byte[][] nalUnits(byte[] unit) {
		List<byte[]> nals = new ArrayList<>();
		int start = -1;
		for (int i = 0; i + 2 < unit.length; i++) {
			if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 1) {
				if (start >= 0) {
					nals.add(Arrays.copyOfRange(unit, start, unit[i - 1] == 0 ? i - 1 : i));
				}
				start = i + 3;
				i += 2;
			}
		}
		nals.add(Arrays.copyOfRange(unit, start, unit.length));
		return nals.toArray(new byte[0][]);
	}

	@Override
	public void close() throws IOException {
		closed = true;
		for (ServerSocket listener : listeners) {
			listener.close();
		}
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}
}
