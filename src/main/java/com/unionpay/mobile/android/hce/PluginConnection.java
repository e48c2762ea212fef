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
final class PluginConnection implements ServiceConnection {

	static final String ACTION = "com.unionpay.mobile.android.hce.PLUGIN";

	final String pkgName;
	final HceSession session;
	Messenger messenger;
	boolean bound;

	PluginConnection(HceSession session, String pkgName) {
		this.session = session;
		this.pkgName = pkgName;
	}

	/** The explicit intent that binds the plugin service of the package. */
	static Intent pluginIntent(String pkgName) {
		// Names only the action and the package, so the bind reaches that package's service for
		// ACTION.
		return new Intent(ACTION).setPackage(pkgName);
	}

	final void connect() {
		// A refused bind is reported at once as 2005, through the handler rather than directly.
		bound = session.context.bindService(pluginIntent(pkgName), this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			session.send(2005, pkgName);
		}
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The session sends its query through this messenger on 2002.
		messenger = new Messenger(service);
		session.send(2002, pkgName);
	}

	public final void onServiceDisconnected(ComponentName name) {
		messenger = null;
		// Reported only while bound, so a loss after disconnect does not fail the plugin a second
		// time.
		if (bound) {
			session.send(2006, pkgName);
		}
	}

	final void disconnect() {
		if (bound) {
			// Cleared before unbinding, so a disconnection callback arriving afterwards is not
			// reported.
			bound = false;
			session.context.unbindService(this);
		}
		messenger = null;
	}
}
