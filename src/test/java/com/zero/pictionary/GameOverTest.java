/*
 * Drives GameOverActivity and checks what it does once a game ends. The first test plays a full
 * six-turn game between Ann and Bob. The second opens the screen directly on a stored Game Rooms
 * document with given scores. Helpers read the ranking rows, read the private soundPool field by
 * reflection to see which sound played, and check whether a Realtime Database path exists.
 * Screens.idle and idleFor run pending callbacks and timers before each assertion.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zero.pictionary.Activity.GameOverActivity;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.OnlineGameTest.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** After the last turn each player's game over screen ranks the room and ends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameOverTest {

    /** "name score" per row of the ranking, top first. */
    private static List<String> ranking(GameOverActivity screen) {
        // The rows are read through the layout manager, so every row must be laid out on screen
        // for findViewByPosition to return it.
        RecyclerView rows = screen.findViewById(R.id.winners_recycler);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.view.View row = rows.getLayoutManager().findViewByPosition(i);
            shown.add(((TextView) row.findViewById(R.id.winner_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.winner_score)).getText());
        }
        return shown;
    }

    /** Which of the two sounds this screen played. */
    private static String sound(GameOverActivity screen) throws ReflectiveOperationException {
        // soundPool is private, so it is read by reflection; renaming that field breaks this
        // helper.
        java.lang.reflect.Field field = GameOverActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(screen);
        boolean win = shadowOf(pool).wasResourcePlayed(R.raw.win), fail = shadowOf(pool).wasResourcePlayed(R.raw.outuhh);
        // Returns "none or both" when the two checks agree, so playing both sounds or neither
        // fails an assertion against "win" or "fail".
        return win == fail ? "none or both" : win ? "win" : "fail";
    }

    private static boolean nodeExists(String path) {
        // A one-element array, because the anonymous listener can only write to effectively final
        // locals.
        boolean[] exists = new boolean[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                exists[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        DatabaseReference node = FirebaseDatabase.getInstance().getReference(path);
        node.addValueEventListener(listener);
        // The idle delivers the first value event. If nothing arrives, exists[0] stays false.
        Screens.idle();
        node.removeEventListener(listener);
        return exists[0];
    }

    @Test
    public void afterTheLastTurnPlayersAreRankedTheWinnerHearsTheWinSoundAndFinishDeletesTheRoom() throws Exception {
        Player[] p = OnlineGameTest.game(3, 60, "Ann", "Bob");
        Player ann = p[0], bob = p[1];
        for (int turn = 0; turn < 6; turn++) {
            // Even turns have Ann draw and Bob guess; odd turns are the other way round, so each
            // player draws three times.
            Player drawer = p[turn % 2], guesser = p[(turn + 1) % 2];
            String word = OnlineGameTest.pick(drawer);
            // On turn 5 Ann guesses only after 31 s have passed. That late guess is the only
            // difference between the players, and it leaves Bob ahead, 450 to 425.
            if (turn == 5) Screens.idleFor(31_000);
            guesser.say(word);
        }
        // Gives the last turn time to end and both players time to move to the game over screen.
        Screens.idleFor(1500);
        GameOverActivity annOver = Screens.next(ann.act().game, GameOverActivity.class);
        GameOverActivity bobOver = Screens.next(bob.act().game, GameOverActivity.class);
        Screens.idleFor(500);

        assertEquals(List.of("Bob 450", "Ann 425"), ranking(annOver));
        assertEquals(List.of("Bob 450", "Ann 425"), ranking(bobOver));
        // The screen plays the win sound for the top-ranked player and the fail sound for everyone
        // else.
        assertEquals("fail", sound(annOver));
        assertEquals("win", sound(bobOver));

        // The room's Realtime Database node still exists before finish is pressed, so the
        // assertion after the click shows that finish removed it.
        assertTrue(nodeExists(bob.room));
        bobOver.findViewById(R.id.finish_btn).performClick();
        Screens.idle();
        // Finish deletes both the Firestore room document and the Realtime Database node, then
        // returns to the home screen.
        assertFalse(OnlineGameTest.room(bob.room).exists());
        assertFalse(nodeExists(bob.room));
        Screens.next(bobOver, GameRoomActivity.class);
    }

    /** Opens the game over screen of a room holding these scores, as the player in slot {@code me}. */
    private static GameOverActivity over(String room, int me, int... scores) {
        // Builds a room holding only playerCount and the player1 to playerN maps, with player i
        // named Pi, given id "id"+i and holding the i-th score.
        Map<String, Object> doc = new HashMap<>();
        doc.put("playerCount", scores.length);
        for (int i = 1; i <= scores.length; i++) {
            doc.put("player" + i, Map.of("playerName", "P" + i, "playerId", "id" + i, "score", scores[i - 1], "playerImageUrl", ""));
        }
        FirebaseFirestore.getInstance().collection("Game Rooms").document(room).set(doc);
        // The local user id is set to "id"+me, which makes slot me the local player on the screen.
        UserController.getInstance().setUserId("id" + me);
        // game_mode names the collection the screen reads the room from.
        Intent intent = new Intent().putExtra("roomId", room).putExtra("game_mode", "Game Rooms");
        GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
        Screens.idleFor(500);
        return screen;
    }

    @Test
    public void playersAreRankedByScoreHighestFirstAndTiesKeepTheirSlotOrder() throws Exception {
        // Scores 3, 7 and 5 rank as P2, P3, P1. The local player is slot 2, which is top, so the
        // win sound plays.
        GameOverActivity screen = over("rank_a", 2, 3, 7, 5);
        assertEquals(List.of("P2 7", "P3 5", "P1 3"), ranking(screen));
        assertEquals("win", sound(screen));
        assertEquals(List.of("P2 40", "P4 30", "P3 20", "P1 10"), ranking(over("rank_b", 1, 10, 40, 20, 30)));
        // Slots 1 and 3 tie on 5 and keep their slot order. Slot 3 is tied for the top score yet
        // ranks second and hears the fail sound.
        screen = over("rank_c", 3, 5, 1, 5);
        assertEquals(List.of("P1 5", "P3 5", "P2 1"), ranking(screen));
        assertEquals("fail", sound(screen));
    }
}
