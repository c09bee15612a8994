/*
 * Plays online rooms with several players in one process: each Player signs in on its own home
 * screen, and since UserController is one shared instance, act sets it back to that player before
 * every tap, message or stroke. Static helpers build a room in order, create by the host, join by
 * the others, then a start tap, and pick chooses the drawer's word from the latest dialog. Results
 * are read from each player's views and from the "Game Rooms" document through room. Tests idle
 * for set times to cross a turn's time marks and check scores, turn order, rounds, hearts, offline
 * handling and stroke scaling.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.zero.pictionary.Activity.GameCanvasActivity;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Model.GameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An online game played by two or more players, each on their own screens in one test.
 * The helpers here are shared with DrawingToolsTest and GameOverTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineGameTest {

    /** One player: their own home screen, then their own game screen in the shared room. */
    static final class Player {
        /**
         * id is captured right after sign-in, since the next sign-in replaces the shared user.
         */
        final String name, id;
        /**
         * 1-based slot number; score reads the "player<number>" fields of the room.
         */
        final int number;
        final GameRoomActivity home;
        /**
         * Null until open; screen drives its lifecycle in tests that pause or destroy it.
         */
        GameCanvasActivity game;
        ActivityController<GameCanvasActivity> screen;
        /**
         * Set by create for the host and copied from the host by join.
         */
        String room;

        Player(String name, int number) {
            home = Screens.signIn(name);
            this.name = name;
            this.number = number;
            id = UserController.getInstance().getUserId();
        }

        /** Makes this player the signed-in user, as on their own phone, before each step. */
        Player act() {
            // Name, id and an empty image URL are all rewritten, so nothing of the last player
            // carries over.
            UserController u = UserController.getInstance();
            u.setUsername(name);
            u.setUserId(id);
            u.setImageUrl("");
            return this;
        }

        /** Opens, as the system would, the game screen that this player's home asked for. */
        void open() {
            // Must follow the click on home that asked for the game screen.
            screen = Screens.launch(home, GameCanvasActivity.class);
            game = screen.get();
        }

        String text(int view) {
            return ((TextView) game.findViewById(view)).getText().toString();
        }

        void tap(int view) {
            // act runs first so the click is handled as this player.
            act();
            game.findViewById(view).performClick();
            Screens.idle();
        }

        void say(String message) {
            act();
            ((EditText) game.findViewById(R.id.answers_input)).setText(message);
            // Send submits the text as a guess or a chat line.
            tap(R.id.send_button);
        }

        /** This player's score as the room document holds it. */
        int score() {
            // Fields use dotted paths, so player 2's score is "player2.score"; read as a double
            // and truncated to int.
            return room(room).getDouble("player" + number + ".score").intValue();
        }

        View canvas() {
            return game.findViewById(R.id.my_canvas);
        }

        /** A horizontal stroke drawn by touch from (x0, y) to (x1, y). */
        void stroke(int x0, int x1, int y) {
            act();
            View c = canvas();
            // All events carry time 0: a down at x0, moves every 10 px while x stays within x1, an
            // up at x1; 40 to 200 gives 17 moves.
            c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
            for (int x = x0; x <= x1; x += 10) c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
            Screens.idle();
        }

        /** The colour this player's canvas shows at (x, y); white where nothing is drawn. */
        int pixel(int x, int y) {
            View c = canvas();
            // Renders the view into a fresh bitmap of the canvas size, so the colour is what the
            // view draws now.
            Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
            c.draw(new Canvas(b));
            return b.getPixel(x, y);
        }
    }

    static DocumentSnapshot room(String id) {
        return RoomsTest.doc("Game Rooms", id);
    }

    /** Signs in each named player on their own home screen. */
    static Player[] players(String... names) {
        Player[] players = new Player[names.length];
        // Numbers are 1-based: the first name is player 1, the host in game.
        for (int i = 0; i < names.length; i++) players[i] = new Player(names[i], i + 1);
        return players;
    }

    /** The host creates a room for {@code size} players and reaches its game screen. */
    static void create(Player host, int size, int rounds, int seconds) {
        // Called on home with room size, rounds and seconds per turn.
        host.act().home.generateRoomId(size, rounds, seconds);
        Screens.idle();
        host.open();
        // Read from the shared GameModel at once, before another create can change it.
        host.room = GameModel.getInstance().getRoomId();
    }

    static void join(Player player, Player host) {
        // Players join with the host's id; in game they join in the order named.
        player.act().home.joinRoom(host.room);
        Screens.idle();
        player.open();
        player.room = host.room;
    }

    /** A full room of the named players, the first its host, with the game started. */
    static Player[] game(int rounds, int seconds, String... names) {
        Player[] p = players(names);
        create(p[0], names.length, rounds, seconds);
        for (int i = 1; i < p.length; i++) join(p[i], p[0]);
        // Start is tapped only once the room is full.
        p[0].tap(R.id.start_game);
        return p;
    }

    /** The drawer taps the first of the two words offered; returns it. */
    static String pick(Player drawer) {
        // The latest dialog is taken as the drawer's word popup, so no other dialog may open after
        // it.
        TextView word = ShadowDialog.getLatestDialog().findViewById(R.id.word1);
        drawer.act();
        word.performClick();
        Screens.idle();
        return word.getText().toString();
    }

    static String blanks(String word) {
        // \P{L} strips every non-letter, then one "_ " per letter with the trailing space kept:
        // "cat" gives "_ _ _ ".
        return "_ ".repeat(word.replaceAll("\\P{L}", "").length());
    }

    @Test
    public void roomFillsThenDrawerPicksGuesserSeesStrokesAndGuessesThenTurnPasses() {
        Player[] p = players("Ann", "Bob");
        Player ann = p[0], bob = p[1];
        create(ann, 2, 3, 60);
        ann.tap(R.id.start_game);
        // One player in a two-player room cannot start.
        assertEquals("Waiting for players to join", Screens.toastText());
        join(bob, ann);
        ann.tap(R.id.start_game);
        // Once the game starts, the start button hides.
        assertEquals(View.GONE, ann.game.findViewById(R.id.start_game).getVisibility());

        String word = pick(ann);
        assertEquals(word, ann.text(R.id.word_display));
        // The drawer sees the word, the guesser only blanks.
        assertEquals(blanks(word), bob.text(R.id.word_display));
        Screens.idleFor(3000);
        TextView timer = (TextView) ((LinearLayout) bob.game.findViewById(R.id.easyCountDownTextview)).getChildAt(0);
        // 3 s after the pick the 60 s timer reads 00:57.
        assertEquals("00:57", timer.getText().toString());

        ann.stroke(40, 200, 100);
        // Bob's canvas may differ in height, so the y of Ann's stroke is scaled by the ratio of
        // the two heights.
        assertEquals(Color.BLACK, bob.pixel(120, 100 * bob.canvas().getHeight() / ann.canvas().getHeight()));

        bob.say("not it");
        // A wrong guess reaches the other player's chat as plain text.
        assertEquals("not it", lastMessage(ann));
        // Upper case still counts, so matching ignores case.
        bob.say(word.toUpperCase());
        assertEquals("Got it right!", lastMessage(ann));
        // Guessed at once in a two-player room: 100 in the room document and on Bob's score view.
        assertEquals(100, bob.score());
        assertEquals("100", bob.text(R.id.my_score));
        assertEquals("Bob's turn", ann.text(R.id.word_display));
        String next = pick(bob);
        // The turn passes with Bob as drawer; Ann now sees blanks.
        assertEquals(blanks(next), ann.text(R.id.word_display));
    }

    @Test
    public void aWordIsPickedForTheDrawerAfterSixSeconds() {
        Player[] p = players("Ann", "Bob");
        create(p[0], 2, 3, 60);
        join(p[1], p[0]);
        // Taken before the tap so the 6 s is measured from it.
        long start = SystemClock.uptimeMillis();
        p[0].tap(R.id.start_game);
        Dialog popup = ShadowDialog.getLatestDialog();
        String one = ((TextView) popup.findViewById(R.id.word1)).getText().toString();
        String two = ((TextView) popup.findViewById(R.id.word2)).getText().toString();
        // Idles to 5.9 s after the tap, where the popup must still show; 0.6 s on, past 6 s, it
        // must be gone.
        Screens.idleFor(start + 5900 - SystemClock.uptimeMillis());
        assertTrue(popup.isShowing());
        Screens.idleFor(600);
        assertFalse(popup.isShowing());
        String word = p[0].text(R.id.word_display);
        assertTrue(word.equals(one) || word.equals(two));
        assertEquals(blanks(word), p[1].text(R.id.word_display));
    }

    @Test
    public void theFirstLetterShowsAtHalfTimeAndWhenTimeRunsOutTheWordIsToldAndTheTurnPasses() {
        Player[] p = game(3, 60, "Ann", "Bob");
        String word = pick(p[0]);
        Screens.idleFor(29_000);
        assertEquals(blanks(word), p[1].text(R.id.word_display));
        Screens.idleFor(2000);
        // At half time the first letter replaces the first blank and the trailing space goes:
        // "cat" shows "c _ _".
        assertEquals(word.charAt(0) + blanks(word).trim().substring(1), p[1].text(R.id.word_display));
        Screens.idleFor(30_000);
        // Every toast is searched, since others may follow the word's.
        assertTrue(toasts().contains("The word was " + word));
        assertEquals("Bob's turn", p[0].text(R.id.word_display));
        assertEquals(blanks(pick(p[1])), p[0].text(R.id.word_display));
    }

    @Test
    public void heartsSentByGuessersReachTheDrawersCount() {
        Player[] p = game(3, 60, "Ann", "Bob", "Cy");
        pick(p[0]);
        p[1].tap(R.id.heart);
        // Hearts from guessers add to the drawer's count.
        assertEquals("1", p[0].text(R.id.my_hearts));
        p[2].tap(R.id.heart);
        assertEquals("2", p[0].text(R.id.my_hearts));
        p[2].tap(R.id.heart);
        // A second tap by the same guesser takes the heart back.
        assertEquals("1", p[0].text(R.id.my_hearts));
    }

    @Test
    public void anOfflinePlayersTurnIsSkipped() {
        Player[] p = game(3, 60, "Ann", "Bob");
        pick(p[0]);
        // Stopping Bob's screen sets his online flag false in the room.
        p[1].screen.pause().stop();
        assertFalse(room(p[0].room).getBoolean("player2.online"));
        Screens.idleFor(61_000);
        assertTrue(toasts().contains("Bob missed their turn"));
        // Bob's skipped turn ends round 1, so Ann draws again in round 2.
        assertEquals("2", p[0].text(R.id.rounds_disp));
        String word = pick(p[0]);
        assertEquals(word, p[0].text(R.id.word_display));
    }

    @Test
    public void theNetworkPopupMarksThePlayerOfflineAndItsOkRetries() {
        Player[] p = game(3, 60, "Ann", "Bob");
        ConnectivityManager cm = (ConnectivityManager) p[0].game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network from here, so the pick brings up the network popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        pick(p[0]);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup comes with the player marked offline in the room.
        assertFalse(room(p[0].room).getBoolean("player1.online"));
        shadowOf(cm).setActiveNetworkInfo(network);
        p[0].act();
        // With the network back, OK marks the player online and the word popup returns.
        popup.findViewById(R.id.ok_btn).performClick();
        Screens.idle();
        assertFalse(popup.isShowing());
        assertTrue(room(p[0].room).getBoolean("player1.online"));
        assertEquals(blanks(pick(p[0])), p[1].text(R.id.word_display));
    }

    @Test
    public void theExitDialogLeavesAndTheLastPlayerToGoDeletesTheRoom() {
        Player[] p = game(3, 60, "Ann", "Bob");
        pick(p[0]);
        exit(p[1], R.id.no_exit);
        assertFalse(p[1].game.isFinishing());
        exit(p[1], R.id.exit_btn);
        assertTrue(p[1].game.isFinishing());
        // The room stays while any player remains; the last to exit deletes it.
        assertTrue(room(p[0].room).exists());
        exit(p[0], R.id.exit_btn);
        assertTrue(p[0].game.isFinishing());
        assertFalse(room(p[0].room).exists());
    }

    @Test
    public void aDrawerWhoLeavesWhilePickingPublishesNoWord() {
        Player[] p = game(3, 60, "Ann", "Bob");
        String shown = p[1].text(R.id.word_display);
        exit(p[0], R.id.exit_btn);
        // 6 s covers the automatic pick; the guesser's display must not change, so no word was
        // published.
        Screens.idleFor(6000);
        assertEquals(shown, p[1].text(R.id.word_display));
    }

    @Test
    public void aScreenClosedBeforeAnyDialogClosesCleanlyAndGetsNoMoreStrokes() {
        Player[] p = players("Ann", "Bob");
        create(p[0], 2, 3, 60);
        join(p[1], p[0]);
        // Bob's screen is destroyed before any dialog opens on it.
        p[1].screen.pause().stop().destroy();
        p[0].tap(R.id.start_game);
        pick(p[0]);
        p[0].stroke(40, 200, 100);
        assertEquals(Color.BLACK, p[0].pixel(120, 100));
        // Ann's stroke shows on her own canvas while Bob's stays white at the scaled point.
        assertEquals(Color.WHITE, p[1].pixel(120, 100 * p[1].canvas().getHeight() / p[0].canvas().getHeight()));
    }

    static void exit(Player player, int button) {
        player.act().game.onBackPressed();
        // The back press opens the exit dialog; button is its stay or leave choice.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Screens.idle();
        // A finishing screen is taken through destroy so its teardown runs before the room is
        // checked.
        if (player.game.isFinishing()) player.screen.pause().stop().destroy();
        Screens.idle();
    }

    // ---- the rules the game rests on ----

    @Test
    public void threePlayersEachGuesserIsCreditedOnlyForTheirOwnGuessAndTheTurnEndsWhenAllHaveIt() {
        Player[] p = game(3, 60, "Ann", "Bob", "Cy");
        String word = pick(p[0]);
        p[1].say(word);
        // The first right guess in a three-player room earns 300.
        assertEquals(300, p[1].score());
        assertEquals(0, p[2].score());
        assertEquals(word, p[0].text(R.id.word_display));
        p[1].say(word); // again: no more points, and the turn waits for Cy
        assertEquals(300, p[1].score());
        assertEquals(word, p[0].text(R.id.word_display));
        p[2].say(word);
        assertEquals(300, p[1].score());
        // Cy, second to guess, earns 100; the drawer earns 100 only now, when every guesser has
        // it.
        assertEquals(100, p[2].score());
        assertEquals(100, p[0].score());
        // The turn passes only after all guessers have it.
        assertEquals("Bob's turn", p[2].text(R.id.word_display));
    }

    @Test
    public void theFirstGuessersEarnBonusesByRoomSizeAndTheDrawerEarnsWhenAllHaveGuessed() {
        Player[] p = game(3, 60, "Ann", "Bob", "Cy", "Dee");
        String word = pick(p[0]);
        // Cy guesses first, Dee second, Bob third.
        for (int i : new int[]{2, 3, 1}) p[i].say(word);
        // In a four-player room the guessers get 300, 175, then 100, and the drawer 100.
        assertEquals(300, p[2].score());
        assertEquals(175, p[3].score());
        assertEquals(100, p[1].score());
        assertEquals(100, p[0].score());

        p = game(3, 60, "Eve", "Fay");
        p[1].say(pick(p[0]));
        assertEquals(100, p[1].score());
        // With two players the single guesser gets 100 and the drawer 50.
        assertEquals(50, p[0].score());
    }

    @Test
    public void aGuessAfterHalfTimeEarns75AndAfterAQuarterLeft50() {
        Player[] p = game(3, 60, "Ann", "Bob");
        String word = pick(p[0]);
        // 31 s in leaves 29 s, past half time: 75.
        Screens.idleFor(31_000);
        p[1].say(word);
        assertEquals(75, p[1].score());
        word = pick(p[1]);
        Screens.idleFor(46_000);
        p[0].say(word);
        // Ann: 50 as drawer of turn one plus 50 for guessing with 14 s left; Bob: 75 plus 50 as
        // drawer.
        assertEquals(50 + 50, p[0].score());
        assertEquals(75 + 50, p[1].score());
    }

    @Test
    public void turnsGoInSlotOrderARoundEndsWhenEachHasDrawnAndTheGameAfterRoundsTimesPlayersTurns() {
        // 2 rounds of 3 players make 6 turns.
        Player[] p = game(2, 60, "Ann", "Bob", "Cy");
        for (int turn = 0; turn < 6; turn++) {
            // Drawers go in slot order 1, 2, 3, then again.
            Player drawer = p[turn % 3];
            String word = pick(drawer);
            // The round shown is turn / 3 + 1: turns 0 to 2 are round 1, 3 to 5 round 2.
            for (Player player : p) assertEquals(String.valueOf(turn / 3 + 1), player.text(R.id.rounds_disp));
            for (Player guesser : p) if (guesser != drawer) guesser.say(word);
            // After the last turn no next drawer is announced, so the check stops at turn 4.
            if (turn < 5) assertEquals(p[(turn + 1) % 3].name + "'s turn", drawer.text(R.id.word_display));
        }
        for (Player player : p) assertFalse(player.game.isFinishing());
        // The game ends for everyone 1.5 s after the last turn.
        Screens.idleFor(1500);
        for (Player player : p) assertTrue(player.game.isFinishing());
    }

    @Test
    public void strokesAreScaledToEachGuessersCanvas() {
        Player[] p = game(3, 60, "Ann", "Bob", "Cy");
        pick(p[0]);
        View drawn = p[0].canvas();
        // Bob's canvas is half of Ann's each way; Cy's is full width and a quarter height.
        p[1].canvas().setLayoutParams(new LinearLayout.LayoutParams(drawn.getWidth() / 2, drawn.getHeight() / 2));
        p[2].canvas().setLayoutParams(new LinearLayout.LayoutParams(drawn.getWidth(), drawn.getHeight() / 4));
        Screens.idle();
        p[0].stroke(100, 200, 120);
        assertEquals(Color.BLACK, p[0].pixel(150, 120));
        // Bob: y 120 becomes 60 and x 100 to 200 becomes 50 to 100, so 75 is inked and 150 is not.
        assertEquals(Color.BLACK, p[1].pixel(75, 60));
        assertEquals(Color.WHITE, p[1].pixel(150, 60));
        // Cy: x unchanged, y 120 becomes 30; 150 lies inside the stroke, 60 outside.
        assertEquals(Color.BLACK, p[2].pixel(150, 30));
        assertEquals(Color.WHITE, p[2].pixel(60, 30));
    }

    /** Texts of every toast shown so far. */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Every toast shown in the application so far, earlier tests' steps included.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) texts.add(Screens.toastText(t));
        return texts;
    }

    /** The newest line of this player's chat. */
    static String lastMessage(Player p) {
        RecyclerView chat = p.game.findViewById(R.id.messages_recycler_view);
        // The last adapter item's view, found by the layout manager among laid-out rows.
        View row = chat.getLayoutManager().findViewByPosition(chat.getAdapter().getItemCount() - 1);
        return ((TextView) row.findViewById(R.id.message_display)).getText().toString();
    }
}
