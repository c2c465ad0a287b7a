/*
 * Exposes a native messaging library to Java through static native methods. The library is loaded
 * once, when the class initialises, before any of these methods can run.
 */
package am.core.jni;

public class IMProtocol {

	/** Name of the library file */
	private static final String LIBRARY_NAME = "imsdk";
	static {
		System.loadLibrary(LIBRARY_NAME);
	}
	
	/* ======== Native interface section ======== */
	public native static int InitIMSDK(String server, int port);
	public native static int SendIMSDK(byte[] data, int from, int length);
	public native static int RecvIMSDK(byte[] tempBuffer, int tempBufferLen, int flag);
	public native static int GetSdkVersion();
	public native static int Close();
	
	public native static String GetErrorMessage();
}
