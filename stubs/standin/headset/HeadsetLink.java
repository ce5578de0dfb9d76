// Stand-in part shared by the stand-in headsets (devices these machines lack): the RFCOMM streams
// they answer on, read byte by byte until the link is stopped.
package standin.headset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class HeadsetLink implements Runnable {
    private final InputStream in;
    protected final OutputStream out;
    protected volatile boolean running = true;

    HeadsetLink(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void stop() {
        running = false;
    }

    /** Reads one byte; a pipe whose writing thread has ended is waited on, as a socket would be. */
    protected int read() throws IOException {
        while (running) {
            try {
                int b = in.read();
                if (b < 0) throw new IOException("closed");
                return b;
            } catch (IOException e) {
                if (!String.valueOf(e.getMessage()).contains("dead") && !String.valueOf(e.getMessage()).contains("broken")) throw e;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
        throw new IOException("stopped");
    }
}
