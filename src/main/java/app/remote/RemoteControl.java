package app.remote;

/**
 * Common interface implemented by every receiver remote.
 */
public interface RemoteControl {
    /**
     * Sends a key press.
     * @param key the key to send
     * @return an error message, or null on success
     */
    String sendKey(RemoteKey key);

    /**
     * Checks that the device answers.
     * @return an error message, or null if the device is reachable
     */
    String fetchStatus();

    /**
     * Releases whatever the remote holds. An implementation that holds nothing may leave it empty.
     */
    void close();
}
