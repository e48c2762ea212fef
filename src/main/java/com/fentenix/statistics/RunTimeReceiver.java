package com.fentenix.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records the pause time when the screen goes off and the resume time when it comes on.
 */
final class RunTimeReceiver extends BroadcastReceiver {

	/**
	 * Only the screen-off and screen-on actions are acted on; any other broadcast is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Statistics.savePauseTime();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Statistics.saveResumeTime();
		}
	}
}
