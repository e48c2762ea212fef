package com.unionpay.mobile.android.hce;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The connection to one plugin app's service. It tells the session 2002 when connected, 2005 when
 * the service cannot be bound and 2006 when it is lost.
 */
final class l implements ServiceConnection {

	static final String ACTION = "com.unionpay.mobile.android.hce.PLUGIN";

	final String a;
	final f b;
	Messenger c;
	boolean d;

	l(f session, String pkgName) {
		b = session;
		a = pkgName;
	}

	/** The explicit intent that binds the plugin service of the package. */
	static Intent a(String pkgName) {
		return new Intent(ACTION).setPackage(pkgName);
	}

	final void a() {
		d = b.t.bindService(a(a), this, Context.BIND_AUTO_CREATE);
		if (!d) {
			b.a(2005, a);
		}
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		c = new Messenger(service);
		b.a(2002, a);
	}

	public final void onServiceDisconnected(ComponentName name) {
		c = null;
		if (d) {
			b.a(2006, a);
		}
	}

	final void e() {
		if (d) {
			d = false;
			b.t.unbindService(this);
		}
		c = null;
	}
}
