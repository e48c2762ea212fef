/*
 * Billing adapter backed by EgamePay. pay builds a tool alias from the numeric product ID, and
 * each outcome goes to the Unity object AB_SDK as MiguPayResult with "code|orderId", where code is
 * 1 for success, 2 for failure and 3 for cancel.
 */
package com.selrarel.shinchan.qa.sdk;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class EgameAdapter implements IAdapter 
{

	@Override
	public void pay(final String orderId, String productId) 
	{
		// Parsing strips leading zeros, so "006" becomes alias "TOOL6"; a non-numeric ID throws
		// NumberFormatException.
		int payId = Integer.parseInt(productId);
		String payCode =  "TOOL" + payId;
        HashMap<String,String> payParams = new HashMap<String,String>();
        payParams.put("toolsAlias",payCode);
        payParams.put("priority", "sms");
        EgamePay.pay(UnityPlayer.currentActivity, payParams, new EgamePayListener () 
        {
			@Override
			public void paySuccess(Map<String, String> params) 
			{
				UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "1|" + orderId);	
			}
			@Override
			public void payFailed(Map<String, String> params, int errorCode) 
			{
				UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "2|" + orderId);
			}
			@Override
			public void payCancel(Map<String, String> params) 
			{
				UnityPlayer.UnitySendMessage("AB_SDK", "MiguPayResult", "3|" + orderId);
			}
        });
		
	}

	@Override
	public void init() {
		EgamePay.init(UnityPlayer.currentActivity);
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void Exit(final Runnable run) {
		// Both outcomes run the callback so Adapter can clear its exit guard; confirming also
		// finishes the activity first.
		EgamePay.exit(UnityPlayer.currentActivity, new EgameExitListener(){

			@Override
			public void exit() {
				UnityPlayer.currentActivity.finish();
				run.run();
			}

			@Override
			public void cancel() {
				run.run();
			}
			
		});
	}

	

}
