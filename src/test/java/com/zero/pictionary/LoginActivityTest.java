package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1, and the README's start command: the launcher signs in and opens home with the name. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInOpensHomeShowingTheName() {
        GameRoomActivity room = Screens.signIn("  Ada ");
        assertEquals("Ada", ((TextView) room.findViewById(R.id.username_display)).getText().toString());
        assertEquals("3", ((TextView) room.findViewById(R.id.my_hints_disp)).getText().toString());
    }

    @Test
    public void emptyNameIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        Screens.idle();

        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Enter your name", Screens.toastText());
    }
}
