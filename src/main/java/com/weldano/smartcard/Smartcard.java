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
		SmartCardIO smartcardio = new SmartCardIO();
		int nRet = smartcardio.connect();
		return nRet;
	}
	
	public int transmit(byte[] command, byte[] response) {
		SmartCardIO smartcardio = new SmartCardIO();
		int nRet = smartcardio.transmit(command, response);
		return nRet;
	}

	public int disconnect() {
		SmartCardIO smartcardio = new SmartCardIO();
		int nRet = smartcardio.disconnect();
		return nRet;
	}
	
	public int getATR(byte[] atr) {
		SmartCardIO smartcardio = new SmartCardIO();
		int nRet = smartcardio.getATR(atr);
		return nRet;
	}
	
	public int getChannel() {
		SmartCardIO smartcardio = new SmartCardIO();
		int nRet = smartcardio.getChannel();
		return nRet;
	}
	
}
