/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** A plain meeting screen: shows the meeting number and display name, and closes when the meeting ends. */
public class NewMeetingActivity extends Activity implements MeetingServiceListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Meeting " + getIntent().getStringExtra(MeetingService.EXTRA_MEETING_NO)
                + "\n" + getIntent().getStringExtra(MeetingService.EXTRA_DISPLAY_NAME));
        setContentView(text);
        ZoomSDK.getInstance().getMeetingService().addListener(this);
    }

    @Override
    protected void onDestroy() {
        ZoomSDK.getInstance().getMeetingService().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            finish();
        }
    }

    @Override
    public void onMeetingParameterNotification(MeetingParameter meetingParameter) {
    }
}
