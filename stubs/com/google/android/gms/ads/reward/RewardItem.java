// Stand-in for Google Mobile Ads' RewardItem (not served here): the app only receives it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
