/* Stand-in for the Chartboost SDK's error types (see Chartboost.java); the stand-in reports none. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {}

    public enum CBClickError {}
}
