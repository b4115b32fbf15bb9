/*
 * Stand-in for the Sina cloud storage (SCS) SDK, which no registry here serves: the credentials
 * that a client is created with.
 */
package com.sina.cloudstorage.auth;

public interface AWSCredentials {
}
