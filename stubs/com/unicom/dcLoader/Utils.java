// Stand-in for China Unicom's billing SDK: no billing service is reached; pay answers unpaid (flag 2)
// unless a test sets answer; exitSDK asks with a plain dialog. Calls are logged under the tag "Utils".
package com.unicom.dcLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class Utils {
	public static int answer = 2;
	private static final Utils instance = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public interface UnipayExitListener {
		void onCancelExit();

		void onConfirmExit();
	}

	public static Utils getInstances() {
		return instance;
	}

	public void initPayContext(Activity activity, UnipayPayResultListener listener) {
		Log.i("Utils", "initPayContext");
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		Log.i("Utils", "pay " + paycode);
		listener.PayResult(paycode, answer, 0, answer == 1 ? "" : "unpaid");
	}

	public void onPause(Context context) {
		Log.i("Utils", "onPause");
	}

	public void onResume(Context context) {
		Log.i("Utils", "onResume");
	}

	public void exitSDK(Activity activity, final UnipayExitListener listener) {
		new AlertDialog.Builder(activity).setMessage("Exit?")
				.setPositiveButton("Exit", (dialog, which) -> listener.onConfirmExit())
				.setNegativeButton("Cancel", (dialog, which) -> listener.onCancelExit()).show();
	}
}
