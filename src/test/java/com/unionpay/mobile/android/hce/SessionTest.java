/*
 * Runs HceSession through HceExample's helpers, which bind each package's plugin intent to a given
 * binder or declare it unbindable. Each test then checks the states, the connections and the ended
 * flag that the session leaves once the main looper is idle.
 */
package com.unionpay.mobile.android.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import hceplugin.PluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void answeringPluginIsStoredFailingOneClosedAndSessionEnds() throws Exception {
		// The wallet plugin replies with success, so its result and digest are stored with status
		// 1, while the unbindable package gets status 2 and no messenger. With no state left at 0
		// the session ends and unbinds the wallet.
		HceExample.install("com.bank.wallet", new PluginService("com.bank.wallet", "6222").onBind());
		HceExample.install("com.bank.gone", null);
		HceSession session = HceExample.run("com.bank.wallet", "com.bank.gone");
		PluginState wallet = session.states.get("com.bank.wallet");
		assertEquals(1, wallet.status);
		assertEquals("6222", wallet.result);
		assertEquals(PluginService.digest("6222"), wallet.digest);
		assertEquals(2, session.states.get("com.bank.gone").status);
		assertNull(session.plugins.get("com.bank.gone").messenger);
		assertTrue(session.ended);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
				.contains(session.plugins.get("com.bank.wallet")));
	}

	@Test
	public void sessionWaitsForPluginUntilItIsLost() {
		// A Messenger on a Handler with no callback takes the query but never replies, so the
		// state stays 0 and the session stays open.
		HceExample.install("com.bank.silent", new Messenger(new Handler(Looper.getMainLooper())).getBinder());
		HceSession session = HceExample.run("com.bank.silent");
		assertFalse(session.ended);
		PluginConnection plugin = session.plugins.get("com.bank.silent");
		// Calling onServiceDisconnected directly sends 2006 because the connection is still bound;
		// the callback then marks it failed, unbinds it and ends the session.
		plugin.onServiceDisconnected(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, session.states.get("com.bank.silent").status);
		assertFalse(plugin.bound);
		assertTrue(session.ended);
	}

	@Test
	public void answerForPackageNotSetUpIsStillStored() {
		HceExample.install("com.bank.gone", null);
		HceSession session = HceExample.run("com.bank.gone");
		Bundle answer = new Bundle();
		answer.putString("pkgName", "com.bank.other");
		answer.putBoolean("success", true);
		answer.putString("result", "7");
		// The session has already ended, since its only package failed to bind; an answer for a
		// package it never set up is still stored as answered.
		session.send(2003, answer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", session.states.get("com.bank.other").result);
		assertEquals(1, session.states.get("com.bank.other").status);
	}
}
