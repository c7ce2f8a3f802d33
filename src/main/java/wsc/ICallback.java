/*
 * Receives the discovery, message and stream events that Protocol's On methods pass on.
 */
package wsc;

public interface ICallback {
	void onDiscoverDev(int method, String deviceInfomation);
	void onMessageFromDev(String deviceId, String message);
	void onStreamFromDev(String deviceId, int flag, int sSession, byte[] buffer, int bufferSize);
}
