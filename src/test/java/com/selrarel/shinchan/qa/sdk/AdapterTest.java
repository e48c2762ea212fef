/*
 * Checks the Adapter singleton against the billing SDK classes on the test classpath.
 * StartApp.start with a SIM identity picks the adapter Adapter delegates to, and each test reads
 * the log lines that the SDKs and the game side write under fixed tags. logs gathers one tag's
 * messages from ShadowLog, and pay and answer idle the main looper so that posted work has run
 * before any assertion.
 */
package com.selrarel.shinchan.qa.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import com.selrarel.shinchan.qa.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	/**
	 * SIM subscriber identities passed to StartApp.start; a null identity is expected to pick the
	 * same adapter as MOBILE.
	 */
	private static final String MOBILE = "460001234567890", UNICOM = "460011234567890", TELECOM = "460031234567890";
	private final Adapter adapter = Adapter.getIstance();

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private void pay(String orderId, String productId) {
		// Only the order id, the product id and the eighth argument "1" are filled in; every other
		// argument is empty.
		adapter.payOrderInfo(orderId, "", productId, "", "", "", "", "1", "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startPicksAdapterFromSimOperator() throws Exception {
		// A null SIM or MOBILE picks MiguAdapter, UNICOM picks WoAdapter and TELECOM picks
		// EgameAdapter, and each restart switches the adapter.
		StartApp.start(null);
		assertTrue(adapter.getAdapterFactory() instanceof MiguAdapter);
		StartApp.start(UNICOM);
		assertTrue(adapter.getAdapterFactory() instanceof WoAdapter);
		StartApp.start(TELECOM);
		assertTrue(adapter.getAdapterFactory() instanceof EgameAdapter);
		StartApp.start(MOBILE);
		assertTrue(adapter.getAdapterFactory() instanceof MiguAdapter);
	}

	@Test
	public void initRunsSdkInitAndTellsGame() throws Exception {
		StartApp.start(UNICOM);
		adapter.init();
		shadowOf(Looper.getMainLooper()).idle();
		// init must reach the SDK's initPayContext once and tell the game once under the Unity
		// tag.
		assertEquals(List.of("initPayContext"), logs("Utils"));
		assertEquals(List.of("LoginManager InitSuccess "), logs("Unity"));
	}

	@Test
	public void miguPayAnswersGameAndIgnoresNonNumericOrder() throws Exception {
		StartApp.start(null);
		// An order id that is not numeric gets no answer; "42" gets result code 2 and the order
		// id, joined by "|".
		pay("x42", "001");
		assertEquals(List.of(), logs("Unity"));
		pay("42", "001");
		assertEquals(List.of("AB_SDK MiguPayResult 2|42"), logs("Unity"));
	}

	@Test
	public void woPaysProduct001WithCode018() throws Exception {
		StartApp.start(UNICOM);
		pay("42", "001");
		// On the UNICOM adapter, product 001 is expected to be billed as code 018.
		assertEquals(List.of("pay 018"), logs("Utils"));
		assertEquals(List.of("AB_SDK MiguPayResult 2|42"), logs("Unity"));
	}

	@Test
	public void egamePaysToolAliasAndPassesPaidAnswer() throws Exception {
		StartApp.start(TELECOM);
		// EgamePay.answer is static, so the finally restores 2 for later tests; with 1, the game
		// must receive code 1.
		EgamePay.answer = 1;
		try {
			pay("42", "007");
		} finally {
			EgamePay.answer = 2;
		}
		// On the TELECOM adapter, product 007 is billed as TOOL7.
		assertEquals(List.of("pay TOOL7"), logs("EgamePay"));
		assertEquals(List.of("AB_SDK MiguPayResult 1|42"), logs("Unity"));
	}

	@Test
	public void logoutShowsOneExitDialogAndOnlyConfirmFinishes() throws Exception {
		Activity activity = StartApp.start(UNICOM);
		// A second logout while the dialog is open must not show another. The negative button
		// keeps the activity, a later logout shows a new dialog, and its positive button finishes
		// the activity; the TELECOM adapter's exit dialog confirms the same way.
		adapter.logout();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		adapter.logout();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		answer(first, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		adapter.logout();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		answer(second, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		activity = StartApp.start(TELECOM);
		adapter.logout();
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGameAndLoginReachSdkAndGame() throws Exception {
		StartApp.start(TELECOM);
		// moreGame must reach the SDK, and loginSDK must ask the game for its server list.
		adapter.moreGame();
		adapter.loginSDK();
		assertEquals(List.of("moreGame"), logs("EgamePay"));
		assertEquals(List.of(" GetServerList "), logs("Unity"));
	}

	@Test
	public void miguActivateFlagsAreKeptPerBillingIndex() {
		// Flags are kept per billing index, and an index never set reads false.
		MiguAdapter.setActivateFlag("001", true);
		assertTrue(MiguAdapter.getActivateFlag("001"));
		assertFalse(MiguAdapter.getActivateFlag("002"));
	}

	@Test
	public void pauseAndResumeReachTheAdapter() throws Exception {
		StartApp.start(UNICOM);
		// Both lifecycle calls must reach the UNICOM SDK once each, in call order.
		adapter.onPause();
		adapter.onResume();
		assertEquals(List.of("onPause", "onResume"), logs("Utils"));
	}
}
