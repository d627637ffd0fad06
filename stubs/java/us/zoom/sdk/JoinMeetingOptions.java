/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_driving_mode;
    public boolean no_webinar_register_dialog;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_invite;
    public boolean no_meeting_error_message;
}
