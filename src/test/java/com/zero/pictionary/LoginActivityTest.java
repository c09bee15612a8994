/*
 * Checks sign-in on LoginActivity: a padded name reaches home trimmed with three hints shown,
 * while an empty name starts no screen and toasts a prompt, and a pool from Util.setupSoundPool
 * plays R.raw.correct once that sample reports loaded.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.TextView;

import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.LoginActivity;
import com.zero.pictionary.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, and the README's start command: the launcher signs in and opens home with the name. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signInOpensHomeShowingTheName() {
        // Leading and trailing spaces are trimmed before the name is shown.
        GameRoomActivity room = Screens.signIn("  Ada ");
        assertEquals("Ada", ((TextView) room.findViewById(R.id.username_display)).getText().toString());
        // A fresh sign-in shows three hints.
        assertEquals("3", ((TextView) room.findViewById(R.id.my_hints_disp)).getText().toString());
    }

    @Test
    public void emptyNameIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The name field is left empty.
        login.findViewById(R.id.login_button).performClick();
        Screens.idle();

        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Enter your name", Screens.toastText());

        // The message's sound plays once its sample has loaded.
        SoundPool pool = Util.setupSoundPool(login);
        // Earlier plays are cleared so only the play that follows loading counts.
        shadowOf(pool).clearPlayed();
        shadowOf(pool).notifyResourceLoaded(R.raw.correct, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.correct));
    }
}
