/*
 * Stand-in for the Sina cloud storage (SCS) SDK and its server, which can't be had here: the
 * store is a local folder, named by the system property scs.root (default stubs/scs), that holds
 * each object at <root>/<bucket>/<key>. A missing object throws, as the service's error does.
 */
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.services.scs.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

public class SCSClient implements SCS {

	private final AWSCredentials credentials;

	public SCSClient(AWSCredentials credentials) {
		this.credentials = credentials;
	}

	@Override
	public S3Object getObject(String bucketName, String key) {
		// Reads a local file and ignores credentials, unlike the real service.
		File file = new File(new File(System.getProperty("scs.root", "stubs/scs"), bucketName), key);
		try {
			return new S3Object(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException("NoSuchKey: " + bucketName + "/" + key, e);
		}
	}
}
