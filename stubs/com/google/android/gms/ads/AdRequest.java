// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

/**
 * An ad request; the stand-in fetches nothing, so the test devices it is told of change nothing.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
