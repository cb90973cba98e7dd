/*
 * Common contract for the clients createDevice builds: probe, sendKey, close.
 */
package app.remote;

public interface RemoteDevice {
    String probe();

    String sendKey(RemoteKey remoteKey);

    void close();
}
