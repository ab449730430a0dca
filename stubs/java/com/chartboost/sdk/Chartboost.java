/*
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt): no network. Caching marks an
 * interstitial ready at once; showing one tells the delegate it is shown; back while it is shown
 * closes it.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

/**
 * One shared instance holds all state, and onCreate clears the cache and any shown interstitial.
 * Any location can be cached, but only the default location is checked and shown. Showing needs a
 * cached one, and caching needs the delegate's consent.
 */
public class Chartboost {
    public static final String DEFAULT_LOCATION = "Default";

    public interface CBAgeGateConfirmation {}

    public static class CBPreferences {
        public CBLogging.Level loggingLevel;

        public void setLoggingLevel(CBLogging.Level level) {
            loggingLevel = level;
        }
    }

    private static final Chartboost shared = new Chartboost();

    public Activity activity;
    public String appId;
    public String appSignature;
    public boolean sessionStarted;
    private ChartboostDelegate delegate;
    private final CBPreferences preferences = new CBPreferences();
    private final Set<String> cached = new HashSet<>();
    private String showing;

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
        sessionStarted = false;
        cached.clear();
        showing = null;
    }

    public CBPreferences getPreferences() {
        return preferences;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onStop(Activity activity) {}

    public void onDestroy(Activity activity) {
        this.activity = null;
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial() {
        return cached.contains(DEFAULT_LOCATION);
    }

    public void showInterstitial() {
        if (cached.remove(DEFAULT_LOCATION)) {
            showing = DEFAULT_LOCATION;
            delegate.didShowInterstitial(DEFAULT_LOCATION);
        }
    }

    /** Closes the interstitial that is shown, if any, and tells whether back was used for it. */
    public boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        String location = showing;
        showing = null;
        delegate.didCloseInterstitial(location);
        delegate.didDismissInterstitial(location);
        return true;
    }
}
