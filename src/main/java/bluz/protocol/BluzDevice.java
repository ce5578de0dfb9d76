/*
 * Reads framed commands from an IBluzIO stream on a background thread and hands each one to a
 * CommandListener. Commands are sent either as a single packet or as a chunked PendingRequest that
 * is resent on a timer until it is acknowledged. The poll thread waits for the bytes 0x01 0xFE,
 * reads a 16-byte header and then the payload that header announces. Frames whose key has high
 * byte 0x52 acknowledge the pending chunk and do not reach the listener. Writes and retries run on
 * one scheduler thread, while pendingData, currentRequest and retryCount are used from both
 * threads. Nothing is read until start() is called, and an error caught while reading or writing
 * clears running for good.
 */
package bluz.protocol;

import app.firmware.OtaPacketEncoder;
import app.firmware.ByteUtils.LittleEndian;
import com.actions.ibluz.factory.IBluzIO;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BluzDevice implements BluzTransport {
	
	Protocol.CommandListener listener = null;
	IBluzIO io = null;
	private boolean running = true;
	private boolean debugMode = false;
	private PendingRequest currentRequest = null;
	/**
	 * Bytes of the frame last built from currentRequest; when the next acknowledgement arrives,
	 * its length is credited to the request.
	 */
	private byte pendingData[];
	private boolean paused = false;
	private int retryCount = 0;
	private volatile ScheduledFuture<?> retryFuture = null;
	
	/**
	 * Resends pendingData and rearms itself 500 ms later while retryCount is below 3, so a chunk
	 * goes out once plus at most three resends before onRetry is called.
	 */
	private final Runnable retryTask = new Runnable() {
		@Override
		public synchronized void run() {
			
			if (retryCount >= 3) {							
				onRetry();
				return;
			}
			try {
				// This is the same monitor that run and completeRequest hold, so a reset and
				// cancel there never lands between this rearm and the count increment.
				synchronized (retryTask) {
					scheduleRetry();	
				}
				retryCount++;
			} catch (Exception e) {
				onRetry();	
			}
		}
	};

	private Thread pollThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (running) {
				try {
					// Returns false on any byte outside the 0x01 0xFE prefix, so the loop
					// resynchronises one byte at a time.
					if (!readHeader()) {
						continue;
					}
					// read variables
					short key = io.readShort();
					
					if (!validateKey(key)) {
						String msg = "pollThread run: not valid key " + key;
						continue;
					}
					
					byte [] varBuf = new byte[4];
					byte [] payload = new byte[] {};
					io.read(varBuf, 0, 2);
					int length =  LittleEndian.readShort(varBuf, 0);
					io.read(varBuf, 0, 4);

					int arg1 = LittleEndian.readInt(varBuf, 0);
					
					io.read(varBuf, 0, 4);
					int arg2 = LittleEndian.readInt(varBuf, 0);
					
					if (isDataKey(key)) {
						completeRequest();
						continue;
					}
					
					if (key != 0x5100 && key != 0x4100) {
						String msg = "key:" + key;
						msg = "length:" + length; 
						String msg2 = "arg1:" + arg1;
						String msg3 = "arg2:" + arg2;
					}
					
					// the length field includes the 16-byte header
					length = length - 16;
					
					// Example: a length of 48 leaves 32 payload bytes, while a length of 16 leaves
					// none and the listener gets the empty array.
					if ((short) length > 0) {
						payload = new byte[(short) length];
						readPayload(payload);
					}
					
					if (listener != null) {
						listener.onCommand(key, arg1, arg2, payload);
					}
					
				} catch (Exception e) {
					handleError(e);
				}
			}
		}

	});
	private ScheduledThreadPoolExecutor scheduler;

	public BluzDevice(IBluzIO io) {
		this(io, false);
	}

	
	public BluzDevice(IBluzIO io, boolean debugMode) {
		this.io = io;
		this.debugMode  = debugMode;
		
		this.scheduler = new ScheduledThreadPoolExecutor(1);
		queueFrame(true, null);
	}
	
	private void sendByte(byte byteData) {
		int a = byteData; 
		a = a & 0xFF;
		byte data[] = new byte[] {  (byte) a };
		sendFrame(data);
	}
	
	/**
	 * Nothing in this class sets running back to true, so after an error the poll loop stops and
	 * sendCommand and sendRaw return at once.
	 */
	private void handleError(Exception e) {
		e.printStackTrace();
		this.running = false;
	}

	/**
	 * Low byte first: 0x4105 becomes {0x05, 0x41}.
	 */
	private void sendShort(short shortData) {
		int a = shortData; 
		int b = shortData; 
		a = a & 0xFF;
		b = b >> 8;
		b = b & 0xFF;
		byte data[] = new byte[] {  (byte) a, (byte) b };
		sendFrame(data);
	}
	
	private void queueFrame(boolean prolog, byte[] messageData) {
	}
	
	/**
	 * Outside debug mode, only keys whose high byte is 0x41 or 0x52 pass: 0x4105 passes and 0x5100
	 * does not.
	 */
	private boolean validateKey(int k) {
		if (debugMode) {
			return true;
		}
		sendShort((short) k);
		int masked = k & 0xFF00;
		
		switch (masked) {
		case 0x4100:
		case 0x5200:
			return true;			
		}
		String msg = "key:"+k;
		return false;
	}

	private void sendFrame(byte[] messageData) {
		queueFrame(false, messageData);		
	}
	
	private boolean readHeader() {
		try {
			int a;
			boolean ok = false;
			a = io.read();
			sendByte((byte) a);
			if (a == 0x01) {
				ok =  true;
			}
			if (!ok) {
				return false;
			}
			a = io.read();
			sendByte((byte) a);
			ok   = a == 0xfe;
			if (!ok) {				
				return false;
			}
			// Two further bytes are consumed and dropped; the key that the caller reads comes
			// after them.
			short key = io.readShort();
			sendShort(key);			
		} catch (Exception e) {
			handleError(e);
			return false;
		}
		return true;
	}
	
	private boolean isDataKey(int key) {
		int masked = key & 0xFF00;		
		switch (masked) {
		case 0x5200:				
			return true;				
		}
		return false;
	}
	
	private void onRetry() {

	}
	
	private void readPayload(byte[] payload) throws IOException, InterruptedException {
		int i = 0;
		while (i < payload.length) {			
			int b = io.read();
			payload[i] = (byte) b;
		    i++;
		}
		sendFrame(payload);				
		}
	
	/**
	 * Cancels the retry first, then credits the last chunk. While the request is incomplete, it
	 * builds and sends the next one and arms the retry. Once the request is complete, both fields
	 * are cleared.
	 */
	private void completeRequest() {
		synchronized (retryTask) {						
			retryCount = 0;
			if (retryFuture != null) {
				retryFuture.cancel(false);
			}
		}
		// pendingData is null on the call from sendCommand, so a new request is not credited for a
		// frame it never sent.
		if (currentRequest != null && pendingData != null) {
			currentRequest.recordAck(pendingData.length);
		}
		if (currentRequest != null && !currentRequest.isComplete()) {
			// Builds the frame at the new offset; scheduleRetry then sends it and arms the 500 ms
			// resend.
			pendingData = currentRequest.toBytes();
		    scheduleRetry();
		} else {
			pendingData = null;
			currentRequest = null;						
		}
	}
	
	private void sendAsync(final byte[] payload) {
		scheduler.execute(new Runnable() {
			
			@Override
			public void run() {
				try {

					io.flush();
					io.write(payload);
					io.flush();
				} catch (Exception e) {
					handleError(e);
					e.printStackTrace();
				}
			}
		});
	}
	
	private void scheduleRetry() {
		flushPending();	
		retryFuture = scheduler.schedule(retryTask,  500,  TimeUnit.MILLISECONDS);
	}
	
	private void flushPending() {
		if (pendingData != null) {
			sendAsync(pendingData);
		}		
	}
	
	public void start() {
		pollThread.start();
	}

	public void sendCommand(int key, int arg1, int arg2, byte[] payload) {
		if (!running) {
			return;
		}
		try {
			if (key != 0x5100 && key != 0x4100) {
				String msg = "send key:" + key;				
			}
			// A payload of 600 bytes or more, or any command while paused, goes through
			// PendingRequest with acknowledgement and retry; anything else is written once.
			if (paused || (payload != null && payload.length >= 600)) {
				currentRequest = new PendingRequest(key, arg1, arg2, payload);
				pendingData = null;
				completeRequest();
			} else {		    
			  sendAsync(OtaPacketEncoder.buildPacket(key, arg1, arg2, payload));
			}
		} catch (Exception e) {
			handleError(e);
		}
	}

	public void setListener(Protocol.CommandListener listener) {
		this.listener  = listener;
	}
	  
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public void sendRaw(byte[] rawData) {
		if (!running) {
			return;
		}
		try {
			sendAsync(rawData);
		} catch (Exception e) {
			handleError(e);
		}		
	}

	
}
