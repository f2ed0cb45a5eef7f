package com.telberen.mathflow.sdk.license;

/**
 * Stand-in for the licence service, which cannot be had here: a licence that cannot be read.
 */
public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
