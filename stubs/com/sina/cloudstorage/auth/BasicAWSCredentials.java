/*
 * Stand-in for the Sina cloud storage (SCS) SDK, which no registry here serves: an access key and
 * secret key pair.
 */
package com.sina.cloudstorage.auth;

public class BasicAWSCredentials implements AWSCredentials {

	private final String accessKey;
	private final String secretKey;

	public BasicAWSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}
}
