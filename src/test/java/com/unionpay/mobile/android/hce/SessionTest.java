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
		HceExample.install("com.bank.wallet", new PluginService("com.bank.wallet", "6222").onBind());
		HceExample.install("com.bank.gone", null);
		f session = HceExample.run("com.bank.wallet", "com.bank.gone");
		d wallet = (d) session.u.get("com.bank.wallet");
		assertEquals(1, wallet.d);
		assertEquals("6222", wallet.b);
		assertEquals(PluginService.digest("6222"), wallet.c);
		assertEquals(2, ((d) session.u.get("com.bank.gone")).d);
		assertNull(((l) session.v.get("com.bank.gone")).c);
		assertTrue(session.z);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
				.contains(session.v.get("com.bank.wallet")));
	}

	@Test
	public void sessionWaitsForPluginUntilItIsLost() {
		HceExample.install("com.bank.silent", new Messenger(new Handler(Looper.getMainLooper())).getBinder());
		f session = HceExample.run("com.bank.silent");
		assertFalse(session.z);
		l plugin = (l) session.v.get("com.bank.silent");
		plugin.onServiceDisconnected(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((d) session.u.get("com.bank.silent")).d);
		assertFalse(plugin.d);
		assertTrue(session.z);
	}

	@Test
	public void answerForPackageNotSetUpIsStillStored() {
		HceExample.install("com.bank.gone", null);
		f session = HceExample.run("com.bank.gone");
		Bundle answer = new Bundle();
		answer.putString("pkgName", "com.bank.other");
		answer.putBoolean("success", true);
		answer.putString("result", "7");
		session.a(2003, answer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", ((d) session.u.get("com.bank.other")).b);
		assertEquals(1, ((d) session.u.get("com.bank.other")).d);
	}
}
