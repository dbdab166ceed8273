/*
 * Thin wrapper that forwards each card operation to a new SmartCardIO and returns its native int
 * result unchanged; connect, transmit and disconnect share no Java-side state.
 */
package com.weldano.smartcard;

import com.weldano.smartcardio.SmartCardIO;

public final class Smartcard {

	private static final String logTag = "Smartcard"; 
	
	private Smartcard() {
		
	}
	
	public static Smartcard create() {
		return new Smartcard();
	}
	
	public int connect() {
		// A fresh SmartCardIO per call works because it has no fields, so any state shared across
		// calls must be kept by the native library.
		SmartCardIO smartcardio = new SmartCardIO();
		return smartcardio.connect();
	}
	
	public int transmit(byte[] command, byte[] response) {
		SmartCardIO smartcardio = new SmartCardIO();
		return smartcardio.transmit(command, response);
	}

	public int disconnect() {
		SmartCardIO smartcardio = new SmartCardIO();
		return smartcardio.disconnect();
	}
	
	public int getATR(byte[] atr) {
		SmartCardIO smartcardio = new SmartCardIO();
		return smartcardio.getATR(atr);
	}
	
	public int getChannel() {
		SmartCardIO smartcardio = new SmartCardIO();
		return smartcardio.getChannel();
	}
	
}
