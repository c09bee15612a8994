package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.LoginActivity;

import org.robolectric.Robolectric;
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return next(login, GameRoomActivity.class);
    }

    /** Starts, as the system would, the screen that {@code from} asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Text of the latest toast, from either of the app's toast layouts. */
    static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view.findViewById(R.id.text1);
        if (text == null) text = view.findViewById(R.id.text);
        return text.getText().toString();
    }
}
