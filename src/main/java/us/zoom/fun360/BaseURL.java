package us.zoom.fun360;

/**
 * The server addresses that the portal hands out: requests, session checks and the schedule page.
 */
public class BaseURL {
    private static volatile String url;
    private static volatile String sessionURL;
    private static volatile String scheduleURL;

    public static String getURL() {
        return url;
    }

    public static void setURL(String url) {
        BaseURL.url = url;
    }

    public static String getSessionURL() {
        return sessionURL;
    }

    public static void setSessionURL(String sessionURL) {
        BaseURL.sessionURL = sessionURL;
    }

    public static String getScheduleURL() {
        return scheduleURL;
    }

    public static void setScheduleURL(String scheduleURL) {
        BaseURL.scheduleURL = scheduleURL;
    }
}
