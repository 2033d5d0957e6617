// Stand-in for the Branelin ad SDK (an ad service, not rebuilt here): a full-screen ad. No ad network
// is reached: a load with no placement id fails with ADAPTER_CONFIGURATION_ERROR, any other reports
// loaded, and show() reports shown then dismissed, each on the main looper.
package com.branelin.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BranelinInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(BranelinInterstitial interstitial);
        void onInterstitialFailed(BranelinInterstitial interstitial, BranelinErrorCode errorCode);
        void onInterstitialShown(BranelinInterstitial interstitial);
        void onInterstitialClicked(BranelinInterstitial interstitial);
        void onInterstitialDismissed(BranelinInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean ready;

    public BranelinInterstitial(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (placementId == null || placementId.isEmpty()) {
                    listener.onInterstitialFailed(BranelinInterstitial.this, BranelinErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                ready = true;
                listener.onInterstitialLoaded(BranelinInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialShown(BranelinInterstitial.this);
                listener.onInterstitialDismissed(BranelinInterstitial.this);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
