/*
 * Owns the local TCP receiver and the static video and audio frame queues that the receiver fills,
 * and declares native decoder entry points from libraries loaded when the class initializes.
 * startServer creates the CommTcp only if none exists, then starts it listening and returns its 0
 * or -1. stop and resume flip the stopped flag that the receiver thread checks. closeServer stops
 * the receiver and drops it, so the next startServer builds a new one.
 */
package com.common.util;

public class DecodeAV {

	static {
		System.loadLibrary("SpeexEncDec");
		System.loadLibrary("FLVSplitter");
		System.loadLibrary("DecodeH264");
	}

	/**
	 * Static, so all DecodeAV instances share one video queue of capacity 15 and one audio queue
	 * of capacity 10.
	 */
	public static FrameQueue videoQueue = new FrameQueue(15);
	public static FrameQueue audioQueue = new FrameQueue(10);

	private final byte[] headerBuffer = { 0x00, 0x00, 0x00, 0x01 };
	int videoResult = 0;
	int audioResult = 0;
	
	 boolean stopped = false;

	public CommTcp tcpServer = null;
	
	public DecodeAV() {

	}
 
	public int startServer( int port ){
		
		if( tcpServer == null ){
			tcpServer = new CommTcp(this);
		}
		return tcpServer.startListening( port );
	}
	
	public void stop() {
		this.stopped = true;
	}

	public void resume() {
		this.stopped = false;
	}

	public void closeServer() {
		if (tcpServer != null) {
			tcpServer.stopListening();
			tcpServer = null;
		}
	}

	public native int IniH264Dec();
	public native void flv_DeInitSplitter();

	public native int flv_InitSplitter();

	public native int flv_StartSplitterWithAudioDec(int dataType,
			String inputFile, int posInit, String outputFile,
			int beAudioDecoded, int nEncFormat);

	public native void flv_StopSplitter();

	public native int H264Dec(byte[] enc, int enc_size, int[] dec_w, byte[] dec_u);

	public native int UniniH264Dec();

	public native int my_speex_init(int encFormat, int nSamplingRate);

	public native int my_speex_decode(byte[] enc, int enc_size, short[] dec);

	public native void my_speex_destroy();
}
