/*
 * Stand-in for the Sina cloud storage (SCS) SDK, which no registry here serves: a fetched object
 * and its content stream.
 */
package com.sina.cloudstorage.services.scs.model;

import java.io.InputStream;

public class S3Object {

	private final InputStream objectContent;

	public S3Object(InputStream objectContent) {
		this.objectContent = objectContent;
	}

	public InputStream getObjectContent() {
		return objectContent;
	}
}
