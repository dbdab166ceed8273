/*
 * Checks that the service gives one card binder to each client pid and that a card session returns
 * the expected ATR, responses and channel. Each test starts from a freshly created service built
 * in setUp. setRunning fakes the list of running processes, so a test can watch binding drop the
 * cards of pids that are no longer listed. The tests read a card as disconnected when getChannel
 * returns -1.
 */
package com.weldano.smartcard.SmartcardService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.weldano.smartcard.ISmartcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SmartcardServiceTest {

	private ServiceController<SmartcardService> controller;
	private SmartcardService service;

	@Before
	public void setUp() {
		controller = Robolectric.buildService(SmartcardService.class).create();
		service = controller.get();
	}

	private static Intent intent(int pid) {
		return new Intent(SmartcardManager.class.getName()).putExtra("myPid", pid);
	}

	private ISmartcard bind(int pid) {
		return ISmartcard.Stub.asInterface(service.onBind(intent(pid)));
	}

	/**
	 * Replaces the shadowed ActivityManager's process list with one entry per pid, so only these
	 * pids count as running the next time the service checks.
	 */
	private void setRunning(int... pids) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int pid : pids) {
			processes.add(new RunningAppProcessInfo("process" + pid, pid, null));
		}
		ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(processes);
	}

	@Test
	public void bindGivesOneCardPerPid() {
		// Both pids are listed as running, so neither card is dropped between these binds.
		setRunning(0, 7);
		IBinder first = service.onBind(intent(0));
		assertNotNull(first.queryLocalInterface("com.weldano.smartcard.ISmartcard"));
		assertSame(first, service.onBind(intent(0)));
		assertNotSame(first, service.onBind(intent(7)));
	}

	@Test
	public void bindRefusesIntentWithoutPidOrWithOtherAction() {
		assertNull(service.onBind(new Intent(SmartcardManager.class.getName())));
		assertNull(service.onBind(intent(0).setAction("com.weldano.smartcard.ISmartcard")));
	}

	@Test
	public void cardSession() throws Exception {
		ISmartcard card = bind(0);
		assertEquals(0, card.connect());
		byte[] atr = new byte[32];
		assertEquals(4, card.getATR(atr));
		assertArrayEquals(new byte[] { 0x3B, 0x02, 0x14, 0x50 }, Arrays.copyOf(atr, 4));

		byte[] response = new byte[258];
		// A command with two data bytes, 3F 00, gets those bytes echoed back followed by status 90
		// 00, which gives a length of 4.
		assertEquals(4, card.transmit(new byte[] { 0, (byte) 0xA4, 4, 0, 2, 0x3F, 0x00 }, response));
		assertArrayEquals(new byte[] { 0x3F, 0x00, (byte) 0x90, 0 }, Arrays.copyOf(response, 4));
		// The single data byte 0x55 is echoed back before 90 00, which gives a length of 3.
		assertEquals(3, card.transmit(new byte[] { 0, (byte) 0xD6, 0, 0, 1, 0x55 }, response));
		assertArrayEquals(new byte[] { 0x55, (byte) 0x90, 0 }, Arrays.copyOf(response, 3));

		// The channel reads 1 while the card is connected and -1 once it has disconnected.
		assertEquals(1, card.getChannel());
		assertEquals(0, card.disconnect());
		assertEquals(-1, card.getChannel());
	}

	@Test
	public void unbindDisconnectsAndDropsTheCard() throws Exception {
		ISmartcard card = bind(0);
		card.connect();
		service.onUnbind(intent(0));
		assertEquals(-1, card.getChannel());
		assertNotSame(card, bind(0));
	}

	@Test
	public void bindDropsCardsOfStoppedProcesses() throws Exception {
		setRunning(0, 7);
		ISmartcard stopped = bind(7);
		stopped.connect();
		// Taking pid 7 off the list and then binding any pid is what makes the service release the
		// stopped client's card.
		setRunning(0);
		bind(0);
		assertEquals(-1, stopped.getChannel());
		// Binding pid 7 again returns a new binder, which shows the old card was removed from the
		// service and not only disconnected.
		setRunning(0, 7);
		assertNotSame(stopped, bind(7));
	}

	@Test
	public void destroyDisconnectsTheCards() throws Exception {
		ISmartcard card = bind(0);
		card.connect();
		controller.destroy();
		assertEquals(-1, card.getChannel());
	}
}
