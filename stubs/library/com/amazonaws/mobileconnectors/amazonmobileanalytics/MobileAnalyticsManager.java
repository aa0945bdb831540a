// Stand-in for the mobile analytics SDK's manager, which is not served here. Analytics is an
// outside service, so this contacts nothing and takes no key or account: recorded events are kept
// on the device and written to Logcat when submitted.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAnalyticsManager {
    private static final String TAG = "MobileAnalytics";
    private final SessionClient sessionClient = new SessionClient();
    private final EventClient eventClient = new EventClient();

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public static class SessionClient {
        public void pauseSession() {
            Log.i(TAG, "Session paused");
        }

        public void resumeSession() {
            Log.i(TAG, "Session resumed");
        }
    }

    public static class EventClient {
        private final List<AnalyticsEvent> recordedEvents = new ArrayList<>();

        public AnalyticsEvent createEvent(String eventType) {
            return new AnalyticsEvent(eventType);
        }

        public void recordEvent(AnalyticsEvent event) {
            recordedEvents.add(event);
        }

        public void submitEvents() {
            for (AnalyticsEvent event : recordedEvents) {
                Log.i(TAG, "Event: " + event);
            }
            recordedEvents.clear();
        }
    }
}
