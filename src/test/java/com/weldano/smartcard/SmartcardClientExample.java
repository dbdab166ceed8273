/*
 * Hosts the smartcard service under Robolectric and binds one client under the current process id.
 * It then prints the return value of each card call in session order: connect, ATR, channel, one
 * transmit per APDU taken from the apdu property, and disconnect. Finally it unbinds with the same
 * intent and destroys the service.
 */
package com.weldano.smartcard;

import android.content.Intent;
import android.os.Process;

import com.weldano.smartcard.SmartcardService.SmartcardService;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Hosts SmartcardService and runs one client's card session: -Dapdu="hex hex ...". */
@RunWith(RobolectricTestRunner.class)
public class SmartcardClientExample {

	@Test
	public void run() throws Exception {
		HexFormat hex = HexFormat.of().withUpperCase();
		ServiceController<SmartcardService> controller = Robolectric.buildService(SmartcardService.class).create();
		Intent intent = new Intent("com.weldano.smartcard.SmartcardService.SmartcardManager").putExtra("myPid", Process.myPid());
		ISmartcard card = ISmartcard.Stub.asInterface(controller.get().onBind(intent));

		System.out.println("connect: " + card.connect());
		byte[] atr = new byte[64];
		int length = card.getATR(atr);
		System.out.println("getATR: " + length + (length > 0 ? " ATR " + hex.formatHex(atr, 0, length) : ""));
		System.out.println("getChannel: " + card.getChannel());
		// Splitting a blank property gives one empty string, so the check below skips it and no
		// APDU is sent.
		for (String apdu : System.getProperty("apdu", "").trim().split("\\s+")) {
			if (apdu.isEmpty()) {
				continue;
			}
			// 258 bytes leaves room for 256 response data bytes plus the two status bytes, and
			// only the returned length is printed.
			byte[] response = new byte[258];
			length = card.transmit(hex.parseHex(apdu), response);
			System.out.println("transmit " + apdu + ": " + length
					+ (length > 0 ? " response " + hex.formatHex(response, 0, length) : ""));
		}
		System.out.println("disconnect: " + card.disconnect());
		// The card is looked up by the myPid extra, so unbinding needs the same intent that was
		// used to bind.
		controller.get().onUnbind(intent);
		controller.destroy();
	}
}
