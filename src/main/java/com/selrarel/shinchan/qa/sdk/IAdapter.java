/*
 * Operations each carrier billing adapter supplies to the Adapter facade.
 */
package com.selrarel.shinchan.qa.sdk;

public interface IAdapter {
	void init();
	void pay(final String orderId, final String id);
	void onPause();
	void onResume();
	void Exit(Runnable run);
}
