/* Stand-in for Play Core in-app updates, which no registry here serves; only what the app calls. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
