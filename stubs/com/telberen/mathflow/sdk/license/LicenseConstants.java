package com.telberen.mathflow.sdk.license;

/**
 * Stand-in for the licence service, which cannot be had here: its status codes.
 */
public interface LicenseConstants {
    int LICENSE_INVALID = 0;
    int LICENSE_EXPIRED = 1;
    int LICENSE_NOT_CHECKED_OUT = 2;
    int LICENSE_VALID = 3;
}
