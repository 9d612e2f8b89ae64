/*
 * Keeps the session id and market id in static fields, so all instances share one value and the
 * latest setter call wins. Until set, the session id is null and the market id is 0.
 */
package ru.calvevel;

/**
 * Session id and market id shared by every client instance.
 */
public class SMSActivatePrivacyMagicConstant {
    private static String userSessionId;
    private static int marketId;

    public static String getUserSessionId() {
        return userSessionId;
    }

    public static void setUserSessionId(String userSessionId) {
        SMSActivatePrivacyMagicConstant.userSessionId = userSessionId;
    }

    public static int getMarketId() {
        return marketId;
    }

    public static void setMarketId(int marketId) {
        SMSActivatePrivacyMagicConstant.marketId = marketId;
    }
}
