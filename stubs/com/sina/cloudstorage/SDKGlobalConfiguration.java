/*
 * Stand-in for the Sina cloud storage (SCS) SDK, which no registry here serves: the global clock
 * offset that the SDK applies when it signs requests.
 */
package com.sina.cloudstorage;

public class SDKGlobalConfiguration {

	private static volatile int globalTimeOffset = 0;

	/**
	 * Only stored; this stub signs no requests with it.
	 */
	public static void setGlobalTimeOffset(int timeOffset) {
		globalTimeOffset = timeOffset;
	}
}
