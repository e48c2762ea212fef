package com.unionpay.mobile.android.hce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.unionpay.mobile.android.utils.LogUtil;

import java.util.HashMap;

/**
 * An HCE session over the plugin packages that its caller gives: it connects every plugin, asks each
 * for its result and ends once every plugin has answered or failed; its result is the states.
 */
final class HceSession {

	final HashMap<String, PluginState> states = new HashMap<String, PluginState>();
	final HashMap<String, PluginConnection> plugins = new HashMap<String, PluginConnection>();
	final Context context;
	/**
	 * Messages run on the main looper, so plugin callbacks, replies and failures are handled one
	 * at a time on one thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper(), new SessionCallback(this));
	/**
	 * Given as replyTo, so plugin answers come back to this handler as 2003.
	 */
	private final Messenger messenger = new Messenger(handler);
	private final String[] pkgNames;
	/**
	 * Set only after every plugin has answered or failed and all connections are unbound.
	 */
	boolean ended;

	HceSession(Context context, String[] pkgNames) {
		this.context = context.getApplicationContext();
		this.pkgNames = pkgNames;
	}

	/** Starts the session. */
	final void start() {
		// Plugins are created and connected from the handler, not on the caller's stack.
		handler.sendEmptyMessage(2001);
	}

	final void send(int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/** Connects every plugin. */
	final void connectAll() {
		// With no package names nothing connects and queryOrEnd never runs, so ended stays false.
		for (PluginConnection plugin : plugins.values()) {
			plugin.connect();
		}
	}

	void createPlugins() {
		for (String pkgName : pkgNames) {
			// A duplicate package name keeps one entry; the later put replaces the earlier.
			states.put(pkgName, new PluginState(pkgName));
			plugins.put(pkgName, new PluginConnection(this, pkgName));
		}
	}

	/** Queries the plugin if it is connected and still waiting; ends the session once none waits. */
	void queryOrEnd(String pkgName) {
		PluginState state = states.get(pkgName);
		PluginConnection plugin = plugins.get(pkgName);
		// Status 0 means waiting. A plugin not yet connected has a null messenger and falls
		// through to the end check.
		if (state != null && state.status == 0 && plugin != null && plugin.messenger != null) {
			Message query = Message.obtain(null, 2003);
			query.replyTo = messenger;
			try {
				plugin.messenger.send(query);
			} catch (RemoteException e) {
				// A failed send is handled like a lost plugin, which marks it failed and checks
				// again.
				send(2006, pkgName);
			}
			// Skips the end check; the session goes on when this plugin replies.
			return;
		}
		// Any plugin still waiting keeps the session open.
		for (PluginState other : states.values()) {
			if (other.status == 0) {
				return;
			}
		}
		for (PluginConnection other : plugins.values()) {
			other.disconnect();
		}
		ended = true;
		LogUtil.info("hcelog", "session ended: " + states.values());
	}
}
