/*
 * Declares the native card operations; the static block loads "uca-ril" when the class is
 * initialized.
 */
package com.weldano.smartcardio;

public class SmartCardIO {

	static {
		System.loadLibrary("uca-ril");
	}
	
	public native int transmit(byte[] cmd, byte[] response);
	public native int connect();
	public native int disconnect();
	public native int getATR(byte[] atr);
	public native int getChannel();
}
