/* Stand-in for Play Core in-app updates, which no registry here serves; only what the app calls. */
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int FLEXIBLE = 0;
}
