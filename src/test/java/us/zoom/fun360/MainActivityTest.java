/*
 * Drives MainActivity under Robolectric against a local HTTP Server on port 8360, whose accounts,
 * matches, keys and contexts each test edits before or during the run. setUp makes a fresh Server,
 * clears the SDK's static instance and withdraws any offered update; tearDown destroys the
 * activity and stops the server. Helpers open the activity, type credentials and click sign-in,
 * and until pumps the main looper so that background answers reach the UI before the assertions
 * run.
 */
package us.zoom.fun360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.Server;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

/** Each job of the app, run from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The schedule URL the app is expected to load after signing in with the default account;
     * tests compare the WebView's last loaded URL against it.
     */
    private static final String SCHEDULE = "http://localhost:8360/sched?appid=11&username=fan&password=fan360&device=android";
    private Server server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new Server(8360);
        // Nulls ZoomSDK's static instance field, so a test does not see an SDK that an earlier
        // test initialized.
        Field sdk = ZoomSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        // The update offer is static in AppUpdateManager, so it must be reset here, or a test that
        // offered an update would affect the tests after it.
        AppUpdateManager.offerUpdate(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Stops the listener with no delay, so the next setUp can bind port 8360 again.
        server.http.stop(0);
    }

    @Test
    public void opensOnSignInTabWithSavedCredentialsPrefilled() throws Exception {
        // The first open has no saved session, so the username field is empty; after a full
        // sign-in the activity is destroyed and rebuilt, and the fields come back filled from the
        // stored session.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTabWelcome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewTabPage2).getVisibility());
        assertEquals("", text(R.id.username));
        signIn("fan", "fan360");
        // Waits until sign-in has run through to the SDK start before the activity is torn down.
        until(() -> ZoomSDK.getInstance().isInitialized());
        controller.pause().stop().destroy();
        open();
        assertEquals("fan", text(R.id.username));
        assertEquals("fan360", text(R.id.password));
    }

    @Test
    public void signInShowsMatchesMessagesVersionScheduleAndStartsSdk() throws Exception {
        // A password containing & tests the encoding: the schedule URL must carry it as fan%26360.
        server.accounts.get("fan").password = "fan&360";
        signedIn("fan", "fan&360");
        assertEquals(View.GONE, activity.findViewById(R.id.viewTabWelcome).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTabPage2).getVisibility());
        // The server starts with two matches, index 0 active and index 1 inactive, shown with the
        // online and offline images.
        assertEquals(2, grid().getAdapter().getCount());
        assertMatch(0, "Final", R.drawable.online);
        assertMatch(1, "Semi-final", R.drawable.offline);
        assertEquals("Your account expires on 2099-12-31.", text(R.id.server_account_expiry_message));
        assertEquals("Enjoy the games!", text(R.id.account_personal_message));
        assertEquals("v1.0", text(R.id.vNumber));
        assertEquals(SCHEDULE.replace("fan360", "fan%26360"),
                shadowOf((WebView) activity.findViewById(R.id.webViewSchedule)).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.signin).isEnabled());
    }

    @Test
    public void signInWithEmptyFieldWrongPasswordOrOutdatedApp() throws Exception {
        // With an empty password, the progress view is gone right after the click, without any
        // looper pumping.
        signIn("fan", "");
        assertEquals(View.GONE, activity.findViewById(R.id.linProgress).getVisibility());

        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        activity.findViewById(R.id.signin).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong username or password.", alertMessage());

        // Raising the server's minimum version makes this app too old, so instead of signing in it
        // starts an ACTION_VIEW intent on the server's apk download.
        server.minVersion = 2;
        ((EditText) activity.findViewById(R.id.password)).setText("fan360");
        activity.findViewById(R.id.signin).performClick();
        // peek does not take the intent, so getNextStartedActivity below still returns it.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://localhost:8360/fun360.apk", update.getDataString());
    }

    @Test
    public void refreshShowsTheServersChanges() throws Exception {
        signedIn("fan", "fan360");
        // Server changes made after sign-in only show once refresh asks again; here match 1 turns
        // active and a third, inactive match is added.
        server.matches.get(1).active = true;
        server.matches.add(new Server.Match("Quarter-final", false, "85011112222", "qf", "m3", "Friday 19:00"));
        activity.findViewById(R.id.refreshMatchlist).performClick();
        // The click disables the refresh button at once, before any answer arrives.
        assertFalse(activity.findViewById(R.id.refreshMatchlist).isEnabled());
        until(() -> grid().getAdapter().getCount() == 3);
        assertMatch(1, "Semi-final", R.drawable.online);
        assertMatch(2, "Quarter-final", R.drawable.offline);
    }

    @Test
    public void refreshWithoutAnAnswerHidesProgressAndShowsAlert() throws Exception {
        signedIn("fan", "fan360");
        // With the /init.php context removed, the request gets an error status, so makeHttpRequest
        // returns null, and the app shows the connectivity alert and hides progress.
        server.http.removeContext("/init.php");
        activity.findViewById(R.id.refreshMatchlist).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.connectivity_issue), alertMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.linProgress).getVisibility());
    }

    @Test
    public void tappingAMatchWarnsWhenInactiveAndJoinsItsMeetingWhenActive() throws Exception {
        signedIn("fan", "fan360");
        // Index 1 is inactive, so the tap only raises an alert and starts no meeting.
        tap(1);
        assertEquals(activity.getString(R.string.stream_not_active), alertMessage());

        // Index 0 is active: the SDK joins at once, and MyMeetingActivity is started with that
        // match's meeting number.
        tap(0);
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meetings().getMeetingStatus());
        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("85012345678", meeting.getStringExtra(MeetingService.EXTRA_MEETING_NO));
        // The shown name is the prefix, a U+2026 ellipsis and five letters; the next assertion
        // pins those letters to GetNewDisplayName of the prefix plus the meeting number.
        String name = "F360\u2026fan\u2026Ann", shown = meeting.getStringExtra(MeetingService.EXTRA_DISPLAY_NAME);
        assertTrue(shown, shown.matches(name + "\u2026[a-zA-Z]{5}"));
        assertEquals(name + "\u2026" + activity.GetNewDisplayName(name + "\u202685012345678"), shown);
        assertEquals(View.GONE, activity.findViewById(R.id.viewTabPage2).getVisibility());
    }

    @Test
    public void meetingStatusShowsMessagesAndBringsTheListBack() throws Exception {
        signedIn("fan", "fan360");
        tap(0);
        // The status callback is called directly, not from the SDK, so that each message can be
        // checked on its own.
        activity.onMeetingStatusChanged(MeetingStatus.MEETING_STATUS_WAITINGFORHOST, 0, 0);
        assertEquals(activity.getString(R.string.stream_will_begin_shortly), alertMessage());

        meetings().leaveCurrentMeeting(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTabPage2).getVisibility());

        tap(0);
        // A FAILED status with error 4 gives the sdk_version_too_low toast and also brings the
        // list back.
        activity.onMeetingStatusChanged(MeetingStatus.MEETING_STATUS_FAILED, 4, 0);
        assertEquals(activity.getString(R.string.sdk_version_too_low), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTabPage2).getVisibility());
    }

    @Test
    public void backFromTheMeetingScreenShowsTheListAndTapReturnsToTheMeeting() throws Exception {
        signedIn("fan", "fan360");
        tap(0);
        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Back on the meeting screen starts MainActivity with the ReturnFromMeeting action and
        // finishes; newIntent delivers that intent to the existing activity, which must then show
        // the list.
        Robolectric.buildActivity(MyMeetingActivity.class, meeting).setup().get().onBackPressed();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("us.zoom.fun360.action.ReturnFromMeeting", back.getAction());
        controller.newIntent(back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTabPage2).getVisibility());

        // A second tap while still in the meeting only reopens the meeting screen, and the status
        // stays in meeting.
        tap(0);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyMeetingActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meetings().getMeetingStatus());
    }

    @Test
    public void signInOnAnotherDeviceLeavesTheMeetingAndCloses() throws Exception {
        // With a one-second check interval, changing the account's device makes the next session
        // check fail, so the app leaves the meeting and finishes.
        server.sessionCheckSeconds = 1;
        signedIn("fan", "fan360");
        tap(0);
        server.accounts.get("fan").device = "another-device";
        until(() -> activity.isFinishing());
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, meetings().getMeetingStatus());
    }

    @Test
    public void sessionCheckWithoutAnAnswerKeepsTheMeeting() throws Exception {
        signedIn("fan", "fan360");
        // With /init.php gone, the session check gets no answer, and a missing answer must not end
        // the meeting.
        server.http.removeContext("/init.php");
        tap(0);
        // Sleeps first and then pumps the looper, so that any background check has time to post
        // its result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, meetings().getMeetingStatus());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateFlagWithoutAnUpdateShowsNothing() throws Exception {
        // This account's sign-in touches the update path, but with no update offered, no bar
        // appears.
        signedIn("early", "early360");
        assertNull(find(activity.getWindow().getDecorView(), "New app is ready!"));
    }

    @Test
    public void offeredUpdateDownloadsAndInstallsOnTap() throws Exception {
        // With an offer, AppUpdateManager here reports the download at once, so the bar with its
        // Install action appears; tapping it completes the update, after which no update is
        // available.
        AppUpdateManager.offerUpdate(true);
        signedIn("early", "early360");
        assertNotNull(find(activity.getWindow().getDecorView(), "New app is ready!"));
        find(activity.getWindow().getDecorView(), "Install").performClick();
        // This Task calls its listener at once, so the assertion runs before the test returns.
        AppUpdateManagerFactory.create(activity).getAppUpdateInfo().addOnSuccessListener(
                info -> assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, info.updateAvailability()));
    }

    @Test
    public void keyServerWithoutAnswerClosesTheApp() throws Exception {
        // Without the /keys context, the key fetch gets no answer; the app shows a toast and kills
        // its own process, which ShadowProcess records.
        server.http.removeContext("/keys");
        signIn("fan", "fan360");
        until(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("Something went wrong. Please check your Internet connection and try again...",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyServerRefusalShowsAlert() throws Exception {
        // An empty key table makes the server refuse the key request; the app alerts and leaves
        // the SDK uninitialized.
        server.appKeys.clear();
        signIn("fan", "fan360");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.token_fetch_failed), alertMessage());
        assertFalse(ZoomSDK.getInstance().isInitialized());
    }

    @Test
    public void sdkStartErrorShowsAlert() throws Exception {
        // An empty third key field makes SDK initialization report an error, and the alert quotes
        // its codes.
        server.appKeys.put("11", new String[] {"key", "secret", ""});
        signIn("fan", "fan360");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Failed to initialize System SDK. Error: 1, internalErrorCode= 0", alertMessage());
    }

    @Test
    public void schedulePageErrorShowsAlert() throws Exception {
        signedIn("fan", "fan360");
        WebView schedule = activity.findViewById(R.id.webViewSchedule);
        // Calls the WebViewClient's error callback directly with code -2; the alert shows its
        // description.
        shadowOf(schedule).getWebViewClient().onReceivedError(schedule, -2, "net::ERR_CONNECTION_REFUSED", SCHEDULE);
        assertEquals("net::ERR_CONNECTION_REFUSED", alertMessage());
    }

    @Test
    public void dolphinDecryptReturnsWhatEncryptGave() throws Exception {
        // Round trip: the ciphertext differs from the input and decrypts back to it.
        String sealed = Dolphin.encrypt("85012345678,kick0ff");
        assertNotEquals("85012345678,kick0ff", sealed);
        assertEquals("85012345678,kick0ff", Dolphin.decrypt(sealed));
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void signIn(String username, String password) {
        // Opens a new activity only when none is alive, so a test can sign in several times in the
        // same one.
        if (activity == null || activity.isDestroyed()) {
            open();
        }
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signin).performClick();
    }

    private void signedIn(String username, String password) throws InterruptedException {
        signIn(username, password);
        until(() -> ZoomSDK.getInstance().isInitialized());
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no sleep; a
        // timeout fails the test instead of hanging it.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private GridView grid() {
        return activity.findViewById(R.id.matchlist);
    }

    private void tap(int position) {
        // Builds the item view fresh and passes it to performItemClick with id 0, so the grid's
        // click listener runs as it would for a real tap.
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, 0);
    }

    private void assertMatch(int position, String name, int image) {
        // A fresh item view reflects the adapter's data at the time of the call.
        View item = grid().getAdapter().getView(position, null, grid());
        assertEquals(name, ((TextView) item.findViewById(R.id.matchname)).getText().toString());
        ImageView indicator = item.findViewById(R.id.online_indicator);
        // Compares the resource id the drawable was created from, since drawables themselves
        // cannot be compared.
        assertEquals(image, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }

    private static MeetingService meetings() {
        return ZoomSDK.getInstance().getMeetingService();
    }

    private static TextView find(View view, String text) {
        // Depth-first search that returns the first TextView, Buttons included, whose text matches
        // exactly, or null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
