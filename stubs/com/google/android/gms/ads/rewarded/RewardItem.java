// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): shows no ads.
package com.google.android.gms.ads.rewarded;

public class RewardItem { }
