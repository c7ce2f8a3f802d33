/*
 * Tests parsing and stream rules with no screens involved: how DeviceInfo.parse picks host, port
 * and stream path, how FramesHeader reads a header, how UdpP2PManager sorts frames into DecodeAV's
 * static video and audio queues, discovery answers, the decode delay and DecodeAV's local server.
 * Tests that use the queues clear them first, since static queues keep their contents between
 * tests.
 */
package com.talrarel.babymonitoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;

import com.common.util.DecodeAV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wsc.FramesHeader;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final String[] KEYS = { "ACTIVE", "ALIVE", "SESSION", "DEVICESN", "LANADDRESS", "LANHTTPPORT",
			"NATADDRESS", "NATHTTPPORT", "DIRECTHTTP", "SIGNALSERVER", "STREAMSERVER", "NICKNAME", "ONLINES" };

	/** Parses a discovery answer for one alive device with the given fields. */
	private static DeviceInfo parse(String rootNat, String... fields) throws Exception {
		JSONObject device = new JSONObject();
		for (String key : KEYS) {
			device.put(key, "");
		}
		device.put("ALIVE", "1").put("SESSION", "summerinfant").put("DEVICESN", "SN1").put("LANADDRESS", "192.0.2.5")
				.put("LANHTTPPORT", "8001").put("NATADDRESS", "198.51.100.7").put("NATHTTPPORT", "9001");
		for (int i = 0; i < fields.length; i += 2) {
			device.put(fields[i], fields[i + 1]);
		}
		DeviceInfo info = new DeviceInfo();
		// The root NATADDRESS is compared with the device's NAT address to choose between LAN and
		// NAT.
		info.parse(new JSONObject().put("RESPONSE", "success").put("NATADDRESS", rootNat)
				.put("DEVICE", new JSONArray().put(device)).toString());
		return info;
	}

	@Test
	public void parseTakesTheLanAddressBehindTheClientsNat() throws Exception {
		// The same NAT address picks the LAN address and port; a different one picks the device's
		// NAT address and port.
		DeviceInfo lan = parse("198.51.100.7", "DIRECTHTTP", "1");
		assertEquals("192.0.2.5:8001", lan.serverHost + ":" + lan.serverPort);
		assertTrue(lan.isHttpStream);
		assertTrue(lan.streamPath, lan.streamPath.startsWith("/cgi-bin/stream.cgi?Audio=1&stream=SubStream&"));
		// The path ends with a blank line, as an HTTP request header does.
		assertTrue(lan.streamPath.endsWith("\r\n\r\n"));

		DeviceInfo nat = parse("203.0.113.1", "DIRECTHTTP", "1");
		assertEquals("198.51.100.7:9001", nat.serverHost + ":" + nat.serverPort);
	}

	@Test
	public void parseGoesThroughTheStreamServerWithoutDirectHttp() throws Exception {
		DeviceInfo relayed = parse("203.0.113.1", "STREAMSERVER", "relay.example:8080", "SIGNALSERVER", "sig");
		// Without DIRECTHTTP the stream server's host is used with port 80; the 8080 in its value
		// is not kept.
		assertEquals("relay.example:80", relayed.serverHost + ":" + relayed.serverPort);
		assertTrue(relayed.streamPath, relayed.streamPath.contains("&device=SN1&server=sig&client=12345678&"));

		DeviceInfo noPort = parse("203.0.113.1", "STREAMSERVER", "relay.example");
		// A stream server value without a port leaves the NAT host and no stream path.
		assertEquals("198.51.100.7", noPort.serverHost);
		assertEquals("", noPort.streamPath);
	}

	@Test
	public void parseMarksOtherSessionsAndReadsOnlineCounts() throws Exception {
		// A session other than summerinfant is not an HTTP stream; ONLINES is read as a number,
		// and text that is not one gives 0.
		DeviceInfo p2p = parse("198.51.100.7", "SESSION", "p2p", "ONLINES", "4");
		assertFalse(p2p.isHttpStream);
		assertEquals("", p2p.streamPath);
		assertEquals(4, p2p.onlineCount);
		assertEquals(0, parse("198.51.100.7", "ONLINES", "abc").onlineCount);

		// An offline device gets no host or path even with DIRECTHTTP set.
		DeviceInfo offline = parse("198.51.100.7", "ALIVE", "0", "DIRECTHTTP", "1");
		assertEquals("", offline.serverHost);
		assertEquals("", offline.streamPath);

		DeviceInfo broken = new DeviceInfo();
		broken.parse("{\"RESPONSE\":");
		// Cut-off JSON leaves the defaults: an empty response and alive "0".
		assertEquals("", broken.response);
		assertEquals("0", broken.alive);
	}

	@Test
	public void framesHeaderReadsFlagFormatAndPayload() {
		byte[] data = { 0x10, 0x27, 0, 0, 0x26, 0, 0, 0, (byte) 0x85, 8 };
		FramesHeader header = new FramesHeader(data);
		// Bytes 0 to 3 are little-endian, 0x2710 = 10000; bytes 4 to 7 give 0x26 = 38.
		assertEquals(10000, header.timestamp);
		assertEquals(38, header.length);
		// Byte 8, 0x85, carries the I-frame flag in its top bit and format 5 in its low bits; byte
		// 9 is the payload type.
		assertEquals(1, header.iFrame);
		assertEquals(5, header.videoFormat);
		assertEquals(8, header.payload);
		assertEquals(-1, header.parseFrameHead(null));
	}

	/**
	 * Builds a FramesHeader.LEN header followed by size body bytes, with declared length, flags
	 * and payload type set in the header; the tests pass 36 for a 20-byte body, so LEN is 16.
	 */
	private static byte[] frame(int flags, int payload, int declared, int size) {
		byte[] frame = new byte[FramesHeader.LEN + size];
		frame[4] = (byte) declared;
		frame[8] = (byte) flags;
		frame[9] = (byte) payload;
		for (int i = FramesHeader.LEN; i < frame.length; i++) {
			frame[i] = (byte) i;
		}
		return frame;
	}

	@Test
	public void streamKeepsVideoFromTheFirstIFrameAndSplitsAudio() {
		DecodeAV.videoQueue.clear();
		DecodeAV.audioQueue.clear();
		UdpP2PManager manager = new UdpP2PManager();
		manager.onStreamFromDev("", 0, 0, frame(0, 3, 20, 20), 36);
		assertTrue("P frames before the first I frame are dropped", DecodeAV.videoQueue.isEmpty());
		manager.onStreamFromDev("", 0, 0, frame(0x80, 3, 40, 20), 36);
		assertTrue("a length past the buffer is dropped", DecodeAV.videoQueue.isEmpty());
		byte[] iFrame = frame(0x80, 3, 20, 20);
		manager.onStreamFromDev("", 0, 0, iFrame, 36);
		manager.onStreamFromDev("", 0, 0, frame(0, 3, 20, 20), 36);
		assertEquals(2, DecodeAV.videoQueue.getCount());
		// Only the body, bytes 16 to 36, is queued.
		assertArrayEquals(java.util.Arrays.copyOfRange(iFrame, 16, 36), DecodeAV.videoQueue.pop());

		// Payload type 8 is audio: an 80-byte body yields two 38-byte frames, 76 bytes, and the
		// last 4 are not queued.
		manager.onStreamFromDev("", 0, 0, frame(0, 8, 80, 80), 96);
		assertEquals("two whole 38-byte frames", 2, DecodeAV.audioQueue.getCount());
		assertEquals(38, DecodeAV.audioQueue.pop().length);
		manager.onStreamFromDev("", 0, 0, frame(0, 5, 38, 38), 54);
		// After one pop a single audio frame remains, so the payload 5 frame added none.
		assertEquals(1, DecodeAV.audioQueue.getCount());
	}

	@Test
	public void discoveryListsADeviceOnceAndNeedsAConnectionForOtherAnswers() throws Exception {
		UdpP2PManager manager = new UdpP2PManager();
		// A failed answer arriving while connection is still null must pass without failing.
		manager.onDiscoverDev(0, "{\"RESPONSE\":\"wrong password\"}");
		manager.connection = new Connection(null, 80);
		String answer = "{\"RESPONSE\":\"success\",\"DEVICE\":[{\"DEVICESN\":\"SN1\"}]}";
		manager.onDiscoverDev(0, answer);
		DeviceInfo first = manager.connection.response;
		manager.onDiscoverDev(0, answer);
		assertSame("the device answering again is not listed again", first, manager.connection.response);
	}

	@Test
	public void playbackSpeedFollowsTheQueueLength() {
		H264DecodeThread thread = new H264DecodeThread(null);
		// Longer queues get shorter delays: 4 frames give 3000, 8 give 1000, 14 give 600 and 20
		// give 0.
		assertEquals(600, thread.computeDelay(14));
		assertEquals(1000, thread.computeDelay(8));
		assertEquals(3000, thread.computeDelay(4));
		assertEquals(0, thread.computeDelay(20));
	}

	@Test
	public void localServerReassemblesFramesSentInPieces() throws Exception {
		DecodeAV.videoQueue.clear();
		DecodeAV.audioQueue.clear();
		ActMain.log("the app loads ActMain on its main thread before any frame arrives");
		DecodeAV decoder = new DecodeAV();
		decoder.startServer(51999);
		Thread.sleep(1500); // the splitter connects once the camera has answered
		// Each array is a 16-byte header followed by its body; the asserts below expect the bodies
		// and the video timestamp 7 back.
		byte[] video = { 0, 1, 0, 0, 7, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 11, 12, 13 };
		byte[] audio = { 0, 2, 0, 0, 8, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 21, 22 };
		try (Socket socket = new Socket("127.0.0.1", 51999)) {
			OutputStream out = socket.getOutputStream();
			byte[] both = new byte[video.length + audio.length];
			System.arraycopy(video, 0, both, 0, video.length);
			System.arraycopy(audio, 0, both, video.length, audio.length);
			// Sends the 37 bytes five at a time, the last piece being 2, so headers and bodies
			// straddle writes and the server must join them.
			for (int at = 0; at < both.length; at += 5) {
				out.write(both, at, Math.min(5, both.length - at));
				out.flush();
				Thread.sleep(20);
			}
			// Waits up to 100 times 20 ms for the audio frame, which is sent after the video.
			for (int i = 0; i < 100 && DecodeAV.audioQueue.isEmpty(); i++) {
				Thread.sleep(20);
			}
		}
		decoder.stop();
		decoder.closeServer();
		assertArrayEquals(new byte[] { 11, 12, 13 }, DecodeAV.videoQueue.pop());
		assertEquals(Long.valueOf(7), DecodeAV.videoQueue.popTimestamp());
		assertArrayEquals(new byte[] { 21, 22 }, DecodeAV.audioQueue.pop());
		// A second pop is null, so the pieces made exactly one video frame.
		assertNull(DecodeAV.videoQueue.pop());
	}
}
