/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

public class ZoomUIService {
    Class<?> meetingActivity = NewMeetingActivity.class;
    boolean hideSelfView;
    boolean minimizeMeeting = true;

    public void setNewMeetingUI(Class<?> activityClass) {
        meetingActivity = activityClass;
    }

    public void enableHideSelfView(boolean enable) {
        hideSelfView = enable;
    }

    public void enableMinimizeMeeting(boolean enable) {
        minimizeMeeting = enable;
    }
}
