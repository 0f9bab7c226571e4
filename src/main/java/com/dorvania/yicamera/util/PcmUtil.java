/*
 * Gives one shared handle to the native pcmjni library, which the class initializer loads on first
 * use; a failed load is only logged, and genPcmData runs natively.
 */
package com.dorvania.yicamera.util;

import com.syvolin.log.AntsLog;

public class PcmUtil {

	static {
		try {
			AntsLog.d("PcmUtil", "load pcmjni");
			System.loadLibrary("pcmjni");
		}
		catch (Throwable e) {
			AntsLog.E("load libpcmjni error " + e.toString());
		}
	}

	private static class InstanceHolder {
		private static PcmUtil instance = new PcmUtil();
	}

	public static PcmUtil getInstance() {
		return InstanceHolder.instance;
	}
	
	private PcmUtil() {
	}
	
	/**
	 * Repeats the load; a second load of the same library from the same class loader is ignored.
	 */
	public void loadNativeLibrary()
	{
		try {
			System.loadLibrary("pcmjni");
		}
		catch (Throwable e) {
			AntsLog.E("load libpcmjni error " + e.toString());
		}
	}

	public native void genPcmData(String filePathPcm, String filePathMP4, int volumeGain, PcmCallback callback);

	public interface PcmCallback {

	}
}
