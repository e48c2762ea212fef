package com.unionpay.mobile.android.hce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.unionpay.mobile.android.utils.j;

import java.util.HashMap;

/**
 * An HCE session over the plugin packages that its caller gives: it connects every plugin, asks each
 * for its result and ends once every plugin has answered or failed; its result is the states in u.
 */
final class f {

	final HashMap u = new HashMap();
	final HashMap v = new HashMap();
	final Context t;
	final Handler x = new Handler(Looper.getMainLooper(), new g(this));
	private final Messenger y = new Messenger(x);
	private final String[] w;
	boolean z;

	f(Context context, String[] pkgNames) {
		t = context.getApplicationContext();
		w = pkgNames;
	}

	/** Starts the session. */
	final void a() {
		x.sendEmptyMessage(2001);
	}

	final void a(int what, Object obj) {
		x.sendMessage(x.obtainMessage(what, obj));
	}

	/** Connects every plugin. */
	final void b() {
		for (Object plugin : v.values()) {
			((l) plugin).a();
		}
	}

	private void c() {
		for (String pkgName : w) {
			u.put(pkgName, new d(pkgName));
			v.put(pkgName, new l(this, pkgName));
		}
	}

	private void a(String pkgName) {
		d state = (d) u.get(pkgName);
		l plugin = (l) v.get(pkgName);
		if (state != null && state.d == 0 && plugin != null && plugin.c != null) {
			Message query = Message.obtain(null, 2003);
			query.replyTo = y;
			try {
				plugin.c.send(query);
			} catch (RemoteException e) {
				a(2006, pkgName);
			}
			return;
		}
		for (Object other : u.values()) {
			if (((d) other).d == 0) {
				return;
			}
		}
		for (Object other : v.values()) {
			((l) other).e();
		}
		z = true;
		j.c("hcelog", "session ended: " + u.values());
	}

	static void access$2300(f session) {
		session.c();
	}

	static void access$2600(f session, String pkgName) {
		session.a(pkgName);
	}
}
