// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): shows no ads.
// Loading fails (no ad network) unless a test calls offerOneAdForTest(): then the next
// loadAd succeeds and show() reports the reward once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean offered;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) { }

    /** Test switch: the next loadAd (of any RewardedAd) gets one ad. */
    public static void offerOneAdForTest() { offered = true; }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final boolean ok = offered;
        offered = false;
        if (ok) loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (callback == null) return;
                if (ok) callback.onRewardedAdLoaded();
                else callback.onRewardedAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onUserEarnedReward(new RewardItem());
    }
}
