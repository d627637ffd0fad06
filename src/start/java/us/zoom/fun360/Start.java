/*
 * Launches MainActivity under Robolectric and prints its visible view tree: field hints with their
 * text, buttons in brackets, and non-empty labels. With a username system property it also types
 * the credentials, clicks sign-in and pumps the main looper while progress shows, then prints the
 * tree again along with the latest alert's message.
 */
package us.zoom.fun360;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on its host here, Robolectric: opens MainActivity as the launcher would and prints what the
 * screen shows. Run it with: mvn -B -q test -Dtest=Start
 * With -Dusername=... -Dpassword=... it then signs in against the server and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        // setup runs create, start and resume, so the first print is the screen as it is after
        // launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
        if (System.getProperty("username") == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.username)).setText(System.getProperty("username"));
        ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        activity.findViewById(R.id.signin).performClick();
        // Runs at most 300 rounds of 50 ms, about 15 s; the loop ends at once if progress is not
        // visible, even if it never showed.
        for (int i = 0; i < 300 && activity.findViewById(R.id.linProgress).getVisibility() == View.VISIBLE; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("----");
        print(activity.getWindow().getDecorView());
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, since its children are only visited
        // below.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
