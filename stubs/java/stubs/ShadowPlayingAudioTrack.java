package stubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host part: an AudioTrack whose writes take as long as their samples play, as a device's do, and
 * whose 16-bit writes reach ShadowAudioTrack's data listeners like byte writes.
 */
@Implements(AudioTrack.class)
public class ShadowPlayingAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		ByteBuffer bytes = ByteBuffer.allocate(2 * size).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(data, offset, size);
		return native_write_byte(bytes.array(), 0, 2 * size, AudioFormat.ENCODING_PCM_16BIT, blocking) / 2;
	}

	@Implementation
	@Override
	protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
		int written = super.native_write_byte(data, offset, size, format, blocking);
		try {
			Thread.sleep(1000L * size / (2 * track.getSampleRate() * track.getChannelCount()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return written;
	}
}
