/*
 * Writes whole byte arrays to an IBluzIO, flushing before and after each one, and ignores every
 * write after the first failure; readBytes fills a buffer one byte at a time.
 */
package bluz.protocol;

import com.actions.ibluz.factory.IBluzIO;

import java.io.IOException;

public class BluzWriter {

	private IBluzIO io = null;

	private boolean writable = true;
	
	public BluzWriter(IBluzIO io) {
		this.io = io;
	}

	private void handleError(Exception e) {
		e.printStackTrace();
		writable = false;
	}

	public void write(byte[] payload) {
		if (!writable) {
			return;
		}

		try {
			io.flush();
			io.write(payload);
			io.flush();
		} catch (Exception e) {
			handleError(e);
		}
	}


	public void readBytes(byte [] buffer, int len) throws IOException, InterruptedException {
		int i = 0;
		while (i < len) {			
			int b = io.read();
			buffer[i] = (byte) b;
			i++;
		}
	}
	
}
