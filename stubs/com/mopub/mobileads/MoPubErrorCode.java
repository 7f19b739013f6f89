// Stand-in for the MoPub SDK's error codes: those the adapters report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    NETWORK_NO_FILL,
    NO_FILL,
    VIDEO_PLAYBACK_ERROR
}
