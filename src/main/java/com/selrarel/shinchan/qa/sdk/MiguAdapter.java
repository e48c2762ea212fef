/*
 * Billing adapter backed by GameInterface. The static helpers pass activation flags straight
 * through, and pay forwards the raw SDK result code with the order ID to Unity.
 */
package com.selrarel.shinchan.qa.sdk;

import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class MiguAdapter implements IAdapter {
	public static void setActivateFlag(String billingIndex, boolean flag) {
		GameInterface.setActivateFlag(billingIndex, flag);
	}

	public static boolean getActivateFlag(String billingIndex) {
		return GameInterface.getActivateFlag(billingIndex);
	}

	@Override
	public void init() {
		GameInterface.initializeApp(UnityPlayer.currentActivity);
	}

	@Override
	public void pay(final String orderId, final String id) {
		try {
			// orderId must be numeric; otherwise the catch shows a toast and Unity gets no pay
			// result.
			int sid = Integer.parseInt(orderId);
			final String cp = String.format("", sid);
			GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
				public void onResult(int resultCode, String billingIndex, Object obj) {
					UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", resultCode + "|" + orderId);
				}
			};
			boolean isOpen = true;
			// Product "006" is billed with isOpen false; every other ID uses true.
			if("006".equals(id))
			{
				isOpen=false;
			}
				
			GameInterface.doBilling(UnityPlayer.currentActivity, true, isOpen, id, cp, payCallback);
		} catch (Exception e) {
			Toast.makeText(UnityPlayer.currentActivity,
					"", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void Exit(final Runnable run) {
		// The callback runs immediately after the exit call, without waiting for any confirmation.
		GameInterface.exit(UnityPlayer.currentActivity);
		run.run();
	}

}
