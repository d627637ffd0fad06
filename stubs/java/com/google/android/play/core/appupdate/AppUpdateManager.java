/* Stand-in for Play Core in-app updates, which no registry here serves; only what the app calls. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** As an app store it has no update, unless a test offers one; the update then downloads at once. */
public class AppUpdateManager {
    private static boolean updateOffered;
    private final Set<InstallStateUpdatedListener> listeners = new LinkedHashSet<InstallStateUpdatedListener>();
    private int installStatus = InstallStatus.UNKNOWN;

    /** For tests only: whether the store has a newer version of the app. */
    public static void offerUpdate(boolean offered) {
        updateOffered = offered;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<AppUpdateInfo>(new AppUpdateInfo(updateOffered
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE, installStatus));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        report(InstallStatus.DOWNLOADED);
        return true;
    }

    public void completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED) {
            updateOffered = false;
            report(InstallStatus.INSTALLED);
        }
    }

    private void report(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<InstallStateUpdatedListener>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }
}
