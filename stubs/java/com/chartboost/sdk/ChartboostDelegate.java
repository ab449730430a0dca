/* Stand-in for the Chartboost SDK's delegate (see Chartboost.java): the callbacks the stand-in makes. */
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    void didCacheInterstitial(String location);

    void didShowInterstitial(String location);

    void didCloseInterstitial(String location);

    void didDismissInterstitial(String location);
}
