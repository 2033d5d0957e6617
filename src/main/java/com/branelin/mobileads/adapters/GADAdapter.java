/*
 * Adapts Branelin banner and interstitial ads to Google Mobile Ads custom-event mediation. Each
 * request method builds a fresh Branelin object, stores it in a field and attaches a listener that
 * forwards Branelin callbacks to the mediation listener, mapping error codes on the way. The two
 * fields are the only state, and the lifecycle callbacks act on them. For interstitials,
 * requestInterstitialAd must run and report a load before showInterstitial has anything to show.
 */
package com.branelin.mobileads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.branelin.mobileads.BranelinErrorCode;
import com.branelin.mobileads.BranelinInterstitial;
import com.branelin.mobileads.BranelinView;
import com.branelin.mobileads.BranelinViewStub;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class GADAdapter implements CustomEventBanner, CustomEventInterstitial {

    private static final String TAG = "GADAdapter" ;

    /**
     * Holds the single banner this adapter owns; it is null before any banner request and after
     * onDestroy.
     */
    private BranelinViewStub mBanner = null;
    private BranelinInterstitial mInterstitial = null;

    @Override
    public void onResume() {

        Log.e(TAG, "onResume " + hashCode());

        // Only the banner listens for screen state; the interstitial is left alone on resume and
        // pause.
        if(mBanner != null) {

            mBanner.unregisterScreenStateBroadcastReceiver();
            mBanner.registerScreenStateBroadcastReceiver();
        }
    }

    @Override
    public void onPause() {

        Log.e(TAG, "onPause " + hashCode());

        if(mBanner != null) {

            mBanner.unregisterScreenStateBroadcastReceiver();
        }
    }

    @Override
    public void onDestroy() {

        Log.e(TAG, "onDestroy " + hashCode());

        if(mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }

        if(mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, String placementId, MediationAdRequest adRequest, Bundle info) {

        Log.e(TAG, "requestInterstitialAd " + hashCode());

        // A new request replaces any earlier interstitial, destroying it first so at most one is
        // held.
        if(mInterstitial != null){

            mInterstitial.destroy();
            mInterstitial = null;
        }

        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException here.
        mInterstitial = new BranelinInterstitial((Activity) context, placementId);
        mInterstitial.setInterstitialAdListener(new BranelinInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialShown(BranelinInterstitial interstitial) {
                listener.onAdOpened();
            }

            @Override
            public void onInterstitialLoaded(BranelinInterstitial interstitial) {
                listener.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(BranelinInterstitial interstitial, BranelinErrorCode errorCode) {

                // Failure and dismissal both clear the field, so a later showInterstitial finds
                // null and does nothing until another request loads one.
                if(mInterstitial != null) {
                    mInterstitial.destroy();
                    mInterstitial = null;
                }

                listener.onAdFailedToLoad(getErrorCode(errorCode));
            }

            @Override
            public void onInterstitialDismissed(BranelinInterstitial interstitial) {

                if(mInterstitial != null) {
                    mInterstitial.destroy();
                    mInterstitial = null;
                }

                listener.onAdClosed();
            }

            @Override
            public void onInterstitialClicked(BranelinInterstitial interstitial) {
                // A single click is reported to mediation as both a click and leaving the
                // application.
                listener.onAdClicked();
                listener.onAdLeftApplication();
            }
        });
        mInterstitial.load();
    }

    @Override
    public void showInterstitial() {

        Log.e(TAG, "showInterstitial " + hashCode());

        // show runs only when an interstitial exists and reports ready; otherwise the call is
        // ignored without telling the listener.
        if(mInterstitial != null && mInterstitial.isReady()) mInterstitial.show();
    }

    /**
     * Matches the three standard sizes by equality: for example, MEDIUM_RECTANGLE gives "300x250",
     * while any other size, such as a custom one, falls back to "320x50".
     */
    private String getAdBannerSize(AdSize gadSize) {

        if(gadSize.equals(AdSize.BANNER)) return "320x50";
        if(gadSize.equals(AdSize.MEDIUM_RECTANGLE)) return "300x250";
        if(gadSize.equals(AdSize.LEADERBOARD)) return "728x90";

        return "320x50";
    }

    // Maps Branelin error codes to AdMob error codes.
    private int getErrorCode(BranelinErrorCode errorCode){

        // Several Branelin codes collapse onto one AdMob code; NETWORK_TIMEOUT, NETWORK_NO_FILL
        // and NETWORK_INVALID_STATE all become ERROR_CODE_NETWORK_ERROR, CANCELLED counts as no
        // fill, and any unlisted code becomes ERROR_CODE_INTERNAL_ERROR.
        switch(errorCode){
            case NO_FILL: return AdRequest.ERROR_CODE_NO_FILL;
            case SERVER_ERROR: return AdRequest.ERROR_CODE_INTERNAL_ERROR;
            case INTERNAL_ERROR: return AdRequest.ERROR_CODE_INTERNAL_ERROR;
            case CANCELLED: return AdRequest.ERROR_CODE_NO_FILL;
            case ADAPTER_NOT_FOUND: return AdRequest.ERROR_CODE_INTERNAL_ERROR;
            case ADAPTER_CONFIGURATION_ERROR: return AdRequest.ERROR_CODE_INVALID_REQUEST;
            case NETWORK_TIMEOUT: return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case NETWORK_NO_FILL: return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case NETWORK_INVALID_STATE: return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case MRAID_LOAD_ERROR: return AdRequest.ERROR_CODE_NO_FILL;
            default: return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }
    
    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String placementId, AdSize gadSize, MediationAdRequest adRequest, Bundle info) {

        Log.e(TAG, "requestBannerAd " + hashCode());

        // As with interstitials, an earlier banner is destroyed before its replacement is built.
        if(mBanner != null){
            mBanner.destroy();
            mBanner = null;
        }

        // The id, size and listener are all set before loadAd is called at the end.
        mBanner = new BranelinViewStub(context);
        mBanner.setAdBannerId(placementId);
        mBanner.setAdBannerSize(getAdBannerSize(gadSize));
        mBanner.setBannerAdListener(new BranelinView.BannerAdListener() {

            @Override
            public void onBannerExpanded(BranelinView banner) {

                // Expansion is reported as the ad opening and the user leaving the application.
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }

            @Override
            public void onBannerCollapsed(BranelinView banner) {
                listener.onAdClosed();
            }

            @Override
            public void onBannerLoaded(BranelinView banner) {
                // The loaded banner view itself goes to the listener, which places it on screen.
                listener.onAdLoaded(banner);
            }

            @Override
            public void onBannerFailed(BranelinView banner, BranelinErrorCode errorCode) {
                // Unlike the interstitial path, a failed banner stays in mBanner until the next
                // request or onDestroy.
                listener.onAdFailedToLoad(getErrorCode(errorCode));
            }

            @Override
            public void onBannerClicked(BranelinView banner) {
                listener.onAdClicked();
            }
        });

        mBanner.loadAd();
    }
}
