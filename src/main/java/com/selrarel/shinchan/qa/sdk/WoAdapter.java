/*
 * Billing adapter backed by the Unicom Utils SDK. init registers a listener that only logs. pay
 * remaps one product code, moves the SDK call onto the main thread and converts the result flag
 * into a MiguPayResult message for Unity. Pause and resume are forwarded to the SDK, and exit
 * finishes the activity only when the user confirms.
 */
package com.selrarel.shinchan.qa.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;

public class WoAdapter implements IAdapter {
	/**
	 * Bound to the main looper, so pay calls arriving from Unity's thread reach the SDK on the UI
	 * thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	
	@Override
	public void init() {
		Utils.getInstances().initPayContext(UnityPlayer.currentActivity,
				new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String paycode, int flag, int flag2,
							String error) {
						// Only logs the flag; this listener sends nothing to Unity, so results
						// reach the game only through the listener passed to pay.
						switch (flag) {
						case 1:
							Log.i("unipaysdk", "success:_callBack_" + flag2
									+ "_paycode_" + paycode + "_error_" + error);
							break;
						case 2:
							Log.i("unipaysdk", "fail:_callBack_" + flag2
									+ "_paycode_" + paycode + "_error_" + error);
							break;
						case 3:
							Log.i("unipaysdk", "cancel:_callBack_" + flag2
									+ "_paycode_" + paycode + "_error_" + error);
							break;
						default:
							Log.i("unipaysdk", "default:_callBack_" + flag2
									+ "_paycode_" + paycode + "_error_" + error);
							break;
						}
					}
				});
	}

	@Override
	public void pay(final String orderId, final String id) {
		String codeTemp = id;
		// Product "001" is billed under code "018"; any other code passes unchanged.
		if (id.equals("001")) {
			codeTemp = "018";
		}
		// A final copy is needed so the anonymous Runnable can capture the chosen code.
		final String code = codeTemp;
		mHandler.post(new Runnable() {
			public void run() {
				Utils.getInstances().pay(UnityPlayer.currentActivity, code, new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String paycode, int flag, int flag2, String error) {
						// 支付返回的信息
						// paycode渠道编号
						// flag支付是否成功的标记
						// flag2支付类型
						// error错误代码及错误信息（成功时无错误代码生成）
						switch (flag) {
						// Flags 1, 2 and 3 map to the same result codes, so success arrives as
						// "1|orderId".
						case 1:
							Log.i("unipaysdk", "success:_callBack_" + flag2 + "_paycode_" + paycode + "_error_" + error);
							UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "1|" + orderId);
							break;
						case 2:
							Log.i("unipaysdk", "fail:_callBack_" + flag2 + "_paycode_" + paycode + "_error_" + error);
							UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "2|" + orderId);
							break;
						case 3:
							Log.i("unipaysdk", "cancel:_callBack_" + flag2 + "_paycode_" + paycode + "_error_" + error);
							UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "3|" + orderId);
							break;
						// Any unrecognised flag is reported to Unity as a failure, code 2.
						default:
							Log.i("unipaysdk", "default:_callBack_" + flag2 + "_paycode_" + paycode + "_error_" + error);
							UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "2|" + orderId);
							break;
						}
					}
				});
			}
		});
	}

	@Override
	public void onPause() {
		Utils.getInstances().onPause(UnityPlayer.currentActivity);
	}

	@Override
	public void onResume() {
		Utils.getInstances().onResume(UnityPlayer.currentActivity);
	}

	@Override
	public void Exit(final Runnable run) {
		// Both outcomes run the callback so Adapter can clear its exit guard; confirming also
		// finishes the activity first.
		Utils.getInstances().exitSDK(UnityPlayer.currentActivity, new Utils.UnipayExitListener() {
			public void onCancelExit() {
				run.run();
			}

			public void onConfirmExit() {
				UnityPlayer.currentActivity.finish();
				run.run();
			}
		});
	}

}
