/*
 * Java side of the native wscProtocol library, which the static block loads on first use of the
 * class. wscProtocol_Initialize returns a long, and the other native methods take a long thiz. The
 * public On methods pass discovery, message and stream events to the ICallback given to the
 * constructor.
 */
package wsc;

public class Protocol {

	static {
       // If the library cannot be loaded, class initialization fails and Protocol cannot be used.
       System.loadLibrary("wscProtocol");
    }

	private ICallback mICallback = null;
	
    public Protocol(ICallback event) {
		this.mICallback = event;
	}
	
	public int OnDiscovery(int method, String deviceInfomation) {
		System.out.println("  Protocol::OnDiscovery, 1");
		// With a null callback the event is dropped.
		if (mICallback != null) {
			mICallback.onDiscoverDev(method, deviceInfomation);
		}
		// Returns 0 whether or not the event was delivered; OnMessageCallback and OnStreamCallback
		// return 0 the same way.
		return 0;
	}

	public int OnMessageCallback(String deviceId, String message) {
		if (mICallback != null) {
			mICallback.onMessageFromDev(deviceId, message);
		}
		return 0;
	}

	public int OnStreamCallback (String deviceId, int flag, int sSession, byte[] buffer, int bufferSize) {
		if (mICallback != null) {
			mICallback.onStreamFromDev(deviceId, flag, sSession, buffer, bufferSize);
		}
		return 0;
	}

    public native long wscProtocol_Initialize();
    
    public native void wscProtocol_Deinitialize(long thiz);
    
    public native void wscProtocol_InsertSession(long thiz, String deviceId, String location, String user);
    
    public native void wscProtocol_RemoveSession(long thiz, String deviceId);
    
    public native void wscProtocol_SendSessionStream(long thiz, String deviceId, String content, int flag, int sSession,
    		                                                byte[] buffer, int bufferSize);
    
    public native void wscProtocol_SendSessionMessage(long thiz, String deviceId, String content, int sSession);
    
    public native void wscProtocol_RequestSessionStream(long thiz, String deviceId, String content, int flag, int sSession, int option);
    
    public native void wscProtocol_SetDiscovery(long thiz, String address, String deviceId, String hostname);
    
    public native void wscProtocol_LanDiscovery(long thiz, int method);	
}
