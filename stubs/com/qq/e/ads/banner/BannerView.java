/*
 * Stand-in for the Tencent ad SDK (a plain stand-in, no ad network): a banner is a plain solid
 * strip, so that the banner area shows, and every load is answered at once as received.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerView extends TextView {

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
		setText("AD");
		setGravity(android.view.Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * activity.getResources().getDisplayMetrics().density)));
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports received at once; the real SDK may call onNoAD.
	 */
	public void loadAD() {
		if (listener != null) {
			listener.onADReceiv();
		}
	}
}
