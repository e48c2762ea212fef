package com.unionpay.mobile.android.hce;

/**
 * One plugin's state in an HCE session: its package, result and digest, and whether it answered (1)
 * or failed (2).
 */
final class d {

	final String a;
	String b;
	String c;
	int d;

	d(String pkgName) {
		a = pkgName;
	}

	final void a(String result) {
		b = result;
	}

	final void b(String digest) {
		c = digest;
	}

	final void e() {
		d = 1;
	}

	final void f() {
		d = 2;
	}

	public final String toString() {
		return a + (d == 1 ? " answered" : d == 2 ? " failed" : " waiting") + " result=" + b + " digest=" + c;
	}
}
