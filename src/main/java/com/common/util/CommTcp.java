/*
 * Runs a TCP server on its own thread that accepts one local client and splits the client's byte
 * stream into frames, each a 16-byte header followed by a payload. Video payloads and audio
 * payloads go onto DecodeAV's static queues. startListening binds the loopback port, sets a
 * one-second accept timeout and starts the thread. run accepts a client, reads into readBuffer,
 * appends to frameBuffer and takes complete frames off its front. stopListening sets
 * stopRequested, waits about a second for threadExited, then closes both sockets. The thread also
 * ends when the owner's stopped flag is set. header keeps the parsed header between reads.
 */
package com.common.util;

import com.talrarel.babymonitoring.ActMain;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

class CommTcp implements Runnable {

	protected ServerSocket serverSocket;
	Socket clientSocket;	
	byte[] readBuffer;
	byte[] frameBuffer; // cache of frame	
	FrameHeader header;
	/**
	 * Set by stopListening and read by the reader thread; volatile so the thread sees the change
	 * without locking.
	 */
	volatile boolean stopRequested;
	/**
	 * Cleared when listening starts and set as run's last step, so stopListening can tell the
	 * thread has finished.
	 */
	volatile boolean threadExited;
	final DecodeAV owner;
	
	int startListening( int port ) {
		
		try {
			serverSocket = new ServerSocket();

			SocketAddress endpoint = new InetSocketAddress("127.0.0.1", port);
			serverSocket.bind(endpoint);

			serverSocket.setSoTimeout(1000);


			// Both flags are reset before the thread starts, so it does not see the true values
			// the constructor set.
			stopRequested = false;
			threadExited = false;
			
			Thread thread = new Thread(this);
			thread.start();

		} catch (SocketException e) {
			// -1 tells the caller that binding failed and no reader thread was started.
			System.out.println("CommTcp: SocketException,=" + e.getMessage());
			return -1;
		} catch (IOException e) {
			System.out.println("CommTcp: IOException,2=" + e.getMessage());
			return -1;
		}
		
		// 0 means the socket is bound and the reader thread is running.
		return 0;
	}
	
	void stopListening(){
		
		stopRequested = true;		
		
		// Polls in 40 ms steps; 25 steps bound the wait, after which the sockets are closed even
		// if the thread has not exited.
		int nCount = 0;
		while( !this.threadExited  ){					
			
			try {
				Thread.sleep( 40 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			nCount++;
			if( nCount >= 25 ){//wait at most one second
				break;
			}
		}
		
		// Closing the sockets makes a pending accept or read throw, so the thread ends through its
		// IOException handler.
		if( serverSocket != null ){
			try {
				serverSocket.close();
			} catch ( IOException  ex ) {
				ex.printStackTrace();
			}  			 
		}
		if( clientSocket != null ){
			try {
				clientSocket.close();
			} catch ( IOException  ex ) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Both flags start true, so calling stopListening before startListening skips the wait loop.
	 */
	CommTcp(DecodeAV owner) {
		this.owner = owner;
		stopRequested = true;
		threadExited = true;
		
		serverSocket = null;
		clientSocket = null;
		// Each read takes at most 8 KB.
		readBuffer = new byte[8 * 1024];
		// This buffer bounds one frame: payloadSize may be at most 102400 - 16 = 102384 bytes.
		frameBuffer = new byte[100 * 1024];
		header = new FrameHeader(owner);
	}

	public void run() {
		
		try {

			// each accept waits at most a second, so a stop request is seen while no client came
			while (true) {
				try {
					clientSocket = serverSocket.accept();
					break;
				} catch (SocketTimeoutException e) {
					// On timeout after a stop, the exception is rethrown and ends the thread
					// through the SocketTimeoutException handler; otherwise accept is retried.
					if (stopRequested || owner.stopped) {
						throw e;
					}
				}
			}

			// Count of valid bytes held at the start of frameBuffer.
			int dataCachedLen = 0;
			do {
				
				if( owner.stopped ){
					break;
				}
				
				// The read length is capped by the free space left in frameBuffer, so the copy
				// below cannot overrun it.
				int readLen = clientSocket.getInputStream().read(readBuffer, 0,
						Math.min(readBuffer.length, frameBuffer.length - dataCachedLen));

				if (readLen > 0) {
					// append to frameCache

					System.arraycopy(readBuffer, 0, frameBuffer, dataCachedLen,
							readLen);
					dataCachedLen += readLen;

					while (true) {

						// Fewer than 16 bytes cannot hold a header, so wait for more data.
						if ( dataCachedLen < 16 ) {
							break;
						}

						// A payloadSize of 0 means no header has been parsed for the frame at
						// offset 0, so it is parsed here.
						if (header.payloadSize == 0) {
							header.parseHeader(frameBuffer, 0);
						}						
						
						// A negative size or one above 102384 can never fit, so the connection
						// ends through the IndexOutOfBoundsException handler; for example 200000
						// triggers this.
						if (header.payloadSize < 0
								|| header.payloadSize > frameBuffer.length - 16) {
							throw new IndexOutOfBoundsException("payload size "
									+ header.payloadSize);
						}
						
						// For example, with payloadSize 1000 the frame is complete once 1016 bytes
						// are cached.
						if (dataCachedLen < header.payloadSize + 16) {
							// not finished
							break;

						} else {

							// mediaType 1 goes to videoQueue and 2 to audioQueue; frames of any
							// other type are consumed and dropped.
							if (header.mediaType == 1) {
								// a full frame received  
							
								byte[] frameVideo = new byte[header.payloadSize];
								// The payload is copied out because the shift below overwrites
								// frameBuffer.
								System.arraycopy(frameBuffer, 16, frameVideo, 0,
										frameVideo.length);
								// Only video frames record a timestamp, kept in videoQueue's
								// separate timestamp list.
								DecodeAV.videoQueue.addTimestamp( header.timestamp );
								
								// push returns the new frame count, or 0 when the queue is
								// disabled, so 1 means the queue was empty before this frame.
								owner.videoResult = DecodeAV.videoQueue.push(frameVideo);
								if( owner.videoResult == 1 ){
									ActMain.log("comm DecodeAV, Video arrived");
								}else if( owner.videoResult > 0 ){
									
								}
								
							} else if (header.mediaType == 2) {

								byte[] frameAudio = new byte[header.payloadSize];
								System.arraycopy(frameBuffer, 16, frameAudio, 0,
										frameAudio.length);
								owner.audioResult = DecodeAV.audioQueue.push(frameAudio);
								if( owner.audioResult == 1 ){
									ActMain.log("comm DecodeAV, Audio arrived");
								}else if( owner.audioResult > 0 ){
									
								}
								
								
								// audio stream

							}

							// handle remaining data in buffer,
							// shift to zero-offset location
							int frameLen = header.payloadSize + 16;
							// Removes the consumed frame and moves leftover bytes to offset 0; for
							// example 3000 cached bytes with frameLen 1016 leave 1984 bytes copied
							// down.
							dataCachedLen -= frameLen;
							System.arraycopy(frameBuffer, frameLen,
									frameBuffer, 0, dataCachedLen);

							// The next header is parsed at once if fully present; otherwise reset
							// sets payloadSize to 0, so the check above parses it once 16 bytes
							// arrive.
							if ( dataCachedLen >= 16) {
								header.parseHeader(frameBuffer, 0);
							} else {
								header.reset();							
							}
						}

						// A stop request ends frame splitting even when complete frames are still
						// cached.
						if (stopRequested  ) {
							break;
						}

					}// while(true)

				} else if( readLen < 0 ){
					//disconnected
					break;
				}

				// Checked after each read, so a stop takes effect once the pending read returns.
				if( stopRequested || owner.stopped  ){
					break;
				}								

			} while( true );

		} catch (SocketTimeoutException e) {
			// Reached when accept times out after a stop request.
			System.out.println("CommTcp: SocketTimeoutException,="
					+ e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			System.out.println("CommTcp: IndexOutOfBoundsException,="
					+ e.getMessage());
		} catch (IOException e) {
			System.out.println("CommTcp: IOException,1=" + e.getMessage());
		}

		// The client socket is closed after the loop ends or one of the caught exceptions ends it;
		// stopListening may close it again.
		if (clientSocket != null) {
			try {
				clientSocket.close();

			} catch (IOException e) {
				System.out.println("CommTcp: IOException,2=" + e.getMessage());
			}
			 
		}

		// Set last, so stopListening stops waiting only after the client socket is closed.
		threadExited = true;
		System.out.println("===CommTcp: thread is exit");
	}

}
