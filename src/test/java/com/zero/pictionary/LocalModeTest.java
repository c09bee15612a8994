/*
 * Drives the single-device game on LocalModeActivity: each test saves a hint count in the "prefs"
 * file, signs in, taps local match on home and opens the screen, then clicks views and idles set
 * times to check scores, turns, rounds, hints and drawing. The screen and game fields are set by
 * open, and every helper that reads a view goes through them, so open or start must come first.
 * pick works only while a word popup shows, and guess types into the answer box and taps send. A
 * right guess clears the canvas and passes the turn, with the next popup 2.5 s later.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.LocalModeActivity;
import com.zero.pictionary.View.LocalCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Local mode, entered from home, and the drawing tools on LocalCanvas, with the scoring and turn rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // so that the canvas draws its strokes
public class LocalModeTest {
    /**
     * Set by open; theExitDialogClosesTheScreen takes it through pause, stop and destroy.
     */
    private ActivityController<LocalModeActivity> screen;
    /**
     * The launched activity; every view lookup in the helpers goes through it.
     */
    private LocalModeActivity game;

    // ---- Local mode ----

    @Test
    public void localGameFromHomeToTheWinnerDialog() {
        // Three saved hints is below 9, so open passes through the more-hints dialog with "no
        // thanks".
        open(3);
        assertEquals("3", text(R.id.my_hints_local));
        tool(R.id.start_game_local);
        String word = pick();
        // The guesser sees one underscore per letter: for "cat" the display reads "_ _ _".
        assertEquals(dashes(word), text(R.id.word_display_local).trim());
        // The countdown's first child shows the turn length in seconds before any time passes.
        assertEquals("60", ((TextView) ((ViewGroup) game.findViewById(R.id.easyCountDownTextViewLocal)).getChildAt(0)).getText());

        // A wrong guess comes back as a toast of the typed text and scores nothing.
        guess("surely not this");
        assertEquals("surely not this", Screens.toastText());
        LocalCanvas canvas = game.findViewById(R.id.my_canvas_local);
        stroke(canvas);
        assertTrue(inked(canvas));
        guess(word);
        assertEquals("Got it right!", Screens.toastText());
        // Clearing is checked by pixel: the stroke's middle point matches the untouched corner
        // again.
        assertFalse(inked(canvas));
        // The drawer, Player 1, scores nothing; Player 2 guessed at once, with more than 30 s
        // left, for 100.
        assertEquals("Player 1 0|Player 2 100", scores());
        assertEquals("Player 2's turn", text(R.id.word_display_local));

        // Nine more turns, each guessed; Player 1 guesses the second one late, for 75.
        for (int turn = 2; turn <= 10; turn++) play(turn == 2 ? 31000 : 0);
        // Worked: Player 2 guesses the five odd turns at 100 each, 500; Player 1 guesses the five
        // even turns, four at 100 and the late one at 75, 475.
        assertEquals("Player 1 475|Player 2 500", scores());
        // The winner dialog appears only after a further 1.5 s.
        Screens.idleFor(1500);
        AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        // The winner list is ordered by score, highest first.
        assertEquals("Player 2 500|Player 1 475", rows(over.findViewById(R.id.winners_recycler_local), R.id.winner_name, R.id.winner_score));
        over.findViewById(R.id.finish_btn_local).performClick();
        assertTrue(game.isFinishing());
    }

    // ---- Drawing tools on LocalCanvas ----

    @Test
    public void drawingToolsOnTheLocalCanvas() {
        open(9);
        LocalCanvas canvas = game.findViewById(R.id.my_canvas_local);

        // The first eraser tap switches the brush to white; the colour is read after a stroke.
        tool(R.id.eraser_local);
        stroke(canvas);
        assertEquals(Color.WHITE, canvas.getBrushColor());
        // A second tap switches back to black, so the eraser toggles.
        tool(R.id.eraser_local);
        stroke(canvas);
        assertEquals(Color.BLACK, canvas.getBrushColor());

        tool(R.id.brush_color_local);
        // The chooser's content holds one layout whose second child is the red swatch; choosing it
        // must close the chooser.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(chooser.isShowing());
        stroke(canvas);
        assertEquals(Color.RED, canvas.getBrushColor());
        // A colour choice leaves the starting width of 14 unchanged.
        assertEquals(14f, canvas.getStrokeWidth(), 0);

        View sizes = game.findViewById(R.id.size_container_local);
        // Each pair is a size button and the stroke width it sets; small ends back at 14.
        int[][] sizeButtons = {{R.id.large_size_local, 34}, {R.id.medium_size_local, 24}, {R.id.small_size_local, 14}};
        for (int[] size : sizeButtons) {
            // The size container shows only while a size is being chosen; picking one hides it.
            tool(R.id.brush_size_local);
            assertEquals(View.VISIBLE, sizes.getVisibility());
            tool(size[0]);
            assertEquals(View.GONE, sizes.getVisibility());
            stroke(canvas);
            assertEquals(size[1], canvas.getStrokeWidth(), 0);
            // Changing size keeps the chosen colour.
            assertEquals(Color.RED, canvas.getBrushColor());
        }

        // (120, 90) is the middle touch point of stroke, painted by the last small red stroke.
        assertEquals(Color.RED, canvas.getBitmap().getPixel(120, 90));
        tool(R.id.clear_screen_local);
        assertFalse(inked(canvas));
    }

    // ---- Scoring rules: the guessing player scores by the time left, less 25 for a letter ----

    @Test
    public void aRightGuessScoresForTheGuessingPlayerByTheTimeLeft() {
        start(9);
        play(28000); // Player 1 draws, Player 2 guesses with 32 s left
        assertEquals("Player 1 0|Player 2 100", scores());
        play(31000); // Player 2 draws, Player 1 guesses with 29 s left
        assertEquals("Player 1 75|Player 2 100", scores());
        // 43 s in leaves 17 s, after half time but more than a quarter left: Player 2 gets 75.
        play(43000);
        assertEquals("Player 1 75|Player 2 175", scores());
        // 46 s in leaves 14 s, under a quarter: Player 1 gets 50.
        play(46000);
        assertEquals("Player 1 125|Player 2 175", scores());
    }

    @Test
    public void theHintRevealsTheFirstLetterOnceATurnAndCosts25() {
        start(3);
        // Player 2 guesses turn one for 100; Player 1 guesses next.
        play(0);
        // The next word popup opens 2.5 s after a right guess.
        Screens.idleFor(2500);
        String word = pick();
        tool(R.id.my_hints_local);
        // The hint replaces the first underscore with the first letter: for "cat", "c _ _".
        assertEquals(dashes(word).replaceFirst("_", word.substring(0, 1)), text(R.id.word_display_local));
        assertEquals("2", text(R.id.my_hints_local));
        // The lowered count is saved under myHints, not only shown.
        assertEquals(2, prefs().getInt("myHints", -1));
        tool(R.id.my_hints_local); // once a turn
        assertEquals("2", text(R.id.my_hints_local));
        guess(word);
        // A guess at once is worth 100, less 25 for the hint: 75.
        assertEquals("Player 1 75|Player 2 100", scores());

        Screens.idleFor(2500);
        word = pick();
        // 31 s in leaves 29 s: 75, less 25 for the hint, adds 50 to Player 2's 100.
        Screens.idleFor(31000);
        tool(R.id.my_hints_local);
        // The second turn's hint takes the saved count from 2 to 1.
        assertEquals(1, prefs().getInt("myHints", -1));
        guess(word);
        assertEquals("Player 1 75|Player 2 150", scores());
    }

    // ---- Turn rules ----

    @Test
    public void timeOutTellsTheWordAndTurnsPassWithRoundsEverySecondTurn() {
        start(9);
        String word = pick();
        // Nobody guesses for the full 60 s.
        Screens.idleFor(60000);
        assertEquals("The word was " + word, Screens.toastText());
        assertEquals("Player 2's turn", text(R.id.word_display_local));
        // The round counter stays at 1 while Player 2 draws.
        assertEquals("1", text(R.id.rounds_disp_local));

        Screens.idleFor(2500);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        String one = ((TextView) popup.findViewById(R.id.word1)).getText().toString();
        String two = ((TextView) popup.findViewById(R.id.word2)).getText().toString();
        Screens.idleFor(6000); // nobody picks: one of the two is picked
        assertFalse(popup.isShowing());
        String shown = text(R.id.word_display_local).trim();
        // The automatic pick must be one of the two words offered.
        assertTrue(shown, shown.equals(dashes(one)) || shown.equals(dashes(two)));
        Screens.idleFor(60000);
        assertEquals("Player 1's turn", text(R.id.word_display_local));
        // The round advances when the turn comes back to Player 1, so once every second turn.
        assertEquals("2", text(R.id.rounds_disp_local));
        // Turn three keeps round 2; turn four, back to Player 1, makes it 3.
        play(0);
        assertEquals("2", text(R.id.rounds_disp_local));
        play(0);
        assertEquals("3", text(R.id.rounds_disp_local));
    }

    @Test
    public void theExitDialogClosesTheScreen() {
        start(9);
        // The right guess schedules the next turn before the exit below.
        guess(pick());
        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // no_exit only closes the dialog.
        exit.findViewById(R.id.no_exit).performClick();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_btn).performClick();
        assertTrue(game.isFinishing());
        // The next turn, scheduled before the exit, never comes.
        screen.pause().stop().destroy();
        // Longer than the 2.5 s pause before a new turn would open.
        Screens.idleFor(9000);
        assertEquals("Player 2's turn", text(R.id.word_display_local));
    }

    @Test
    public void theWordTypedAgainInThePauseAfterItWasGuessedScoresNothing() {
        start(9);
        String word = pick();
        // Typed again in the pause that follows the right guess.
        guess(word);
        guess(word);
        // The repeated guess neither scores nor moves the turn or round.
        assertEquals("Player 1 0|Player 2 100", scores());
        assertEquals("Player 2's turn", text(R.id.word_display_local));
        assertEquals("1", text(R.id.rounds_disp_local));
    }

    @Test
    public void sureOnTheMoreHintsDialogGoesToTheAdsButton() {
        // 8 hints, below 9, makes home show the more-hints dialog.
        prefs().edit().putInt("myHints", 8).commit();
        GameRoomActivity room = Screens.signIn("Ada");
        room.findViewById(R.id.local_match).performClick();
        Screens.idle();
        // Tapping sure ends with an "Ad not available" toast and no new screen, so local mode does
        // not open.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        Screens.idle();
        assertEquals("Ad not available", Screens.toastText());
        assertNull(shadowOf(room).getNextStartedActivity());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // Mode 0 is private mode; the hint count home shows comes from the myHints key here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /** Signs in with the saved hints and taps local match on home (through "no thanks" below 9). */
    private void open(int hints) {
        // commit writes at once, so the count is in place before sign-in.
        prefs().edit().putInt("myHints", hints).commit();
        GameRoomActivity room = Screens.signIn("Ada");
        room.findViewById(R.id.local_match).performClick();
        Screens.idle();
        // At 9 or more the dialog is not shown, so it is dismissed only below 9.
        if (hints < 9) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no_thanks).performClick();
        // The click on home only asks for the screen; launch opens the one home asked for.
        screen = Screens.launch(room, LocalModeActivity.class);
        game = screen.get();
    }

    /** Opens local mode with the saved hints and taps start. */
    private void start(int hints) {
        open(hints);
        tool(R.id.start_game_local);
    }

    /** Plays a turn: waits for the word popup (2.5 s), picks its first word, guesses it {@code wait} ms later. */
    private void play(long wait) {
        // Right after start the popup is already open; after a right guess it opens 2.5 s later,
        // so the wait is needed only then.
        if (!ShadowAlertDialog.getLatestAlertDialog().isShowing()) Screens.idleFor(2500);
        String word = pick();
        Screens.idleFor(wait);
        guess(word);
    }

    private static String dashes(String word) {
        // Only letters count and the trailing space is trimmed: "ice cream" gives eight
        // underscores.
        return "_ ".repeat(letters(word)).trim();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void tool(int id) {
        game.findViewById(id).performClick();
        // Each tap is followed by an idle so its results are in place before the next check.
        Screens.idle();
    }

    /** Taps the first word of the open word popup and returns it. */
    private static String pick() {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once when no popup is open, rather than clicking a closed one.
        assertTrue(popup.isShowing());
        TextView word = popup.findViewById(R.id.word1);
        // The first offered word is taken; its text is what the drawer now draws.
        word.performClick();
        Screens.idle();
        return word.getText().toString();
    }

    private void guess(String typed) {
        ((EditText) game.findViewById(R.id.answers_input)).setText(typed);
        tool(R.id.send_button);
    }

    private static int letters(String word) {
        // Counts by Character.isLetter, so spaces and punctuation are skipped.
        return (int) word.chars().filter(Character::isLetter).count();
    }

    private String scores() {
        return rows(game.findViewById(R.id.users_recycler_view), R.id.player_names, R.id.player_scores);
    }

    private static String rows(RecyclerView list, int name, int score) {
        StringBuilder out = new StringBuilder();
        // Only rows laid out as children are read, in on-screen order; the result reads like
        // "Player 1 0|Player 2 100".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(name)).getText())
                    .append(' ').append(((TextView) row.findViewById(score)).getText());
        }
        return out.toString();
    }

    /** Whether the middle of {@link #stroke}'s line differs from an untouched corner. */
    private static boolean inked(LocalCanvas canvas) {
        Bitmap shown = canvas.getBitmap();
        // The pixel at (5, 5) is never touched by stroke, so the check holds whatever the
        // background colour.
        return shown.getPixel(120, 90) != shown.getPixel(5, 5);
    }

    private static void stroke(LocalCanvas canvas) {
        long t = SystemClock.uptimeMillis();
        // The middle point (120, 90) is the one inked checks.
        float[][] points = {{40, 40}, {120, 90}, {200, 140}};
        for (int i = 0; i < points.length; i++) {
            // The first point goes down, the last goes up, any between move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 1 ms from t so they stay in order.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0);
            canvas.dispatchTouchEvent(event);
            // obtain takes events from a pool, so each is recycled after dispatch.
            event.recycle();
        }
        Screens.idle();
    }
}
