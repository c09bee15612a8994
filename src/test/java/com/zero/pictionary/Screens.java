package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.PicassoProvider;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Steps the tests share: sign in as a user does, follow started screens, read toasts. */
final class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the name on LoginActivity, signs in and returns the home screen it opens. */
    static GameRoomActivity signIn(String name) {
        return home(name).get();
    }

    /** As signIn, keeping the home screen's controller to pause or recreate it. */
    static ActivityController<GameRoomActivity> home(String name) {
        // Android creates the manifest's providers when the app starts, Robolectric does not, and
        // Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The clock starts again with each test, the animation clock does not: left where a long
        // test took it, it makes the next frame jump the clock forward. Reading it resets it.
        AnimationUtils.currentAnimationTimeMillis();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return launch(login, GameRoomActivity.class);
    }

    /** Starts, as the system would, the screen that {@code from} asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return launch(from, type).get();
    }

    static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Text of the latest toast, from either of the app's toast layouts. */
    static String toastText() {
        return toastText(ShadowToast.getLatestToast());
    }

    static String toastText(Toast toast) {
        View view = toast.getView();
        TextView text = view.findViewById(R.id.text1);
        if (text == null) text = view.findViewById(R.id.text);
        return text.getText().toString();
    }
}
