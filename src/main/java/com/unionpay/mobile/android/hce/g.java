package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.utils.j;

final class g implements Handler.Callback {

	final f a;

	g(f session) {
		a = session;
	}

	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 2001:
			f.access$2300(a);
			a.b();
			break;

		case 2002:
			String pkg = (String) message.obj;
			f.access$2600(a, pkg);
			break;

		case 2003:
			Bundle dBundle = (Bundle) message.obj;
			if (dBundle != null) {
				String pkgName = dBundle.getString("pkgName");
				boolean success = dBundle.getBoolean("success");
				String result = dBundle.getString("result");
				String digest = dBundle.getString("reserved");
				j.c("hcelog", "result: " + result);
				d state = (d) a.u.get(pkgName);
				if (state == null) {
					state = new d(pkgName);
				}
				if (success) {
					state.a(result);
					state.b(digest);
				}
				state.e();
				a.u.put(pkgName, state);
				f.access$2600(a, pkgName);
			}
			break;

		case 2005:
		case 2006:
			String pluginName = (String) message.obj;
			d state = (d) a.u.get(pluginName);
			l plugin = (l) a.v.get(pluginName);
			state.f();
			a.u.put(pluginName, state);
			plugin.e();
			a.v.put(pluginName, plugin);
			f.access$2600(a, pluginName);
			break;

		default:
			break;
		}
		return false;
	}
}
