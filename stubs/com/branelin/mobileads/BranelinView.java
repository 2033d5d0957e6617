// Stand-in for the Branelin ad SDK (an ad service, not rebuilt here): a banner view. No ad network is
// reached: a load with no banner id fails with ADAPTER_CONFIGURATION_ERROR, any other reports loaded
// at the banner's size, on the main looper. The screen-state receiver is really registered.
package com.branelin.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class BranelinView extends View {
    public interface BannerAdListener {
        void onBannerLoaded(BranelinView banner);
        void onBannerFailed(BranelinView banner, BranelinErrorCode errorCode);
        void onBannerClicked(BranelinView banner);
        void onBannerExpanded(BranelinView banner);
        void onBannerCollapsed(BranelinView banner);
    }

    private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {}
    };
    private boolean isScreenStateReceiverRegistered;
    private BannerAdListener listener;
    private String adBannerId;
    private String adBannerSize = "320x50";

    public BranelinView(Context context) {
        super(context);
    }

    public void setAdBannerId(String adBannerId) {
        this.adBannerId = adBannerId;
    }

    public void setAdBannerSize(String adBannerSize) {
        this.adBannerSize = adBannerSize;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (adBannerId == null || adBannerId.isEmpty()) {
                    listener.onBannerFailed(BranelinView.this, BranelinErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                String[] size = adBannerSize.split("x");
                float density = getResources().getDisplayMetrics().density;
                setLayoutParams(new ViewGroup.LayoutParams((int) (Integer.parseInt(size[0]) * density),
                        (int) (Integer.parseInt(size[1]) * density)));
                listener.onBannerLoaded(BranelinView.this);
            }
        });
    }

    public void registerScreenStateBroadcastReceiver() {
        if (isScreenStateReceiverRegistered) return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(screenStateReceiver, filter);
        isScreenStateReceiverRegistered = true;
    }

    public void unregisterScreenStateBroadcastReceiver() {
        if (!isScreenStateReceiverRegistered) return;
        getContext().unregisterReceiver(screenStateReceiver);
        isScreenStateReceiverRegistered = false;
    }

    public void destroy() {
        unregisterScreenStateBroadcastReceiver();
        listener = null;
    }
}
