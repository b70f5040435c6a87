/*
 * Lazy singleton over Firebase Analytics: sets user properties and logs events with their
 * parameter bundles. Here FirebaseAnalytics is the stand-in in stubs/, which only logs what it
 * gets.
 */
package in.melvilix.client.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private static AnalyticsHelper instance;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The context of the first call is used; later contexts are ignored.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper(context);
        }
        return instance;
    }

    private AnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void setUserProperty(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void setEventLogs(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
