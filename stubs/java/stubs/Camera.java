package stubs;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.xiph.speex.SpeexEncoder;

/**
 * Stand-in for a camera: draws a test picture whose middle band moves, encodes it to H.264 with
 * jcodec, and encodes a 440 Hz tone to 38-byte Speex frames (narrowband, quality 8) with JSpeex.
 */
public class Camera {
	public static final int WIDTH = 320, HEIGHT = 240;
	/** Colours of the four quadrants: top left, top right, bottom left, bottom right. */
	public static final int[][] QUADRANTS = { { 220, 30, 30 }, { 30, 200, 60 }, { 40, 60, 220 }, { 240, 240, 240 } };
	private static final int BAND_TOP = 112, BAND_BOTTOM = 128;
	private static final int[] BAR = { 0, 0, 0 }, BAND = { 128, 128, 128 };

	private final H264Encoder video = H264Encoder.createH264Encoder();
	private final SpeexEncoder audio = new SpeexEncoder();
	private final Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
	private final short[] tone = new short[160];
	private int frames, samples;
	private boolean key;

	public Camera() {
		audio.init(0, 8, 8000, 1);
	}

	/** The next picture as one Annex-B access unit; a key frame starts with its SPS and PPS. */
	public byte[] nextPicture() {
		draw(frames++);
		EncodedFrame frame = video.encodeFrame(picture, ByteBuffer.allocate(WIDTH * HEIGHT * 3));
		key = frame.isKeyFrame();
		ByteBuffer data = frame.getData();
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		return bytes;
	}

	public boolean isKeyFrame() {
		return key;
	}

	/** The next 20 ms of the tone as one Speex frame. */
	public byte[] nextSound() {
		for (int i = 0; i < tone.length; i++, samples++) {
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000));
		}
		audio.processData(tone, 0, tone.length);
		byte[] out = new byte[audio.getProcessedDataByteSize()];
		audio.getProcessedData(out, 0);
		return out;
	}

	private void draw(int frame) {
		byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
		int barLeft = frame * 8 % WIDTH;
		for (int row = 0; row < HEIGHT; row++) {
			for (int col = 0; col < WIDTH; col++) {
				int[] rgb;
				if (row >= BAND_TOP && row < BAND_BOTTOM) {
					rgb = col >= barLeft && col < barLeft + 32 ? BAR : BAND;
				} else {
					rgb = QUADRANTS[(row < HEIGHT / 2 ? 0 : 2) + (col < WIDTH / 2 ? 0 : 1)];
				}
				// Full-range BT.601, stored as jcodec's signed samples (value - 128).
				y[row * WIDTH + col] = (byte) (0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2] - 128);
				if (row % 2 == 0 && col % 2 == 0) {
					int c = row / 2 * (WIDTH / 2) + col / 2;
					u[c] = (byte) (-0.1687 * rgb[0] - 0.3313 * rgb[1] + 0.5 * rgb[2]);
					v[c] = (byte) (0.5 * rgb[0] - 0.4187 * rgb[1] - 0.0813 * rgb[2]);
				}
			}
		}
	}
}
