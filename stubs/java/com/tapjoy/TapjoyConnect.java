/*
 * Stand-in for the Tapjoy SDK (an offer-wall service, not rebuilt): no network. The point balance
 * starts at 0 and only completeOffer, a test's own call, raises it; spending more than the
 * balance fails; showOffers records that the offer wall opened.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    public static final String CURRENCY = "Coins";

    private static TapjoyConnect instance;

    public final Context context;
    public final String appId;
    public final String secretKey;
    public int pointRequests;
    public int offerWallsShown;
    public boolean paused;
    private int points;
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;

    private TapjoyConnect(Context context, String appId, String secretKey) {
        this.context = context;
        this.appId = appId;
        this.secretKey = secretKey;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(context, appId, secretKey);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedPointsNotifier = notifier;
    }

    public void appPause() {
        paused = true;
    }

    public void appResume() {
        paused = false;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        pointRequests++;
        // Answers within this call and never through getUpdatePointsFailed; the real SDK answers
        // only after asking its server.
        notifier.getUpdatePoints(CURRENCY, points);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount > points) {
            notifier.getSpendPointsResponseFailed("Balance too low");
            return;
        }
        points -= amount;
        notifier.getSpendPointsResponse(CURRENCY, points);
    }

    public void showOffers() {
        offerWallsShown++;
    }

    /** An offer completed: the balance rises and the earned-points notifier hears of it. */
    public void completeOffer(int amount) {
        points += amount;
        if (earnedPointsNotifier != null) {
            earnedPointsNotifier.earnedTapPoints(amount);
        }
    }
}
