package com.welmelio.sdk;

/**
 * Stand-in for the push and in-app messaging SDK's error for a login without any credential
 * value.
 */
public class EmptyCredentialsException extends Exception {
}
