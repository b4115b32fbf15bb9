/*
 * Stand-in for the Tencent ad SDK (a plain stand-in, no ad network): what an interstitial reports.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

	public abstract void onNoAD(AdError error);

	public abstract void onADReceive();
}
