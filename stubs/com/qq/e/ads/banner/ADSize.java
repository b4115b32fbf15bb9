/*
 * Stand-in for the Tencent ad SDK (a plain stand-in, no ad network): the banner sizes.
 */
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
