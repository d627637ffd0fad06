/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** Joining puts the meeting in progress and opens the meeting screen given to ZoomUIService. */
public class MeetingService {
    public static final String EXTRA_MEETING_NO = "meetingNo";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    private final Set<MeetingServiceListener> listeners = new LinkedHashSet<MeetingServiceListener>();
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private Intent meetingScreen;

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public MeetingStatus getMeetingStatus() {
        return status;
    }

    public void joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        meetingScreen = new Intent(context, ZoomSDK.getInstance().getZoomUIService().meetingActivity)
                .putExtra(EXTRA_MEETING_NO, params.meetingNo)
                .putExtra(EXTRA_DISPLAY_NAME, params.displayName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setStatus(MeetingStatus.MEETING_STATUS_INMEETING);
        context.startActivity(meetingScreen);
    }

    public void returnToMeeting(Context context) {
        if (meetingScreen != null) {
            context.startActivity(meetingScreen);
        }
    }

    public void leaveCurrentMeeting(boolean endMeeting) {
        meetingScreen = null;
        setStatus(MeetingStatus.MEETING_STATUS_IDLE);
    }

    private void setStatus(MeetingStatus newStatus) {
        status = newStatus;
        for (MeetingServiceListener listener : new ArrayList<MeetingServiceListener>(listeners)) {
            listener.onMeetingStatusChanged(newStatus, 0, 0);
        }
    }
}
