/*
 * Stand-in for the Tencent ad SDK (a plain stand-in, no ad network): an interstitial is a plain
 * solid popup, and every load is answered at once as received.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAD {

	private final Activity activity;
	private AbstractInterstitialADListener listener;
	private Dialog popup;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	/**
	 * Received at once; the real SDK loads remotely and may fail.
	 */
	public void loadAD() {
		if (listener != null) {
			listener.onADReceive();
		}
	}

	public void showAsPopupWindow() {
		if (popup == null) {
			TextView ad = new TextView(activity);
			ad.setBackgroundColor(Color.rgb(255, 204, 0));
			ad.setTextColor(Color.BLACK);
			ad.setGravity(Gravity.CENTER);
			ad.setText("AD");
			ad.setMinHeight(300);
			popup = new Dialog(activity);
			popup.setContentView(ad);
		}
		popup.show();
	}

	public void closePopupWindow() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	public void destroy() {
		closePopupWindow();
		popup = null;
	}
}
