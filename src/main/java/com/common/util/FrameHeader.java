/*
 * Holds the fields of one 16-byte frame header as parseHeader reads them: four single bytes, a
 * little-endian timestamp in bytes 4 to 7 and a payload size in bytes 8 to 11; bytes 12 to 15 are
 * not read. CommTcp keeps one instance and treats a payloadSize of 0, which reset sets, as no
 * header parsed yet.
 */
package com.common.util;

class FrameHeader {

	byte headerByte0;
	byte mediaType;
	byte headerByte2;
	byte headerByte3;
	long timestamp;
	int payloadSize;

	long previousTimestamp;
	final DecodeAV owner;
	

	FrameHeader(DecodeAV owner) {
		this.owner = owner;
		headerByte0 = 0;
		mediaType = 0;
		headerByte2 = 0;
		headerByte3 = 0;

		timestamp = 0;
		payloadSize = 0;

		previousTimestamp = 0;
	}

	int readInt(byte []bytes, int off) {
		return (bytes[off] & 0xff) | ((bytes[off + 1] & 0xff) << 8)
				| ((bytes[off + 2] & 0xff) << 16)
				| ((bytes[off + 3] & 0xff) << 24);
	}

	public void reset() {
		headerByte0 = 0;
		mediaType = 0;
		headerByte2 = 0;
		headerByte3 = 0;

		timestamp = 0;
		payloadSize = 0;

		previousTimestamp = 0;
	}

	public boolean parseHeader(byte[] headerBytes, int off) {

		boolean bResult = false;

		// Arrays shorter than 16 bytes return false and leave every field unchanged.
		if ( headerBytes.length >= 16) {
			headerByte0 = headerBytes[0];
			mediaType = headerBytes[1];
			headerByte2 = headerBytes[2];
			headerByte3 = headerBytes[3];
			timestamp = readInt(headerBytes, 4);
			payloadSize = readInt(headerBytes, 8);

			bResult = true;
		}
		return bResult;

	}
}
