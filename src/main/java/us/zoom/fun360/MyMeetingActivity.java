package us.zoom.fun360;

import android.content.Intent;

import us.zoom.sdk.NewMeetingActivity;

/**
 * The meeting screen that MainActivity hands to the SDK; back leaves the meeting running and shows the match list.
 */
public class MyMeetingActivity extends NewMeetingActivity {
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("us.zoom.fun360.action.ReturnFromMeeting");
        intent.putExtra(MainActivity.EXTRA_TAB_ID, MainActivity.TAB_PAGE_2);
        startActivity(intent);
        finish();
    }
}
