// Stand-in for China Mobile's billing SDK: no billing service is reached; every purchase answers
// unpaid (2) unless a test sets answer. Calls are logged under the tag "GameInterface".
package cn.cmgame.billing.api;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GameInterface {
	public static int answer = 2;
	private static final Map<String, Boolean> activateFlags = new HashMap<String, Boolean>();

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void initializeApp(Activity activity) {
		Log.i("GameInterface", "initializeApp");
	}

	public static void doBilling(Activity activity, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		Log.i("GameInterface", "doBilling " + billingIndex);
		callback.onResult(answer, billingIndex, null);
	}

	public static void setActivateFlag(String billingIndex, boolean flag) {
		activateFlags.put(billingIndex, flag);
	}

	public static boolean getActivateFlag(String billingIndex) {
		return Boolean.TRUE.equals(activateFlags.get(billingIndex));
	}

	public static void exit(Activity activity) {
		Log.i("GameInterface", "exit");
	}
}
