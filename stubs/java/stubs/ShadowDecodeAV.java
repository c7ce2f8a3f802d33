package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xiph.speex.SpeexDecoder;

import com.common.util.DecodeAV;

/**
 * Replacement for the DecodeH264, SpeexEncDec and FLVSplitter native libraries (DecodeAV's
 * natives) under Robolectric. H.264 is decoded with jcodec into RGB_565, Speex with JSpeex into
 * 16 kHz PCM, and the splitter fetches a camera's FLV stream over HTTP and sends its frames to
 * CommTcp's local port. flv_InitSplitter and flv_DeInitSplitter keep the default: they return 0
 * and do nothing.
 */
@Implements(DecodeAV.class)
public class ShadowDecodeAV {
	private static final int MAX_PIXELS = 640 * 480;

	private H264Decoder h264;
	private final byte[][] planes = new byte[3][MAX_PIXELS];
	private SpeexDecoder speex;
	private Socket camera, local;

	@Implementation
	protected int IniH264Dec() {
		h264 = new H264Decoder();
		return 0;
	}

	@Implementation
	protected int UniniH264Dec() {
		h264 = null;
		return 0;
	}

	/**
	 * Decodes one access unit; frameInfo[0] is 1 when a picture came out, [2] and [3] its width
	 * and height. Returns the bytes used, or -1.
	 */
	@Implementation
	protected int H264Dec(byte[] enc, int encSize, int[] frameInfo, byte[] rgb565) {
		frameInfo[0] = 0;
		if (h264 == null) {
			return -1;
		}
		Picture picture;
		try {
			// jcodec edits its input in place, so it gets a copy.
			picture = h264.decodeFrame(ByteBuffer.wrap(Arrays.copyOf(enc, encSize)), planes);
		} catch (RuntimeException e) {
			return -1;
		}
		if (picture != null && picture.getWidth() * picture.getHeight() <= MAX_PIXELS) {
			toRgb565(picture, rgb565);
			frameInfo[0] = 1;
			frameInfo[2] = picture.getWidth();
			frameInfo[3] = picture.getHeight();
		}
		return encSize;
	}

	/** Full-range YUV 4:2:0 to RGB_565 in little-endian order. */
	private static void toRgb565(Picture picture, byte[] out) {
		int width = picture.getWidth(), height = picture.getHeight();
		byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int luma = y[row * width + col] + 128;
				int c = row / 2 * (width / 2) + col / 2;
				int cb = u[c], cr = v[c];
				int r = clamp(luma + 1.402 * cr), g = clamp(luma - 0.344136 * cb - 0.714136 * cr),
						b = clamp(luma + 1.772 * cb);
				int pixel = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
				int at = 2 * (row * width + col);
				out[at] = (byte) pixel;
				out[at + 1] = (byte) (pixel >> 8);
			}
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	@Implementation
	protected int my_speex_init(int encFormat, int nSamplingRate) {
		speex = new SpeexDecoder();
		speex.init(0, nSamplingRate, 1, false);
		return 0;
	}

	/** Decodes one Speex frame into 320 samples of 16 kHz PCM; returns 0, or -1 when it can't. */
	@Implementation
	protected int my_speex_decode(byte[] enc, int encSize, short[] dec) {
		if (speex == null) {
			return -1;
		}
		try {
			System.arraycopy(decode(speex, enc, 0, encSize), 0, dec, 0, 320);
			return 0;
		} catch (StreamCorruptedException e) {
			return -1;
		}
	}

	@Implementation
	protected void my_speex_destroy() {
		speex = null;
	}

	/** One narrowband frame (160 samples at 8 kHz), doubled in rate for the 16 kHz AudioTrack. */
	private static short[] decode(SpeexDecoder decoder, byte[] frame, int offset, int length)
			throws StreamCorruptedException {
		decoder.processData(frame, offset, length);
		short[] narrow = new short[decoder.getProcessedDataByteSize() / 2];
		decoder.getProcessedData(narrow, 0);
		short[] wide = new short[2 * narrow.length];
		for (int i = 0; i < narrow.length; i++) {
			wide[2 * i] = narrow[i];
			wide[2 * i + 1] = (short) ((narrow[i] + narrow[Math.min(i + 1, narrow.length - 1)]) / 2);
		}
		return wide;
	}

	/**
	 * Connects to the camera at serverHost:port, sends requestLine, then sends the FLV stream's
	 * frames to 127.0.0.1:localPort. Returns 0, or -1 when the camera can't be reached.
	 */
	@Implementation
	protected int flv_StartSplitterWithAudioDec(int localPort, String serverHost, int port, String requestLine,
			int beAudioDecoded, int nEncFormat) {
		try {
			camera = new Socket();
			camera.connect(new InetSocketAddress(serverHost, port), 2000);
			camera.getOutputStream().write(requestLine.getBytes(StandardCharsets.US_ASCII));
			DataInputStream in = new DataInputStream(camera.getInputStream());
			// The answer's header lines, up to the empty one.
			for (StringBuilder line = new StringBuilder("-"); line.length() > 0;) {
				line.setLength(0);
				for (int c; (c = in.readUnsignedByte()) != '\n';) {
					if (c != '\r') {
						line.append((char) c);
					}
				}
			}
			local = new Socket("127.0.0.1", localPort);
			OutputStream out = local.getOutputStream();
			new Thread(() -> split(in, out, beAudioDecoded == 1, nEncFormat)).start();
			return 0;
		} catch (IOException e) {
			flv_StopSplitter();
			return -1;
		}
	}

	@Implementation
	protected void flv_StopSplitter() {
		for (Socket socket : new Socket[] { camera, local }) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
		camera = local = null;
	}

	/** Reads FLV tags: video as Annex-B access units, audio as PCM or as it came. */
	private static void split(DataInputStream in, OutputStream out, boolean decodeAudio, int sampleRate) {
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(0, sampleRate, 1, false);
		byte[] parameterSets = new byte[0];
		try {
			in.readInt(); // "FLV" and the version
			in.readUnsignedByte(); // flags
			in.skipBytes(in.readInt() - 9 + 4); // rest of the header, first previous-tag size
			while (true) {
				int typeAndSize = in.readInt();
				int time = in.readInt();
				time = time >>> 8 | (time & 0xff) << 24;
				in.skipBytes(3);
				byte[] tag = new byte[typeAndSize & 0xffffff];
				in.readFully(tag);
				in.skipBytes(4);
				int type = typeAndSize >>> 24;
				if (type == 9 && tag[1] == 0) {
					parameterSets = parameterSets(tag);
				} else if (type == 9 && tag[1] == 1) {
					byte[] unit = (tag[0] & 0xf0) == 0x10 ? parameterSets : new byte[0];
					for (int at = 5; at + 4 <= tag.length;) {
						int size = ByteBuffer.wrap(tag, at, 4).getInt();
						unit = withStartCode(unit, tag, at + 4, size);
						at += 4 + size;
					}
					send(out, 1, time, unit);
				} else if (type == 8) {
					byte[] audio = Arrays.copyOfRange(tag, 1, tag.length);
					if (decodeAudio && (tag[0] & 0xf0) == 0xb0) {
						short[] samples = decode(decoder, audio, 0, audio.length);
						ByteBuffer pcm = ByteBuffer.allocate(2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
						pcm.asShortBuffer().put(samples);
						audio = pcm.array();
					}
					send(out, 2, time, audio);
				}
			}
		} catch (IOException e) {
			// stream ended or stopped
		}
	}

	/** SPS and PPS of an AVC configuration record, each behind a start code. */
	private static byte[] parameterSets(byte[] tag) {
		byte[] sets = new byte[0];
		int at = 10;
		for (int group = 0; group < 2; group++) {
			int count = group == 0 ? tag[at++] & 0x1f : tag[at++] & 0xff;
			for (int i = 0; i < count; i++) {
				int size = (tag[at] & 0xff) << 8 | tag[at + 1] & 0xff;
				sets = withStartCode(sets, tag, at + 2, size);
				at += 2 + size;
			}
		}
		return sets;
	}

	private static byte[] withStartCode(byte[] unit, byte[] from, int offset, int size) {
		byte[] longer = Arrays.copyOf(unit, unit.length + 4 + size);
		longer[unit.length + 3] = 1;
		System.arraycopy(from, offset, longer, unit.length + 4, size);
		return longer;
	}

	/** One frame behind CommTcp's 16-byte header: byte 1 the media type, then time and size. */
	private static void send(OutputStream out, int mediaType, int time, byte[] payload) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put(1, (byte) mediaType).putInt(4, time).putInt(8, payload.length);
		frame.position(16);
		frame.put(payload);
		out.write(frame.array());
		out.flush();
	}
}
