package com.unionpay.mobile.android.hce;

/**
 * One plugin's state in an HCE session: its package, result and digest, and whether it answered (1)
 * or failed (2).
 */
final class PluginState {

	final String pkgName;
	String result;
	String digest;
	/**
	 * 0 while waiting, then 1 from setAnswered or 2 from setFailed. The session ends when no state
	 * is 0.
	 */
	int status;

	PluginState(String pkgName) {
		this.pkgName = pkgName;
	}

	final void setResult(String result) {
		this.result = result;
	}

	final void setDigest(String digest) {
		this.digest = digest;
	}

	final void setAnswered() {
		status = 1;
	}

	final void setFailed() {
		status = 2;
	}

	/**
	 * Used in the session-end log line.
	 */
	public final String toString() {
		return pkgName + (status == 1 ? " answered" : status == 2 ? " failed" : " waiting") + " result=" + result
				+ " digest=" + digest;
	}
}
