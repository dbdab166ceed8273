/*
 * Binder implementation of ISmartcard: each remote call is logged, then passed to a single
 * Smartcard created in the constructor, and its int result is returned as is. SmartcardService
 * holds one instance per client process id, so each client has its own manager.
 */
package com.weldano.smartcard.SmartcardService;

import android.os.RemoteException;
import android.util.Log;

import com.weldano.smartcard.ISmartcard;
import com.weldano.smartcard.Smartcard;

public class SmartcardManager extends ISmartcard.Stub {

	private static final String logTag = "SmartcardManager";
	private Smartcard smartCard = null;
	
	public SmartcardManager()
	{
		// Created once here, so every call on this manager uses the same wrapper.
		smartCard = Smartcard.create();
	}

	@Override
	public int connect() throws RemoteException {
		Log.d(logTag, "SmartcardManager:connect()");
		return smartCard.connect();
	}

	@Override
	public int disconnect() throws RemoteException {
		Log.d(logTag, "SmartcardManager:disconnect()");
		return smartCard.disconnect();
	}

	@Override
	public int getATR(byte[] atr) throws RemoteException {
		Log.d(logTag, "SmartcardManager:getATR()");
		return smartCard.getATR(atr);
	}

	@Override
	public int transmit(byte[] command, byte[] response) throws RemoteException {
		Log.d(logTag, "SmartcardManager:transmit()");
		return  smartCard.transmit(command, response);
	}

	@Override
	public int getChannel() throws RemoteException {
		Log.d(logTag, "SmartcardManager:getChannel()");
		return smartCard.getChannel();
	}

}
