package bluz.protocol;

/** Sends and receives the 01 FE frames of an Actions device. */
public interface BluzTransport {
    void start();

    void sendCommand(int key, int arg1, int arg2, byte[] payload);

    void sendRaw(byte[] rawData);

    void setListener(Protocol.CommandListener listener);

    void setPaused(boolean paused);
}
