/*
 * Pulls H.264 frames and their timestamps from the shared DecodeAV video queue, decodes each
 * through ActMain's decoder into its frame buffer, and copies the pixels into the video view for
 * rendering. A frame is only peeked until it is due; after decoding, the frame and its timestamp
 * are popped together, keeping the two queues paired by order. The loop ends when ActMain is
 * stopping or stopThread sets stopped, and finished is set afterwards.
 */
package com.talrarel.babymonitoring;

import android.graphics.Bitmap;

import com.common.util.DecodeAV;
import com.common.util.FrameQueue;

import java.nio.ByteBuffer;

/**
 * Plays queued video paced by the frame timestamps. It speeds up when more than speedUpThreshold
 * frames wait and slows down below speedDownThreshold.
 */
class H264DecodeThread extends Thread {
	final ActMain main;
	private final int speedUpThreshold;
	private final int speedDownThreshold;
	boolean stopped;
	boolean finished;
	FrameQueue queue;
	long lastPts;
	
	H264DecodeThread(final ActMain main) {
		super();
		this.main = main;
		
		this.speedUpThreshold = 10;
		this.speedDownThreshold = 6;
		this.stopped = false;
		this.finished = false;
		
		this.queue = null;
		this.lastPts = 0;
	}
	
	// playback speed factor (per mille) from the number of queued frames
	int computeDelay(int frameQueueSize) {
		// Thresholds 10 and 6 give this mapping: 14 queued frames give 1000 - 4 * 100 = 600, so
		// gaps shrink to 60%; 3 queued give 1000 + 3 * 1000 = 4000, four times the gap; 6 to 10
		// queued keep 1000.
		int delay = 1000;
		
		if(frameQueueSize > speedUpThreshold) {
			delay = 1000 - (frameQueueSize - speedUpThreshold) * 100;
		}else if(frameQueueSize < speedDownThreshold) {
			delay = 1000 + (speedDownThreshold - frameQueueSize) * 1000;
		}
		
		// At 20 queued frames the value reaches 0, and above that it would go negative, so due
		// frames then decode back to back.
		if(delay <= 0) delay = 0;
		
		return delay;
	}
	
	/**
	 * Sets the flag the run loop checks, then blocks the caller until run returns.
	 */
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
			System.out.println(" ThreadH264Dec, stopThread()");
		} catch (NullPointerException e) {
			;
		}
	}

	@Override
	public void run() {
		int nBytesUsed = 0;
		long realStart = System.currentTimeMillis();
		long pts = 0;
		long previousPts = -1;
		byte [] data = null;
		Long pts2 = null;
		int bytes = 0;
		long realTimeBase = 0;
		long realDiff = 0;
		long deltaDiff = 0;
		 
		this.queue = DecodeAV.videoQueue;
		this.queue.getLowWatermark();
		this.queue.getHighWatermark();
		
		while (!this.main.stopping && !this.stopped) {
				// peek leaves the frame in the queue, so it can wait for its due time over later
				// passes.
				data = this.queue.peek();
				if (data != null) {
					this.main.setInteracted(true);
					bytes = data.length;
				}
				pts2 = this.queue.peekTimestamp();
				if(pts2 != null) {
					pts = pts2.longValue();
				}

				if (data != null && pts2 != null) {
					// elapsed real time against the scaled distance of the timestamps
					realTimeBase = System.currentTimeMillis() - realStart;
					// A previousPts of -1 marks the first frame, whose gap is 0 so it is due at
					// once; timestamps 40 apart with 14 frames queued give 40 * 600 / 1000 = 24
					// ms.
					deltaDiff = (pts - (previousPts == -1 ? pts : previousPts))
							* computeDelay(this.queue.getCount()) / 1000;

					if(realTimeBase < 0) {
						realTimeBase = -realTimeBase;
					}
					
					if(deltaDiff < 0) {
						deltaDiff = -deltaDiff;
					}
					
					realDiff = realTimeBase - deltaDiff;
					if(realDiff < 0) {
						realDiff = -realDiff;
					}
					
					// decode when the frame is due, far behind, or nearly due
					if(realTimeBase >= deltaDiff || realTimeBase > 360 || realDiff < 5) {
						// After a stall over 360 ms the clock restarts from now; otherwise
						// realStart moves forward by exactly deltaDiff, so the next wait is
						// measured from when this frame was due.
						if(realTimeBase > 360) {
							realStart = System.currentTimeMillis();
						}else {
							realStart = System.currentTimeMillis() - realTimeBase + deltaDiff;
						}
						
						// The decoder may consume only part of the data per call; leftover bytes
						// are shifted to the front and fed again until none remain or it returns a
						// negative count.
						while (bytes > 0) {
							nBytesUsed = this.main.decoder.H264Dec(data, bytes, this.main.frameInfo, this.main.frameBuffer);

							if (nBytesUsed < 0) {
								bytes = 0;
								break;
							}
							
							if (this.main.stopping || this.stopped) {
								break;
							}
							
							// frameInfo[0] above 0 gates any output from this call; frameInfo[2]
							// and [3] become the frame width and height.
							if (this.main.frameInfo[0] > 0) {
								if (this.main.frameInfo[2] > 0 ){									
									// Only a change in frameInfo[2] or [3] rebuilds the buffer view
									// and the RGB_565 bitmap, at 2 bytes per pixel; 640 x 480 gives
									// 614400 bytes.
									if(this.main.frameInfo[2] != this.main.frameWidth
											|| this.main.frameInfo[3] != this.main.frameHeight) {
										this.main.frameWidth = this.main.frameInfo[2];
										this.main.frameHeight = this.main.frameInfo[3];
										this.main.frameBufferSize = this.main.frameWidth * this.main.frameHeight
												* 2;
										this.main.videoView.pixelByteBuffer = ByteBuffer
												.wrap(this.main.frameBuffer, 0,
														this.main.frameBufferSize);
										this.main.videoView.frameBitmap = null;
										this.main.videoView.frameBitmap = Bitmap.createBitmap(
												this.main.frameWidth, this.main.frameHeight,
												Bitmap.Config.RGB_565);										
									}
								}
								
								
								// Copies frameBufferSize bytes, which keeps its previous value
								// when frameInfo[2] is 0.
								System.arraycopy(this.main.frameBuffer, 0,
										this.main.videoView.pixelBuffer, 0, this.main.frameBufferSize);

								this.main.videoView.writeOffset = this.main.frameBufferSize;

								this.main.videoView.render();
								
								// Only the first frame shown after running is set sends
								// MSG_UPDATE_UI_OUTTIME and calls startTask(10000).
								if(this.main.running) {
									this.main.msgHandler.sendEmptyMessageDelayed(MainUiHandler.MSG_UPDATE_UI_OUTTIME, 0L);
									this.main.startTask(10000);
									this.main.running = false;
								}
							}
							bytes = bytes - nBytesUsed;
							if (bytes > 0) {
								System.arraycopy(data, nBytesUsed, data, 0,
										bytes);
							} else {
								bytes = 0;
							}
						}
						// Frame and timestamp leave together, so the next peek pairs them again.
						this.queue.pop();
						this.queue.popTimestamp();
						previousPts = pts;
						continue;
					}
				}
				if (this.main.stopping || this.stopped) {
					break;
				}
				
				try {
					// Waits 5 ms before polling again when nothing was decoded on this pass.
					sleep(5L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
		}
		
		finished = true;
		System.out.println("===H264 decode thread exit");
	}

}
