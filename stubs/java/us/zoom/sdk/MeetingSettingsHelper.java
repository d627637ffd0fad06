/* Stand-in for the Zoom meeting SDK, which no registry here serves; only what the app calls. */
package us.zoom.sdk;

import java.util.HashMap;
import java.util.Map;

/** Keeps each setting it is given. */
public class MeetingSettingsHelper {
    final Map<String, Object> settings = new HashMap<String, Object>();

    public void setNoUserJoinOrLeaveTipEnabled(boolean enabled) { settings.put("noUserJoinOrLeaveTip", enabled); }

    public void setHideNoVideoUsersEnabled(boolean enabled) { settings.put("hideNoVideoUsers", enabled); }

    public void setSwitchVideoLayoutUserCountThreshold(int count) { settings.put("switchVideoLayoutUserCount", count); }

    public void enable720p(boolean enable) { settings.put("720p", enable); }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean mute) { settings.put("muteMyMicrophone", mute); }

    public void setVideoAspectRatio(VideoAspectRatioType type) { settings.put("videoAspectRatio", type); }

    public void disableShowVideoPreviewWhenJoinMeeting(boolean disable) { settings.put("noVideoPreview", disable); }

    public void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable) { settings.put("forceAutoStartMyVideo", enable); }

    public void disableCopyMeetingUrl(boolean disable) { settings.put("noCopyMeetingUrl", disable); }

    public void disableAutoShowSelectJoinAudioDlgWhenJoinMeeting(boolean disable) { settings.put("noJoinAudioDialog", disable); }

    public void disableChatUI(boolean disable) { settings.put("noChat", disable); }

    public void setAlwaysShowMeetingToolbarEnabled(boolean enabled) { settings.put("alwaysShowToolbar", enabled); }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean turnOff) { settings.put("turnOffMyVideo", turnOff); }
}
