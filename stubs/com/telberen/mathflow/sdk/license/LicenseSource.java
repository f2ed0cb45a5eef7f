package com.telberen.mathflow.sdk.license;

/**
 * Stand-in for the licence service, which cannot be had here. It refuses every key: the instance
 * it gives always answers LICENSE_INVALID.
 */
public class LicenseSource implements LicenseConstants {
    private final String licenseString;

    public LicenseSource(String licenseString, int sourceType) throws LicenseException {
        if (licenseString == null) {
            throw new LicenseException("No license string");
        }
        this.licenseString = licenseString;
    }

    public String getLicenseString() {
        return licenseString;
    }

    public LicenseInterface getLicenseInstance() {
        return new LicenseInterface() {
            public int getLicenseStatus(String component) {
                return LICENSE_INVALID;
            }

            public void checkInLicense(String component) {
                // nothing was checked out, so there is nothing to give back
            }
        };
    }
}
