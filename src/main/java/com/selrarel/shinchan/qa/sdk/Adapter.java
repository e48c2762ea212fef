/*
 * Singleton facade that the Unity side calls. onCreate must run first: it stores one IAdapter
 * implementation, chosen by carrier type 1, 2 or 3, in a static field. A type outside that range
 * leaves no adapter set. Later calls delegate to that adapter, mostly on the UI thread.
 */
package com.selrarel.shinchan.qa.sdk;

import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;

import com.unity3d.player.UnityPlayer;

public class Adapter {
	/**
	 * Volatile, so the double-checked locking in getIstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile Adapter instance;

	/**
	 * Static, so the adapter chosen by onCreate is shared by every caller.
	 */
	private static IAdapter _adapter;

	public IAdapter getAdapterFactory() {
		return _adapter;
	}

	private Adapter() {
	}

	public static Adapter getIstance() {
		if (instance == null) {
			synchronized (Adapter.class) {
				if (instance == null) {
					instance = new Adapter();
				}
			}
		}
		return instance;
	}

	public void onCreate(int type) {
		switch (type) {
		case 1: {
			_adapter = new MiguAdapter();
		}
			break;

		case 2:
			_adapter = new WoAdapter();
			break;
		case 3: 
			_adapter = new EgameAdapter();
			break;

		default:
			break;
		}
	}

	public void init() {
		// Unity receives InitSuccess on LoginManager only after the adapter's init has returned on
		// the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				getAdapterFactory().init();
				UnityPlayer.UnitySendMessage("LoginManager", "InitSuccess", "");
			}
		});
	}

	public void loginSDK() {
		UnityPlayer.UnitySendMessage("", "GetServerList", "");
	}

	public String preparePay(String productId, String price, String productName, String productDesc, String number,
			String useMigu) {
		return "1";
	}

	private String createGameSign(String uid) {
		return "";
	}

	protected boolean checkSign() {
		return false;
	}

	private void checkUpdate() {
	}

	public String payOrderInfo(String orderId, String payInfo, String id, String name, String desc,
			String originPrice, String currentPrice, String number, String data) {
		Log.i("SDK", "preparePay");
		// Only the order and product IDs reach the adapter; the outcome reaches Unity later
		// through MiguPayResult, not through the returned value.
		getAdapterFactory().pay(orderId, id);
		return "111";
	}
	/**
	 * Blocks a second exit flow while one is open; the adapter's callback clears it on both exit
	 * and cancel.
	 */
	volatile boolean isExit = false;
	public boolean logout() {
		if (!isExit) {
			isExit = true;
			Log.i("SDK", "loginOut");
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					getAdapterFactory().Exit(new Runnable() {
						public void run() {
							isExit = false;
						}
					});
				}
			});
		}
		return true;
	}

	public void onPause() {
		getAdapterFactory().onPause();
	}

	public void onResume() {
		getAdapterFactory().onResume();
	}

	public void moreGame() {
		EgamePay.moreGame(UnityPlayer.currentActivity);
	}
}
