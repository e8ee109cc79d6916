// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request; the test devices it names are kept, nothing is sent anywhere.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(testDevices));
        }
    }
}
