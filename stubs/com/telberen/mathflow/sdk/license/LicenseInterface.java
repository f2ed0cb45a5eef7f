package com.telberen.mathflow.sdk.license;

/**
 * Stand-in for the licence service, which cannot be had here: a checked-out licence.
 */
public interface LicenseInterface {
    int getLicenseStatus(String component);

    void checkInLicense(String component);
}
