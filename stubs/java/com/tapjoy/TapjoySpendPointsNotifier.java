/* Stand-in for the Tapjoy SDK's spend callback (see TapjoyConnect.java). */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
