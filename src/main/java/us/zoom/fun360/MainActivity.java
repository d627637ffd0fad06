/*
 * Signs a user in against a remote server, lists the matches it returns beside a schedule web
 * page, and joins the Zoom meeting of a chosen match through the Zoom SDK. AttemptLogin first
 * resolves the server URLs through getPortal and then posts the login; on success it starts
 * AttemptAppKeys, which fetches a JWT and initializes the SDK, and the SDK's answer arrives in
 * onZoomSDKInitializeResult, which re-enables sign-in and loads the schedule. The parsed match
 * list in matchlist is shared by the adapter, the item click handler and RefreshList, and
 * selectedMatchData carries the clicked entry into startMeeting. Once a meeting is opened, a
 * single-thread scheduler repeatedly runs AutoSessionChecker, which leaves the meeting and closes
 * the activity when the server answers with success 0. Meeting status callbacks and the
 * ReturnFromMeeting intent send the view back to the match page.
 */
package us.zoom.fun360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.NameValuePair;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingParameter;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.VideoAspectRatioType;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements Constants, MeetingServiceListener, ZoomSDKInitializeListener{
    /**
     * Intent extra read by onNewIntent to choose which tab selectTab shows when the activity is
     * brought back from a meeting.
     */
    public static final String EXTRA_TAB_ID = "tabId";
    /**
     * Tab ids accepted by selectTab: TAB_WELCOME shows the login view, TAB_PAGE_2 the match list
     * and schedule, and TAB_MEETING joins or returns to a meeting instead of showing a view.
     */
    public static final int TAB_WELCOME = 1;
    public static final int TAB_MEETING = 2;
    public static final int TAB_PAGE_2 = 3;
    /**
     * Name shown in the meeting. It is overwritten after login and again in startMeeting, and
     * being public static it keeps its value across activity instances.
     */
    public static String DISPLAY_NAME = "User";
    /**
     * Base display name saved after login. startMeeting builds DISPLAY_NAME from this value
     * instead of from DISPLAY_NAME itself, so repeated joins do not keep appending suffixes.
     */
    public static String T_DISPLAY_NAME = "";
    private View viewTabWelcome;
    private View viewTabPage2;
    private TextView server_account_expiry_message;
    private TextView account_personal_message;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button signInButton;
    private LinearLayout linProgress;
    private TextView loadingTxt;
    private ZoomSDK zoomSDK;
    private SessionManagement session;
    /**
     * Single-thread scheduler that runs the periodic session check. It is created in setupTabs,
     * started once by sessionChecker and shut down in onDestroy or after a rejected session.
     */
    private ScheduledExecutorService service;
    /**
     * Delay in seconds between session checks, taken from the login response field "svrnum". It is
     * zero until a login succeeds, and the scheduler rejects a delay that is not positive.
     */
    private int sessionTimer;
    /**
     * Set once the periodic check is scheduled, so opening further meetings does not add more
     * schedules.
     */
    private boolean sessionChecking;
    private GridView datalist;
    private CustomAdapter customAdapter;
    /**
     * Matches parsed from the login or refresh response. Each map holds the keys auth_token,
     * matchid, pass, name, active and schedule, and the first three are already decrypted.
     */
    private ArrayList<HashMap<String, String>> matchlist;

    private Button refreshMatchlist;
    private WebView scheduleView;
    private TextView vNumber;
    /**
     * Entry chosen in the grid, read by startMeeting. It is only assigned for matches whose
     * "active" value is "1".
     */
    private HashMap<String, String> selectedMatchData;
    /**
     * Play in-app update manager and its listener. Both are created only when the login response
     * has uFlag 1, which is why onDestroy checks for null before unregistering.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        linProgress = findViewById(R.id.linProgress);
        loadingTxt = findViewById(R.id.loadingTxt);

        // setupTabs assigns signInButton and the other views, so it must run before the click
        // listener below is attached.
        setupTabs();

        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When either field is empty the click does nothing, and no request is sent.
                if (usernameEditText.getText().toString().equals("")
                        || passwordEditText.getText().toString().equals("")) {
                } else {
                    // Hides the soft keyboard so the progress overlay is visible. Any failure here
                    // is ignored, so the login still starts.
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Arguments are passed by position: username, password and device UUID, read
                    // back as args[0], args[1] and args[2] in AttemptLogin.doInBackground.
                    new AttemptLogin().execute(usernameEditText.getText()
                                    .toString(),
                            passwordEditText.getText().toString(),
                            new DeviceUuidFactory(getApplicationContext()).getDeviceUuid()
                                    .toString());
                }
            }
        });
    }

    /**
     * Builds the schedule page address from the stored credentials. Uri.encode escapes reserved
     * characters, so a username such as "a&b" becomes "a%26b" and cannot break the query string.
     * BaseURL must already hold a schedule URL, which getPortal sets during login.
     */
    private String getScheduleViewUrl() {
        return BaseURL.getScheduleURL() + "?appid=11&username=" + Uri.encode(session.getUserDetails().get("username"))
                + "&password=" + Uri.encode(session.getUserDetails().get("password")) + "&device=android";

    }

    /**
     * Looks up the views, creates the session store and the scheduler, prefills saved credentials,
     * and wires the refresh button and grid click handlers, ending on the welcome tab.
     */
    private void setupTabs() {


        // Tab Handling
        viewTabWelcome = findViewById(R.id.viewTabWelcome);
        viewTabPage2 = findViewById(R.id.viewTabPage2);
        signInButton = findViewById(R.id.signin);
        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);

        // Session Manager Instance
        session = new SessionManagement(getApplicationContext());
        server_account_expiry_message = findViewById(R.id.server_account_expiry_message);
        account_personal_message = findViewById(R.id.account_personal_message);

        datalist = findViewById(R.id.matchlist);
        refreshMatchlist = findViewById(R.id.refreshMatchlist);
        service = Executors.newSingleThreadScheduledExecutor();
        scheduleView = findViewById(R.id.webViewSchedule);
        vNumber = findViewById(R.id.vNumber);

        // Prefill the saved credentials
        if(session.isLoggedIn()){
            // Only prefills the fields. Signing in still needs a click on the focused sign-in
            // button.
            usernameEditText.setText(session.getUserDetails().get("username"));
            passwordEditText.setText(session.getUserDetails().get("password"));
            signInButton.requestFocus();
        }

        selectTab(TAB_WELCOME);
        refreshMatchlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresh button stays disabled for 10000 ms to limit how often the schedule
                // and list are reloaded. The Timer callback runs on a background thread, so
                // re-enabling is posted back to the UI thread.
                refreshMatchlist.setEnabled(false);
                // The cache is cleared first so the reload fetches a fresh schedule page instead
                // of a cached copy.
                scheduleView.clearCache(true);
                scheduleView.loadUrl(getScheduleViewUrl());
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMatchlist.setEnabled(true);
                            }
                        });
                    }
                }, 10000);
                // RefreshList's constructor changes views, so it must be created on the UI thread,
                // as this click handler is.
                new RefreshList().execute(session.getUserDetails().get("username"),session.getUserDetails().get("password"));
            }
        });
        datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter returns the match name, not the map, so the entry is looked up again
                // by name. With duplicate names the first matching entry wins.
                String s = (String) customAdapter.getItem(position);
                HashMap<String,String> obj = findMatchByName(s);
                if(obj != null) {
                    // Only active matches ("1") open a meeting. Any other value shows a warning
                    // and leaves selectedMatchData unchanged.
                    if(obj.get("active").equals("1")) {
                        selectedMatchData = obj;
                        selectTab(TAB_MEETING);
                    }
                    else
                    {
                        AlertDialogPopUp("WARNING!",getString(R.string.stream_not_active));
                    }
                }
            }
        });
    }

    /**
     * Linear, case-insensitive search over matchlist by "name". It returns the first hit, so
     * "Final" and "final" resolve to the same entry, and it returns null when nothing matches.
     */
    private HashMap<String,String> findMatchByName(String target)
    {
        for(int i=0;i<matchlist.size();i++)
        {
            if(matchlist.get(i).get("name").equalsIgnoreCase(target))
            {
                return matchlist.get(i);
            }
        }
        return null;
    }

    /**
     * Ids other than the three tab constants change nothing. TAB_MEETING does not show a view of
     * its own but hands control to the SDK meeting UI.
     */
    private void selectTab(int tabId) {
        if (tabId==TAB_WELCOME) {
            viewTabWelcome.setVisibility(View.VISIBLE);
            viewTabPage2.setVisibility(View.GONE);
        } else if (tabId==TAB_PAGE_2) {
            viewTabWelcome.setVisibility(View.GONE);
            viewTabPage2.setVisibility(View.VISIBLE);
        } else if (tabId==TAB_MEETING) {
            ZoomSDK sdk = ZoomSDK.getInstance();
            // Joining needs an initialized SDK. Without one a warning is shown and neither the
            // views nor the session check change.
            if(!sdk.isInitialized()){
                AlertDialogPopUp("WARNING!",getString(R.string.sdk_not_initialized));
                return;
            }
            // Makes the SDK open MyMeetingActivity as its meeting screen instead of its default
            // one.
            ZoomSDK.getInstance().getZoomUIService().setNewMeetingUI(MyMeetingActivity.class);
            MeetingService meetingService = sdk.getMeetingService();
            if(null == meetingService)
                return;
            // An idle service means no meeting is running, so a new join starts. Otherwise the
            // existing meeting screen is brought back.
            if(meetingService.getMeetingStatus() == MeetingStatus.MEETING_STATUS_IDLE) {
                viewTabWelcome.setVisibility(View.GONE);
                viewTabPage2.setVisibility(View.GONE);
                startMeeting();
            } else {
                meetingService.returnToMeeting(this);
            }
            // Passing 0 for both animations switches screens without a transition.
            overridePendingTransition(0, 0);
            // Started only from the meeting tab, so sessions are checked only after a meeting has
            // been opened at least once.
            sessionChecker();
        }
    }
    /**
     * Shows a cancelable dialog with a single OK button that only dismisses it.
     */
    public void AlertDialogPopUp(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Schedules AutoSessionChecker with no initial delay and then every sessionTimer seconds after
     * each run ends. The sessionChecking flag makes repeated calls return early.
     */
    private void sessionChecker()
    {
        if (sessionChecking)
            return;
        sessionChecking = true;
        service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Each run checks only while a login session is stored. The check is a new
                // AsyncTask each time because an AsyncTask instance can execute only once.
                if (session.isLoggedIn()) {
                    new AutoSessionChecker().execute(session.getUserDetails().get("username"),new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
                }
            }
        },
        0,
        sessionTimer,
        TimeUnit.SECONDS);
    }

    /**
     * Stops the session scheduler and detaches this activity from the meeting service and update
     * manager, so no callbacks reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(!service.isTerminated())
            service.shutdown();
        if(zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            // The listener is removed only when the SDK is initialized, since registration happens
            // only after initialization.
            meetingService.removeListener(this);
        }
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(0, 0);
        // Only the ReturnFromMeeting action switches tabs, and a missing tab extra falls back to
        // TAB_PAGE_2, the match page.
        if ("us.zoom.fun360.action.ReturnFromMeeting".equals(intent.getAction())){
            selectTab(intent.getIntExtra(MainActivity.EXTRA_TAB_ID,TAB_PAGE_2));
        }
    }

    /**
     * Callback for zoomSDK.initialize started in AttemptAppKeys. A non-zero errorCode shows both
     * codes in a dialog and leaves sign-in and the schedule as they are.
     */
    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {

        Log.e("SDKVER",ZoomSDK.getInstance().getVersion(getApplicationContext()));
        if(errorCode != 0){
            AlertDialogPopUp("ERROR!","Failed to initialize System SDK. Error: " + errorCode + ", internalErrorCode= " + internalErrorCode);
        }
        else {
            // On success the sign-in button and progress overlay are restored, and the meeting
            // listener is registered so status changes reach onMeetingStatusChanged.
            signInButton.setText(R.string.sign_in_button_text);
            signInButton.setEnabled(true);
            linProgress.setVisibility(View.GONE);
            registerMeetingServiceListener();
            // The schedule page needs JavaScript. Initial scale 1 combined with wide viewport and
            // overview mode fits the whole page to the view's width.
            scheduleView.getSettings().setJavaScriptEnabled(true);
            scheduleView.clearCache(true);
            scheduleView.setInitialScale(1);
            scheduleView.getSettings().setLoadWithOverviewMode(true);
            scheduleView.getSettings().setUseWideViewPort(true);
            scheduleView.setBackgroundColor(Color.TRANSPARENT);
            // Any load error of the schedule page is shown as a dialog with the error description.
            scheduleView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    AlertDialogPopUp("ERROR!",description);
                }

                // Newer WebView versions call this overload. Forwarding it to the older signature
                // gives the same dialog on both.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Redirect to deprecated method, so you can use it in all SDK versions
                    onReceivedError(
                            view,
                            error.getErrorCode(),
                            error.getDescription().toString(),
                            request.getUrl().toString());
                }
            });
            // The schedule is first loaded only after the SDK is ready, because this runs only on
            // a successful initialization.
            scheduleView.loadUrl(getScheduleViewUrl());
        }
    }

    /**
     * Registers this activity for meeting status callbacks. A null meeting service leaves
     * registration out.
     */
    private void registerMeetingServiceListener() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if(meetingService != null ) {
            meetingService.addListener(this);
        }
    }


    /**
     * Joins the meeting of the selected match
     */
    public void startMeeting() {

        // Requires selectedMatchData to be set by the grid click handler before
        // selectTab(TAB_MEETING) calls this method.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if(!zoomSDK.isInitialized()){
            AlertDialogPopUp("ERROR!",getString(R.string.sdk_not_initialized));
            return;
        }

        MeetingService meetingService = zoomSDK.getMeetingService();

        // Join options remove the title bar, the bottom toolbar, invites, the driving mode, the
        // webinar register dialog and the meeting error messages from the SDK meeting UI.
        JoinMeetingOptions opts = new JoinMeetingOptions();
        opts.no_driving_mode = true;
        opts.no_webinar_register_dialog = true;
        opts.no_titlebar = true;
        opts.no_bottom_toolbar = true;
        opts.no_invite = true;
        opts.no_meeting_error_message = true;

        JoinMeetingParams params = new JoinMeetingParams();

        // auth_token holds the meeting number and password separated by a comma, for example
        // "123456789,abc" gives meetingNo "123456789" and password "abc". A value without a comma
        // makes arr[1] throw here.
        String[] arr = selectedMatchData.get("auth_token").split(",");
        params.password = arr[1];
        params.meetingNo = arr[0];


        try {
            // The name is the login base name, an ellipsis and a five-letter tag derived from the
            // base name plus the meeting number. If deriving the tag throws, the exception is
            // printed and DISPLAY_NAME keeps its previous value.
            DISPLAY_NAME = T_DISPLAY_NAME + "\u2026" + GetNewDisplayName(T_DISPLAY_NAME + "\u2026" +  arr[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.displayName = DISPLAY_NAME;


        // Hides the user's own video tile and turns off minimizing the meeting window.
        ZoomSDK.getInstance().getZoomUIService().enableHideSelfView(true);
        ZoomSDK.getInstance().getZoomUIService().enableMinimizeMeeting(false);

        // The join request is sent before the settings below are applied. The settings are stored
        // in the SDK and also apply to later joins.
        meetingService.joinMeetingWithParams(this.getApplicationContext(), params, opts);


        // Settings that mute the microphone, turn video off and skip the preview on join, hide
        // users without video, disable chat and copying the meeting URL, and switch layouts from
        // two users on.
        MeetingSettingsHelper meetingSettingsHelper = zoomSDK.getMeetingSettingsHelper();
        meetingSettingsHelper.setNoUserJoinOrLeaveTipEnabled(true);
        meetingSettingsHelper.setHideNoVideoUsersEnabled(true);
        meetingSettingsHelper.setSwitchVideoLayoutUserCountThreshold(2);
        meetingSettingsHelper.enable720p(true);
        meetingSettingsHelper.setMuteMyMicrophoneWhenJoinMeeting(true);
        meetingSettingsHelper.setVideoAspectRatio(VideoAspectRatioType.Original);
        meetingSettingsHelper.disableShowVideoPreviewWhenJoinMeeting(true);
        meetingSettingsHelper.enableForceAutoStartMyVideoWhenJoinMeeting(false);
        meetingSettingsHelper.disableCopyMeetingUrl(true);
        meetingSettingsHelper.disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(true);
        meetingSettingsHelper.disableChatUI(true);
        meetingSettingsHelper.setAlwaysShowMeetingToolbarEnabled(false);
        meetingSettingsHelper.setTurnOffMyVideoWhenJoinMeeting(true);
    }

    /**
     * Derives a short tag from a name: it encrypts the name with Dolphin, keeps only ASCII letters
     * and returns the last five. For example, if the letters left are "abcdefgh" the result is
     * "defgh". Fewer than five letters makes substring throw, and the exception reaches the
     * caller.
     */
    public String GetNewDisplayName(String oldDisplayName) throws Exception {
        String new_display_name = Dolphin.encrypt(oldDisplayName);
        new_display_name = new_display_name.replaceAll("[^a-zA-Z]", "");
        new_display_name = new_display_name.substring(new_display_name.length() - 5);
        return new_display_name;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any end state (idle, failed or disconnecting) sends the view to the match page. A failure
     * with errorCode 4 also shows the sdk_version_too_low message, and waiting for the host shows
     * a notice dialog.
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode,
                                       int internalErrorCode) {
        if(meetingStatus == MeetingStatus.MEETING_STATUS_FAILED && errorCode == 4) {
            Toast.makeText(this, getString(R.string.sdk_version_too_low), Toast.LENGTH_LONG).show();
        }
        if(meetingStatus == MeetingStatus.MEETING_STATUS_IDLE || meetingStatus == MeetingStatus.MEETING_STATUS_FAILED) {
            selectTab(TAB_PAGE_2);
        }
        if(meetingStatus == MeetingStatus.MEETING_STATUS_WAITINGFORHOST) {
            AlertDialogPopUp("Message!",getString(R.string.stream_will_begin_shortly));
        }
        if(meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING){
            selectTab(TAB_PAGE_2);
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {
    }

    @Override
    public void onMeetingParameterNotification(MeetingParameter meetingParameter) {

    }

    /**
     * Reads the portal response. With success 1 the login and session URLs get "/init.php"
     * appended, with success 2 they get "/static.php", and "sched" becomes the schedule URL. For
     * url "X" and url2 "Y" with success 1, BaseURL holds "X/init.php" and "Y/init.php". Other
     * values, or a parse error, leave BaseURL unchanged.
     */
    private void setBaseURLs(Object json) {
        JSONObject jsnObj;
        try {
            jsnObj = new JSONObject(json.toString());
            String url;
            String surl;
            if (jsnObj.getInt("success") == 1) {
                url = jsnObj.getString("url") + "/init.php";
                surl = jsnObj.getString("url2") + "/init.php";
                BaseURL.setURL(url);
                BaseURL.setSessionURL(surl);
                BaseURL.setScheduleURL(jsnObj.getString("sched"));
            } else if (jsnObj.getInt("success") == 2) {
                url = jsnObj.getString("url") + "/static.php";
                surl = jsnObj.getString("url2") + "/static.php";
                BaseURL.setURL(url);
                BaseURL.setSessionURL(surl);
                BaseURL.setScheduleURL(jsnObj.getString("sched"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the app id to the given portal address and stores the returned URLs. It returns true
     * for any non-null response, even one whose success value leaves BaseURL unchanged, and false
     * when there is no response.
     */
    private boolean getPortal(String url) {
        JSONParser jsonParser = new JSONParser();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", "11"));
        JSONObject obj = jsonParser.makeHttpRequest(url, "POST", params);
        if (obj != null) {
            setBaseURLs(obj);
            return true;
        }
        else
            return false;
    }

    private String decryptDetail(String encoded) throws Exception
    {
        return Dolphin.decrypt(encoded);
    }

    /**
     * A new adapter is built around the current matchlist each time, so the grid reflects a list
     * that was replaced by a login or a refresh.
     */
    private void updateList(){
		customAdapter=new CustomAdapter(matchlist);
		datalist.setAdapter(customAdapter);
    }


    /**
     * Grid adapter over the match maps. Items are match names, and each row shows the name with an
     * online or offline icon.
     */
    class CustomAdapter extends BaseAdapter{
        ArrayList<HashMap<String,String>> arrayList;

        public CustomAdapter(ArrayList<HashMap<String,String>> arrayList)
        {
                this.arrayList=arrayList;
        }
        @Override
        public int getCount() {
                return arrayList.size();
        }

        /**
         * Returns the match name, which the click handler uses to find the full entry again.
         */
        @Override
        public Object getItem(int position) {
                return arrayList.get(position).get("name");
        }

        /**
         * Every id is 0, so selection logic must use position rather than id.
         */
        @Override
        public long getItemId(int position) {
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row instead of reusing convertView.
            View view = getLayoutInflater().inflate(R.layout.customlayout, null);
            TextView item_name = view.findViewById(R.id.matchname);
            ImageView onlineIndicator = view.findViewById(R.id.online_indicator);

            // Only an "active" value of "1" shows the online icon. Any other value shows offline.
            if(arrayList.get(position).get("active").equals("1")){
                onlineIndicator.setImageResource(R.drawable.online);
            }
            else{
                onlineIndicator.setImageResource(R.drawable.offline);
            }
            item_name.setText(arrayList.get(position).get("name"));
            return view;
        }
        
    }

    /**
     * Login task. It runs on a background thread and resolves the server through the portal, then
     * posts the credentials, device UUID and app version. On the UI thread it parses the match
     * list, starts SDK initialization and shows the match page.
     */
    class AttemptLogin extends AsyncTask {

        JSONParser jsonParser;
        JSONArray matcharray;
        JSONObject json;

        @Override
        protected void onPreExecute() {
            loadingTxt.setText(R.string.logging_in_text);
            linProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * The version code falls back to 0 and the version name to "0" when package info cannot be
         * read.
         */
        @SuppressLint("NewApi")
        @Override
        protected Object doInBackground(Object... args) {

            String vname;
            String password;
            String username;
            String mid;
            int vc = 0;

            try {
                vc = getPackageManager().getPackageInfo(getPackageName(),
                        0).versionCode;
                vname = getPackageManager().getPackageInfo(getPackageName(),
                        0).versionName;
            } catch (Exception e1) {
                vname = "0";
            }

            // Arguments arrive in the order used at the execute call: username, password, device
            // UUID.
            mid = (String) args[2];
            password = args[1].toString().trim();
            username = args[0].toString().trim();

            // The credentials are stored before the server answers, so they are prefilled on the
            // next launch even when this login fails.
            session.createLoginSession(username, password);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("uuid", mid));

            params.add(new BasicNameValuePair("version_no", Integer.toString(vc)));
            params.add(new BasicNameValuePair("device", "android"));
            params.add(new BasicNameValuePair("req", "login"));
            params.add(new BasicNameValuePair("appid", "11"));
            params.add(new BasicNameValuePair("edch","1"));
            /**
             * new JSONParser()... jsonParser is a class that takes url and
             * sends data to server and returns a JSON object.
             * */

            json = new JSONObject();
            // The JSON object starts empty, so when the portal lookup fails the empty result makes
            // onPostExecute show the connectivity message.
            jsonParser = new JSONParser();

            //Check for portal
            final String version = "v" + vname;
            // doInBackground runs off the UI thread, so the version label is set through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vNumber.setText(version);
                }
            });
            // The login request goes to BaseURL.getURL(), which is only set by getPortal, so the
            // portal must answer first.
            if (getPortal(getResources().getString(R.string.base_url))) {
                json = jsonParser.makeHttpRequest(BaseURL.getURL(), "POST", params);
                }
            return json;
            }

        /**
         * Runs on the UI thread with the login response. A null or empty response shows the
         * connectivity message. success 2 logs the user in, success 3 opens a URL, and any other
         * value shows the server's message.
         */
        protected void onPostExecute(Object obj) {
            linProgress.setVisibility(View.GONE);
            loadingTxt.setText("");
            jsonParser.closeConnection();
            try {
                // A null result is turned into an empty object so it takes the connectivity-issue
                // branch instead of throwing.
                JSONObject json = obj == null ? new JSONObject() : new JSONObject(obj.toString());
                Log.e("RESPONSE",json.toString());
                if (json.length() != 0) {

                    if (json.getInt("success") == 2 ){

                        // SDK initialization runs as a separate task while the match list is
                        // parsed here. Sign-in stays disabled until the initialization result or
                        // the key task enables it again.
                        zoomSDK = ZoomSDK.getInstance();
                        loadingTxt.setText(R.string.initializing_text);
                        linProgress.setVisibility(View.VISIBLE);
                        signInButton.setEnabled(false);
                        new AttemptAppKeys(zoomSDK).execute();

                        // A missing key or a failed decryption from here on jumps to the catch
                        // blocks, which only print the error, so the steps after it do not run.
                        matcharray = json.getJSONArray("matchlist");
                        matchlist = new ArrayList<HashMap<String, String>>();


                        for (int k=0;k < matcharray.length();k++){
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject list_obj = new JSONObject(matcharray.getString(k));
                            // auth_token, matchid and pass arrive encrypted and are decrypted with
                            // Dolphin, while name, active and schedule are stored as received.
                            map.put("auth_token", decryptDetail(list_obj.getString("auth_token")));
                            map.put("matchid", decryptDetail(list_obj.getString("matchid")));
                            map.put("pass", decryptDetail(list_obj.getString("pass")));
                            map.put("name", list_obj.getString("name"));
                            map.put("active", list_obj.getString("active"));
                            map.put("schedule",list_obj.getString("schedule"));
                            matchlist.add(map);
                        }
                        updateList();
                        // Sets the check interval in seconds before any meeting can start
                        // sessionChecker.
                        sessionTimer = json.getInt("svrnum");
                        server_account_expiry_message
                                .setText(json.getString("message"));
                        account_personal_message.setText(json.getString("per_msg"));

                        // The display name joins "F360", the server username and the account
                        // manager with ellipsis characters, and the result is kept as
                        // T_DISPLAY_NAME for later joins.
                        DISPLAY_NAME = "F360" + "\u2026" + json.getString("username") + "\u2026" + json.getString("accmanager");
                        T_DISPLAY_NAME = DISPLAY_NAME;
                        selectTab(TAB_PAGE_2);

                        // The in-app update check runs only when the server sets uFlag to 1.
                        if(json.getInt("uFlag") == 1)
                        {
                            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
                            // Shows the install prompt once a flexible update has downloaded, and
                            // removes itself after the update is installed.
                            installStateUpdatedListener = new InstallStateUpdatedListener() {
                                @Override
                                public void onStateUpdate(InstallState state) {
                                    if (state.installStatus() == InstallStatus.DOWNLOADED){
                                        popupSnackbarForCompleteUpdate();
                                    } else if (state.installStatus() == InstallStatus.INSTALLED){
                                        if (appUpdateManager != null){
                                            appUpdateManager.unregisterListener(installStateUpdatedListener);
                                        }
                                    }
                                }
                            };
                            appUpdateManager.registerListener(installStateUpdatedListener);
                            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                                @Override
                                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                    // Starts a flexible update when one is available and allowed,
                                    // using request code 11. If an earlier update is already
                                    // downloaded, the install prompt is shown directly.
                                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                                        try {
                                            appUpdateManager.startUpdateFlowForResult(
                                                    appUpdateInfo,
                                                    AppUpdateType.FLEXIBLE,
                                                    MainActivity.this,
                                                    11);
                                        } catch (IntentSender.SendIntentException e
                                        ) {
                                            e.printStackTrace();
                                        }
                                    } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                                        popupSnackbarForCompleteUpdate();
                                    }
                                }
                            });

                        }


                    } else if (json.getInt("success") == 3) {
                        // success 3 sends the user to a server-provided URL in another app.
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context.
                        String url = json.getString("url");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                    else {
                        AlertDialogPopUp("ERROR!",json.getString("message"));
                    }
                }
                else {
                    AlertDialogPopUp("ERROR!",getString(R.string.connectivity_issue));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the SDK JWT from the app key server and initializes the Zoom SDK with it. The result
     * of initialization arrives later in onZoomSDKInitializeResult.
     */
    class AttemptAppKeys extends AsyncTask {
        ZoomSDK zoomSDK;
        Activity act;
        JSONObject json;
        Bundle savedInstanceState;
        public AttemptAppKeys(ZoomSDK zoomSDK) {
            this.zoomSDK = zoomSDK;
        }

        @Override
        protected Object doInBackground(Object... params) {
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair("token", "11"));
            params2.add(new BasicNameValuePair("appid", "11"));

            // The key request posts fixed token and appid fields to the appkey_base_url resource,
            // not to a BaseURL address.
            json = jsonParser.makeHttpRequest(getResources().getString(R.string.appkey_base_url), "POST", params2);
            return json;
        }

        @Override
        protected void onPostExecute(Object obj) {
            try {
                // Without a response, a toast is shown and the app process is killed.
                if(obj == null){
                    Toast.makeText(getApplicationContext(),"Something went wrong. Please check your Internet connection and try again...", Toast.LENGTH_LONG).show();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    throw new NullPointerException();
                }
                JSONObject json = new JSONObject(obj.toString());
                if(json.length() != 0) {
                    // Only success 1 carries keys. Any other value shows the token_fetch_failed
                    // message and leaves the SDK uninitialized.
                    if (json.getInt("success") == 1) {
                        String appkey = json.getString("sessid");
                        String appsecret = json.getString("sesssec");
                        // Only the JWT from "sessjt" is passed to the SDK, together with a fixed
                        // domain.
                        String jwtToken = json.getString("sessjt");
                        // Initialization is skipped when the SDK is already set up, so a second
                        // login does not initialize it again.
                        if(!ZoomSDK.getInstance().isInitialized()) {
                            ZoomSDKInitParams initParams = new ZoomSDKInitParams();
                            initParams.jwtToken = jwtToken;
                            initParams.domain = "zoom.us";
                            zoomSDK.initialize(MainActivity.this, MainActivity.this, initParams);
                            signInButton.setText(R.string.sign_in_button_text);
                            signInButton.setEnabled(true);
                        }

                        // Covers an SDK that is already initialized when this check runs, such as
                        // after a repeat login. In that case the button is enabled and the
                        // listener registered here, because onZoomSDKInitializeResult may not be
                        // called again.
                        if (zoomSDK.isInitialized()) {
                            if(!signInButton.isEnabled())
                                signInButton.setEnabled(true);
                            registerMeetingServiceListener();
                        }
                    }
                    else{
                        AlertDialogPopUp("ERROR!",getString(R.string.token_fetch_failed));
                    }
                } else {
                    AlertDialogPopUp("ERROR!",getString(R.string.connectivity_issue));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingTxt.setText(getString(R.string.initializing_text));
            linProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Periodic session check. It posts the username and device UUID to the session URL, and when
     * the server answers with success 0 during a meeting, it leaves the meeting, stops the
     * scheduler and closes the activity.
     */
    class AutoSessionChecker extends AsyncTask {
        JSONParser jsonParser = new JSONParser();
        public AutoSessionChecker() {
        }

        /**
         * Arguments come from sessionChecker in the order username, device UUID.
         */
        @Override
        protected Object doInBackground(Object... args) {
            String username = (String)args[0];
            String mid = (String)args[1];

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("uuid", mid));
            params.add(new BasicNameValuePair("req", "session"));

            /**
             * new JSONParser()... jsonParser is a class that takes url and
             * sends data to server and returns a JSON object.
             * */

            return jsonParser.makeHttpRequest(BaseURL.getSessionURL(), "POST", params);
        }

        protected void onPostExecute(Object obj) {
            // A missing response is ignored, and the next scheduled run tries again.
            if (obj == null)
                return;
            try {
                JSONObject json = new JSONObject(obj.toString());
                Log.e("SESSIONRESULT",json.toString());
                // Only success 0 acts, and only while a meeting is in progress. Other values, or
                // not being in a meeting, change nothing.
                if (json.getInt("success") == 0) {
                    MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
                    if(meetingService.getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING){
                        // true is passed to leaveCurrentMeeting, and the scheduler is shut down
                        // before finish() so no further checks run.
                        meetingService.leaveCurrentMeeting(true);
                        service.shutdown();
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Reloads the match list with the stored credentials and rebuilds the grid. Unlike the login,
     * it reads "matchlist" directly without checking a success value.
     */
    class RefreshList extends AsyncTask {

        JSONParser jsonParser;
        JSONArray matcharray;

        /**
         * The constructor shows the progress overlay immediately, so it must be called on the UI
         * thread.
         */
        public RefreshList(){
            loadingTxt.setText(R.string.refreshing_matchlist_text);
            linProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... arg) {
            jsonParser = new JSONParser();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Arguments come in the order username, password, as passed by the refresh button
            // handler.
            String pass = (String)arg[1];
            String user = (String)arg[0];
            params.add(new BasicNameValuePair("username", user));
            params.add(new BasicNameValuePair("password", pass));
            params.add(new BasicNameValuePair("req", "refresh"));
            params.add(new BasicNameValuePair("uuid",new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString()));
            params.add(new BasicNameValuePair("device","android"));
            params.add(new BasicNameValuePair("appid", "11"));
            params.add(new BasicNameValuePair("edch","1"));
            return jsonParser.makeHttpRequest(BaseURL.getURL(), "POST", params);
        }

        protected void onPostExecute(Object obj) {
            jsonParser.closeConnection();
            // Without a response, the overlay is hidden and the connectivity message is shown, and
            // the current list is kept.
            if (obj == null) {
                linProgress.setVisibility(View.GONE);
                AlertDialogPopUp("ERROR!",getString(R.string.connectivity_issue));
                return;
            }
            try {
                JSONObject json = new JSONObject(obj.toString());



                    // The entries are parsed with the same steps as the login list, so the grid
                    // shows the same fields after a refresh.
                    matcharray = json.getJSONArray("matchlist");
                    matchlist = new ArrayList<HashMap<String, String>>();
                    matchlist.clear();

                    for (int k = 0; k < matcharray.length(); k++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject list_obj = new JSONObject(matcharray.getString(k));
                        map.put("auth_token", decryptDetail(list_obj.getString("auth_token")));
                        map.put("matchid", decryptDetail(list_obj.getString("matchid")));
                        map.put("pass", decryptDetail(list_obj.getString("pass")));
                        map.put("name", list_obj.getString("name"));
                        map.put("active", list_obj.getString("active"));
                        map.put("schedule", list_obj.getString("schedule"));
                        matchlist.add(map);
                    }

                    // The grid is rebuilt and the overlay hidden only after every entry has been
                    // parsed.
                    updateList();
                    loadingTxt.setText(R.string.loading_label);
                    linProgress.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shows an indefinite snackbar, anchored to the account expiry message view, whose Install
     * action calls completeUpdate to install the downloaded update.
     */
    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.server_account_expiry_message),
                        "New app is ready!",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appUpdateManager != null){
                    appUpdateManager.completeUpdate();
                }
            }
        });
        // getColor(int) on Resources is deprecated from API 23, but it still returns the color
        // here.
        snackbar.setActionTextColor(
                getResources().getColor(R.color.zm_half_translucent_white));
        snackbar.show();
    }
}
