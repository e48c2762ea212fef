package com.unionpay.mobile.android.hce;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import hceplugin.PluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's HCE example: a session over two plugin packages, one served by the stand-in plugin
 * and one that cannot be bound. mvn -q test -Dtest=HceExample
 */
@RunWith(RobolectricTestRunner.class)
public class HceExample {

	/** Android's part: binding the package's plugin service reaches this binder; null: it cannot be bound. */
	static void install(String pkgName, IBinder binder) {
		// This class name only has to match the component declared unbindable below.
		ComponentName service = new ComponentName(pkgName, "PluginService");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				PluginConnection.pluginIntent(pkgName), service, binder);
		if (binder == null) {
			// Without a binder the bind is refused, so the session gets 2005 for this package.
			shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(service);
		}
	}

	static HceSession run(String... pkgNames) {
		HceSession session = new HceSession(RuntimeEnvironment.getApplication(), pkgNames);
		session.start();
		// Runs every queued message: start, connecting, querying, replies and failures.
		shadowOf(Looper.getMainLooper()).idle();
		return session;
	}

	@Test
	public void example() {
		install("com.bank.wallet", new PluginService("com.bank.wallet", "6222020200112233").onBind());
		install("com.bank.gone", null);
		HceSession session = run("com.bank.wallet", "com.bank.gone");
		// True once every package has answered or failed.
		System.out.println("session ended: " + session.ended);
		for (PluginState state : session.states.values()) {
			System.out.println(state);
		}
	}
}
