/*
 * Decodes a frame header from bytes. Offset 0 holds a little-endian timestamp and offset 4 the
 * length. Byte 8 holds the I-frame flag and the video format, and byte 9 the payload.
 */
package wsc;

import com.common.util.Base64Codec;

public class FramesHeader {

    public static int LEN = 16;
    public long timestamp = 0;
    public int length = 0;
    public byte iFrame = 0; // 0: P frame; 1: I frame
    public short videoFormat;
    public short payload;
    
    
    public FramesHeader() {
    }
    
    public FramesHeader(byte[] data) {
    	parseFrameHead(data);
    }
    
    public int parseFrameHead(byte[] data) {
        int rc = 0;

        // Null input returns -1 and leaves every field unchanged.
        if (data == null) {
        	rc = -1;
        }
        else
        {
	         timestamp = Base64Codec.readLittleEndianInt(data, 0);
	         length    = Base64Codec.readLittleEndianInt(data, 4);
	         // The top bit of byte 8 is the I-frame flag and the low seven bits are the format;
	         // for example, 0x85 gives iFrame 1 and videoFormat 5.
	         iFrame    = (byte)((data[8] & 0x80) >> 7);
	         videoFormat  = (short)(data[8] & 0x7F);
	         payload   = (short)(data[9] & 0xFF);
        }

        return rc;        
    }
    
}
