/*
 * Stand-in for the Tencent ad SDK (a plain stand-in, no ad network): what a banner reports.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

	public abstract void onNoAD(AdError error);

	public abstract void onADReceiv();
}
