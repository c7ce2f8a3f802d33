package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import wsc.Protocol;

/**
 * Replacement for the wscProtocol native library (wsc.Protocol's natives) under Robolectric. It
 * talks to the relay server (see RelayServer) over TCP: discovery goes to the first SERVER entry,
 * its answer comes back through OnDiscovery, and frames of a requested stream through
 * OnStreamCallback. With no answer in time, OnDiscovery gets {"RESPONSE":"timeout"}.
 */
@Implements(Protocol.class)
public class ShadowProtocol {
	private static final int ANSWER_MS = 5000;
	private static long handles;

	@RealObject
	private Protocol protocol;
	private Socket socket;
	private DataOutputStream out;

	@Implementation
	protected long wscProtocol_Initialize() {
		synchronized (ShadowProtocol.class) {
			return ++handles;
		}
	}

	@Implementation
	protected void wscProtocol_Deinitialize(long thiz) {
		disconnect();
	}

	@Implementation
	protected void wscProtocol_SetDiscovery(long thiz, String user, String password, String servers) {
		disconnect();
		new Thread(() -> discover(user, password, servers)).start();
	}

	@Implementation
	protected void wscProtocol_RequestSessionStream(long thiz, String session, String content, int flag, int sSession,
			int option) {
		try {
			send(new JSONObject().put("SESSION", session).put("STREAM", option));
		} catch (JSONException | IOException e) {
			// no connection: nothing to stream
		}
	}

	private void discover(String user, String password, String servers) {
		String answer = "{\"RESPONSE\":\"timeout\"}";
		DataInputStream in = null;
		Socket connection = new Socket();
		try {
			String server = new JSONObject(servers).getJSONArray("SERVER").getString(0);
			int colon = server.lastIndexOf(':');
			connection.connect(new InetSocketAddress(server.substring(0, colon),
					Integer.parseInt(server.substring(colon + 1))), ANSWER_MS);
			connection.setSoTimeout(ANSWER_MS);
			synchronized (this) {
				socket = connection;
				out = new DataOutputStream(connection.getOutputStream());
			}
			send(new JSONObject().put("EMAIL", user).put("PASSWORD", password));
			in = new DataInputStream(connection.getInputStream());
			if (in.readByte() == 0) {
				answer = in.readUTF();
			}
			connection.setSoTimeout(0);
		} catch (IOException | JSONException | RuntimeException e) {
			synchronized (this) {
				if (socket == connection) {
					disconnect();
				}
			}
			in = null;
		}
		protocol.OnDiscovery(0, answer);
		try {
			while (in != null) {
				if (in.readByte() == 0) {
					protocol.OnDiscovery(0, in.readUTF());
				} else {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					protocol.OnStreamCallback("", 0, 0, frame, frame.length);
				}
			}
		} catch (IOException e) {
			// disconnected
		}
	}

	private synchronized void send(JSONObject message) throws IOException {
		if (out == null) {
			throw new IOException("not connected");
		}
		out.writeUTF(message.toString());
		out.flush();
	}

	private synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
	}
}
