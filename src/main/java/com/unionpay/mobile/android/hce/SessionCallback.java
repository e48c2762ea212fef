/*
 * Runs the HCE session's steps on the main-looper handler, keyed by message code: 2001 creates and
 * connects the plugins, 2002 queries a newly connected one, 2003 stores an answer, and 2005 or
 * 2006 marks a plugin failed and unbinds it. After every step except 2001, queryOrEnd decides
 * whether to query again or end the session.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.utils.LogUtil;

final class SessionCallback implements Handler.Callback {

	final HceSession session;

	SessionCallback(HceSession session) {
		this.session = session;
	}

	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 2001:
			session.createPlugins();
			session.connectAll();
			break;

		case 2002:
			session.queryOrEnd((String) message.obj);
			break;

		case 2003:
			Bundle bundle = (Bundle) message.obj;
			if (bundle != null) {
				String pkgName = bundle.getString("pkgName");
				boolean success = bundle.getBoolean("success");
				String result = bundle.getString("result");
				String digest = bundle.getString("reserved");
				LogUtil.info("hcelog", "result: " + result);
				PluginState state = session.states.get(pkgName);
				// An answer naming a package outside the session still gets a new state, which is
				// stored.
				if (state == null) {
					state = new PluginState(pkgName);
				}
				// A reply without success still counts as answered, with result and digest left
				// unset.
				if (success) {
					state.setResult(result);
					state.setDigest(digest);
				}
				state.setAnswered();
				session.states.put(pkgName, state);
				session.queryOrEnd(pkgName);
			}
			break;

		case 2005:
		case 2006:
			String pluginName = (String) message.obj;
			PluginState state = session.states.get(pluginName);
			PluginConnection plugin = session.plugins.get(pluginName);
			state.setFailed();
			session.states.put(pluginName, state);
			plugin.disconnect();
			session.plugins.put(pluginName, plugin);
			session.queryOrEnd(pluginName);
			break;

		default:
			break;
		}
		// Returning false lets Handler also run its own handleMessage, which does nothing here.
		return false;
	}
}
