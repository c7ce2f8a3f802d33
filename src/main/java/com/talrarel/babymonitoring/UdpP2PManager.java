/*
 * Bridges the wsc Protocol library to the app: it starts a native session, sets the discovery
 * server list and credentials, collects discovered devices, asks the first one to stream, and
 * splits the incoming stream into the shared DecodeAV video and audio queues. sessionHandle,
 * protocol and discoverAddrs are static and so shared by every instance; initialize must run
 * first, since discovery and stream requests do nothing while the handle is 0. Discovery answers
 * also fill the Connection's response, which is how LoginThread learns the login result.
 * deinitialize stops the stream, waits and tears the session down.
 */
package com.talrarel.babymonitoring;

import android.os.Handler;

import com.common.util.DecodeAV;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wsc.FramesHeader;
import wsc.ICallback;
import wsc.Protocol;

public class UdpP2PManager implements ICallback {

	/**
	 * 0 means no native session; initialize sets it and deinitialize resets it.
	 */
	private static long sessionHandle = 0;

	/**
	 * Holds one discovery JSON object per device serial; only index 0 is used for streaming.
	 */
	private ArrayList devices = new ArrayList(5);

	private String user = "";
	private String passwd = "";

	/**
	 * Server list JSON passed with each discovery call; setServerAddr rebuilds it with the
	 * resolved server first.
	 */
	private static String discoverAddrs = "{\"CLIENT\":\"CLIENT_ID\",\"SERVER\":[\"203.0.113.10:9530\",\""; // server list
	private static String addrPrefix = "{\"CLIENT\":\"CLIENT_ID\",\"SERVER\":[\"";

	/**
	 * Video is dropped until the first I-frame arrives, so decoding starts on a frame that needs
	 * no earlier one.
	 */
	private boolean iFrameSeen = false;
	private boolean audioSeen = false;
	Connection connection = null;
	private static Protocol protocol = null;
	boolean stopped = false;

	
	/**
	 * Takes SESSION from the first DEVICE entry; returns null for null input or a missing key,
	 * after printing the JSON error.
	 */
	public static String extractSession(JSONObject responseJson) {
		String session = null;
		if(responseJson != null) {
			try {
				session = responseJson.getJSONArray("DEVICE").getJSONObject(0).getString("SESSION");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return session;
	}

	/**
	 * P2PHandler's no-argument super binds it to the looper of the thread that constructs this
	 * manager.
	 */
	private Handler handler = new P2PHandler(this);

	public UdpP2PManager() {
		if (protocol == null) {
			protocol = new Protocol(this);
		}
	}

	/**
	 * Linear search by DEVICESN; null entries and entries lacking that path are skipped.
	 */
	private boolean containsDevice(String sn) {
		boolean contained = false;
		if (!devices.isEmpty()) {
			for (int idx = 0; idx < devices.size(); idx++) {
				if (devices.get(idx) == null) {
					continue;
				}
				try {
					if (sn.equals(((JSONObject) devices.get(idx)).getJSONArray("DEVICE").getJSONObject(0).getString("DEVICESN"))) {
						contained = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return contained;
	}

	// request stream back from device
	public int requestStream(int bStreamOn) {
		String session = null;
		int result = 0;
		if (sessionHandle == 0|| devices.size() == 0) {
			result = -1;
		} else{
			session = extractSession((JSONObject)devices.get(0));
			 if(session == null) 
				 result = -2;
			 else {
				ActMain.log("8125 UdpP2P, p2p_ReqStream(.), session=" + session + ",control=" + bStreamOn);
			protocol.wscProtocol_RequestSessionStream(sessionHandle, session,
					"{\"STREAMNAME\":\"UDP_P2P_TASK\", \"PO\":\"0\"}", 3, 0, bStreamOn);
			 }
		}

		return result;
	}

	/**
	 * An existing native session is reused, so repeated calls keep one handle; the device list is
	 * emptied and stopped cleared so callbacks are processed again.
	 */
	public long initialize(Connection conn) {
		connection = conn;
		if (protocol == null) {
			protocol = new Protocol(this);
		}
		if (sessionHandle == 0) {
			sessionHandle = protocol.wscProtocol_Initialize();
			ActMain.log("8125 UdpP2P, wscProtocol_Initialize()=" + sessionHandle);
		}
		stopped = false;
		devices.clear();
		return sessionHandle;
	}

	/**
	 * Asks the device to stop streaming and waits 2 s on the calling thread before deinitializing;
	 * protocol is nulled so the next initialize or constructor creates a new one.
	 */
	public void deinitialize() {
		stopped = true;
		if (sessionHandle != 0 && protocol != null) {
			ActMain.log("8125 UdpP2P, p2p_deinit(), 1, p2p_ReqStream(0)");
			requestStream(0);
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// deinit wsc
			ActMain.log("8125 UdpP2P, p2p_deinit(), 2, will wscProtocol_Deinitialize");
			protocol.wscProtocol_Deinitialize(sessionHandle);
			sessionHandle = 0;
			protocol = null;
			ActMain.log("8125 UdpP2P, p2p_deinit(), 3, wscProtocol_Deinitialized");
			

		}
	}

	/**
	 * For a server address X the list becomes the prefix, then X:9530, then three fixed servers on
	 * port 9530, closed by "]}"; null keeps the current list.
	 */
	public void setServerAddr(String strAddr) {
		if (strAddr != null) {
			discoverAddrs = new StringBuffer(addrPrefix).append(strAddr)
					.append(":9530")
					.append("\",\"203.0.113.11:9530\",\"203.0.113.12:9530\",\"203.0.113.10:9530")
					.append("\"]}").toString();
			System.out.println("p2p_setAddr, strDisconverAddr="
					+ discoverAddrs + ", strAddr=" + strAddr);
		}
	}

	/**
	 * Credentials are stored even without a session, so refreshDiscovery can resend them after
	 * initialize.
	 */
	public void setDiscoverDevice(String username, String password) {
		user = username;
		passwd = password;
		if (sessionHandle != 0) {
			ActMain.log("8125 UdpP2P, p2p_SetDiscoverDev(..), wscProtocol_SetDiscoverying...");
			protocol.wscProtocol_SetDiscovery(sessionHandle, user, passwd,
					discoverAddrs);
		}
	}

	public void clearDevices() {
		if (!devices.isEmpty()) {
			devices.clear();
		}
	}

	public void refreshDiscovery() {
		if (sessionHandle != 0) {
			ActMain.log("8125 UdpP2P, p2p_SetDiscoverDev(), wscProtocol_SetDiscoverying...");
			protocol.wscProtocol_SetDiscovery(sessionHandle, user, passwd,
					discoverAddrs);
		}
	}

	@Override
	public void onDiscoverDev(int iSocket, String info) {
		// Ignored after deinitialize. A reply with a device serial not yet listed is listed and
		// triggers a stream request 500 ms later. A reply without one only records its RESPONSE
		// text, which LoginThread polls.
		if (stopped) {
			return;
		}
		JSONObject j = null;
		String sn = null;
		String response = null;

		// add to device queue
		try {
			// A parse failure leaves j, response or sn null; with sn null the else branch runs.
			j = new JSONObject(info);
			response = j.getString("RESPONSE");
			sn = j.getJSONArray("DEVICE").getJSONObject(0)
					.getString("DEVICESN");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sn != null && sn.length() != 0) {
			if(!containsDevice(sn)) {
				// Only the first answer per serial is listed and parsed; repeats from the same
				// device change nothing.
				devices.add(j);
				// The request is posted through the handler, so requestStream runs 500 ms later on
				// the handler's thread rather than inside this callback.
				if (devices.size() >= 1)
					handler.sendEmptyMessageDelayed(P2PHandler.MSG_REQ_STREAM, 500L);

				// parse the discovered device into the connection's response
				if(connection != null) {
					if(info != null && info.length() > 0) {
						if(connection.response != null) {
							connection.response = null;
						}
						// LoginThread reads RESPONSE, the online count and the active and alive
						// flags from this new object.
						connection.response = new DeviceInfo();
						connection.response.parse(info);
						
					}
				}
			}
		}else if (connection != null) {
			// no device in the answer: keep only the response text
			connection.response = new DeviceInfo();
			connection.response.response = response;
		}
	}

	/**
	 * Messages from devices are ignored.
	 */
	@Override
	public void onMessageFromDev(String sn, String data) {
	}

	@Override
	public void onStreamFromDev(String sn, int iSocket, int chIndex,
			byte[] data, int len) {
		FramesHeader pPack;
		
		if (data != null && !stopped) {
			pPack = new FramesHeader(data);
			// The header's length must be positive and fit in the bytes after the header, so the
			// copies below stay within data.
			if (pPack.length > 0 && len >= FramesHeader.LEN
					&& data.length >= FramesHeader.LEN
					&& pPack.length <= data.length - FramesHeader.LEN) {
				if (pPack.payload == 3) { // video
					if (pPack.iFrame == 1 && !iFrameSeen) {
						iFrameSeen = true;
						ActMain.log("8125 UdpP2P, onStreamFromDev(...), "
								+ "video, 1st I frame, pPack.length="
								+ pPack.length);
					}
					if (iFrameSeen) {
						// Each frame gets its own array, with its timestamp queued alongside;
						// H264DecodeThread pairs the two by order.
						byte[] videoData = new byte[pPack.length];
						System.arraycopy(data, FramesHeader.LEN, videoData, 0,
								pPack.length);
						DecodeAV.videoQueue.addTimestamp(pPack.timestamp);
						DecodeAV.videoQueue.push(videoData);
					}
				}
				else if (pPack.payload == 8) { // audio
					if (!audioSeen) {
						audioSeen = true;
						ActMain.log("8125 UdpP2P, onStreamFromDev(...),"
								+ " Audio, 1st packet, "
								+ "pPack.length=" + pPack.length);
					}
					// the audio payload holds frames of 38 bytes each
					int groupNum = pPack.length / 38;
					for (int k = 0; k < groupNum; k++) {
						byte[] frameData = new byte[38];
						System.arraycopy(data, FramesHeader.LEN + k * 38, frameData,
								0, 38);
						DecodeAV.audioQueue.push(frameData);
					}
				}
			}
		}
	}

}
