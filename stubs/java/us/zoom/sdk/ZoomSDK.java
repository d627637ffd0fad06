/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {
    private static ZoomSDK instance;
    private boolean initialized;
    private final MeetingService meetingService = new MeetingService();
    private final ZoomUIService zoomUIService = new ZoomUIService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /** Succeeds (0) with a JWT token; without one answers 1, invalid arguments. */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        initialized = params.jwtToken != null && !params.jwtToken.isEmpty();
        listener.onZoomSDKInitializeResult(initialized ? 0 : 1, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getVersion(Context context) {
        return "stand-in";
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public ZoomUIService getZoomUIService() {
        return zoomUIService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }
}
