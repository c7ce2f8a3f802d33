/*
 * Plays audio from the shared DecodeAV audio queue through ActMain's AudioTrack until ActMain
 * stops or stopThread is called, then releases the track. HTTP-stream frames are written as
 * received; others are Speex-decoded to 320 samples. When the queue empties it writes blocks of
 * silence and resumes only once the queue is full again.
 */
package com.talrarel.babymonitoring;

import com.common.util.DecodeAV;
import com.common.util.FrameQueue;

import java.util.Arrays;

class SpeexDecodeThread extends Thread {
	final ActMain main;
	FrameQueue queue = null;
	boolean stopped = false;
	boolean finished = false;

	SpeexDecodeThread(final ActMain main) {
		super();
		this.main = main;
	}

	public void stopThread() {
		this.stopped = true;
		try {
			if (this.isAlive()) {
				try {
					this.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println(" ThreadSpxDec, stopThread()");
		} catch (NullPointerException e) {
			;
		}
	}

	@Override
	public void run() {
		byte[] pcm = null;
		// pcm2 receives decoded samples, of which the first 320 are written; pcm is 640 zero bytes
		// used as silence.
		short pcm2[] = new short[640 /* PCM_LEN */];
		int nPcmLen = 640;
		pcm = new byte[nPcmLen];
		Arrays.fill(pcm, (byte) 0x00);

		boolean writeSilence = false;
		int nSpeexDecStatus = -1;

		this.queue = DecodeAV.audioQueue;
		this.main.audioTrack.setStereoVolume(1.0f, 1.0f);
		this.main.audioTrack.play();

		// Starts in silence mode, so playback waits for a full queue first.
		writeSilence = true;
		
		while (!this.main.stopping && !this.stopped) {			
				// queue ran empty: write silence until it is full again
				if (this.queue.isEmpty()) {
					writeSilence = true;
				}
				if (writeSilence) { 
					if(this.queue.isFull()) {
						this.main.setInteracted(true);

						byte[] data = this.queue.pop();
						
						if(data != null) {
							// HTTP-stream frames come decoded and are written as they are. Otherwise a
							// decode status other than 0 drops the frame, and a good one writes 320
							// samples.
							if (this.main.devItem.isHttpStream) {
								this.main.audioTrack.write(data, 0, data.length);
							} else {
								nSpeexDecStatus = this.main.decoder.my_speex_decode(data, data.length, pcm2);

								if (nSpeexDecStatus == 0) {
									this.main.audioTrack.write(pcm2, 0, 320);
								}
							}
						}						

						writeSilence = false;
						
					} else {
						this.main.audioTrack.write(pcm, 0, pcm.length);
					}
				} else {
					
					this.main.setInteracted(true);

					// In normal mode pop runs on every pass, and a null result writes nothing.
					byte[] data = this.queue.pop();
					
					if(data != null) {
						if (this.main.devItem.isHttpStream) {
							this.main.audioTrack.write(data, 0, data.length);
						} else {
							nSpeexDecStatus = this.main.decoder.my_speex_decode(data, data.length, pcm2);

							if (nSpeexDecStatus == 0) {
								this.main.audioTrack.write(pcm2, 0, 320);
							}
						}
					}

				} 				
		}
		// The track is released here, on this thread, once the loop ends.
		this.main.releaseAudioTrack();

		finished = true;
		
		System.out.println("===spx decode thread exit");
	}
}
