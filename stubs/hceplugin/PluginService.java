// Stand-in for an HCE plugin app's service, another program: it answers each query that reaches its
// Messenger with its package name, success, the result it holds and that result's SHA-256 digest.
package hceplugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PluginService extends Handler {
	private final String packageName;
	private final String result;

	public PluginService(String packageName, String result) {
		super(Looper.getMainLooper());
		this.packageName = packageName;
		this.result = result;
	}

	public IBinder onBind() {
		return new Messenger(this).getBinder();
	}

	public static String digest(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%064x", new BigInteger(1, hash));
	}

	@Override
	public void handleMessage(Message query) {
		Bundle answer = new Bundle();
		answer.putString("pkgName", packageName);
		answer.putBoolean("success", result != null);
		answer.putString("result", result);
		try {
			answer.putString("reserved", result == null ? null : digest(result));
			query.replyTo.send(Message.obtain(null, 2003, answer));
		} catch (Exception e) {
			// The session is gone: nobody waits for this answer.
		}
	}
}
