package com.weldano.smartcard;

interface ISmartcard {
	int connect();
	int disconnect();
	int getATR(out byte[] atr);
	int transmit(in byte[] command, out byte[] response);
	int getChannel();
}
