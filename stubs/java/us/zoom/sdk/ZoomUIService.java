/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

public class ZoomUIService {
    Class<?> meetingActivity = NewMeetingActivity.class;

    public void setNewMeetingUI(Class<?> activityClass) {
        meetingActivity = activityClass;
    }

    /** The plain meeting screen has no self view and no minimised form: nothing to change. */
    public void enableHideSelfView(boolean enable) {
    }

    public void enableMinimizeMeeting(boolean enable) {
    }
}
