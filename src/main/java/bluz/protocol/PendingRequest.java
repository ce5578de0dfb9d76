/*
 * Holds one command whose payload goes out as frames of at most 600 payload bytes each, behind a
 * 16-byte header and padded to a multiple of four bytes. toBytes builds the frame at the current
 * offset, and recordAck advances that offset by the acknowledged frame length minus the header.
 */
package bluz.protocol;

import app.firmware.ByteUtils.LittleEndian;

public class PendingRequest {
	
	private int key;
	private int arg1;
	private int arg2;
	private byte[] payload;
	private int  sentBytes;
	private int chunkCount;
	
	public PendingRequest(int key, int arg1, int arg2, byte [] payload) {
		this.key = key;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.payload = payload;
		this.sentBytes = 0;
		this.chunkCount = 0;
	}
	
	public void recordAck(int length) {
		this.sentBytes += (length - 0x10);
		this.chunkCount++;
	}
	
	public byte [] toBytes() {
		int length =  0x10;	
		byte marker = 0;
		int fragLen = 0;
		
		if (this.payload != null) {
			// payload is sent in fragments of at most 600 bytes; the marker tells first, middle or last
			if (this.sentBytes + 600 >= this.payload.length) {
				// Example with a 1500-byte payload: the frames carry 600 bytes (marker 20), 600
				// (marker 24), then 300 (marker 28); a 301-byte tail would give 317, padded to
				// 320.
				marker = 28;
				fragLen = this.payload.length - sentBytes;
			} else {
				if (sentBytes == 0) {
					marker =  20;
					fragLen = 600;
				}
				else {
					marker = 24;
					fragLen = 600;
				}
			}
			length += fragLen;
			int remainder = length  & 0x3;
			if (remainder != 0) {
				length = length + (4 - remainder);
			}
		}
		byte [] ans = new byte[length];
		ans[0] = 0x1;
		ans[1] = (byte) 0xfe;
		ans[2] = marker;
		ans[3] = (byte) (chunkCount & 0xF);
		// The key is stored high byte first and the length low byte first; after the first frame,
		// the two argument slots carry chunkCount and 0.
		ans[4] = (byte) ((key >> 8) & 0xFF);
		ans[5] = (byte) (key & 0xFF);
		ans[6] = (byte) (length & 0xFF);
		ans[7] = (byte) ((length >> 8) & 0xFF);
		LittleEndian.writeInt(ans, 8, sentBytes == 0 ? arg1: this.chunkCount);
		LittleEndian.writeInt(ans, 12,  sentBytes == 0 ? arg2: 0);
		if (this.payload != null) {
			System.arraycopy(this.payload, sentBytes, ans, 0x10, fragLen);
		}
		return ans;
	}
	
	/**
	 * A request without payload is complete once its one frame is acked.
	 */
	public boolean isComplete() {
		return payload == null ? chunkCount > 0 : sentBytes >= payload.length;
	}

}
