/*
 * Stand-in for the Sina cloud storage (SCS) SDK, which no registry here serves: the object store
 * client interface.
 */
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.services.scs.model.S3Object;

public interface SCS {

	S3Object getObject(String bucketName, String key);
}
