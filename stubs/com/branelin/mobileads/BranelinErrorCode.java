// Stand-in for the Branelin ad SDK (an ad service, not rebuilt here): why an ad failed.
package com.branelin.mobileads;

public enum BranelinErrorCode {
    NO_FILL, SERVER_ERROR, INTERNAL_ERROR, CANCELLED, ADAPTER_NOT_FOUND, ADAPTER_CONFIGURATION_ERROR,
    NETWORK_TIMEOUT, NETWORK_NO_FILL, NETWORK_INVALID_STATE, MRAID_LOAD_ERROR
}
