/*
 * Tests the quick-match list against the Firestore collections "Quick Match", "Waiting Rooms" and
 * "Recents": a user opens the list from home, creates a match through the dialog's three spinners,
 * and others join by tapping a listed row. Before each test, every document in "Waiting Rooms" is
 * deleted so lists start empty. Helpers open the list, create a match from spinner positions, lay
 * the list out at a fixed size and read its rows, while documents are read through RoomsTest.doc.
 * The checks cover the written documents, the extras of the started game screen, join order when
 * two tap at once, ids sharing a prefix, and the room-full dialog.
 */
package com.zero.pictionary;

import static com.zero.pictionary.RoomsTest.doc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.zero.pictionary.Activity.GameCanvasActivity;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.QuickMatchActivity;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Model.GameModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quick-match list, a new match from its dialog, and joining a listed match. */
@RunWith(RobolectricTestRunner.class)
public class QuickMatchTest {

    /** Each test starts with no room waiting, whatever an earlier test in this process left. */
    @Before
    public void emptyList() {
        CollectionReference waiting = FirebaseFirestore.getInstance().collection("Waiting Rooms");
        // Deletes by id every document the query returns.
        for (QueryDocumentSnapshot d : waiting.get().getResult()) waiting.document(d.getId()).delete();
    }

    static QuickMatchActivity open(GameRoomActivity home) {
        home.findViewById(R.id.quick_match_btn).performClick();
        Screens.idle();
        // next takes the screen home asked for.
        return Screens.next(home, QuickMatchActivity.class);
    }

    /** New match with the spinners at these positions; returns the room id. */
    static String create(QuickMatchActivity list, int players, int rounds, int duration) {
        list.findViewById(R.id.create_new_match).performClick();
        Screens.idle();
        // Spinners take positions, not values: position 0 for players gives a 2-player room, and
        // positions 2, 1, 2 give 4 players, 4 rounds, 100 s.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.player_count_spinner)).setSelection(players);
        ((Spinner) dialog.findViewById(R.id.round_count_spinner)).setSelection(rounds);
        ((Spinner) dialog.findViewById(R.id.duration_spinner)).setSelection(duration);
        dialog.findViewById(R.id.generate_room_id).performClick();
        Screens.idle();
        // Assumes the room id is "room_" plus the creator's id.
        return "room_" + UserController.getInstance().getUserId();
    }

    /** The list's rows, laid out as on screen. */
    static RecyclerView rows(QuickMatchActivity list) {
        RecyclerView rows = list.findViewById(R.id.quick_match_recycler);
        // Measured and laid out at 480 by 800 so rows exist as children to read and click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean noGamesShown(QuickMatchActivity list) {
        // True when the empty-list view is visible.
        return list.findViewById(R.id.no_games_avaiable).getVisibility() == View.VISIBLE;
    }

    @Test
    public void createAndJoinQuickMatch() {
        GameRoomActivity adaHome = Screens.signIn("Ada");
        String adaId = UserController.getInstance().getUserId();
        QuickMatchActivity adaList = open(adaHome);
        // With Waiting Rooms emptied, the list shows its no-games view.
        assertTrue(noGamesShown(adaList));

        // 4 players, 4 rounds, 100 s: the game, the recents entry, the listing; Ada plays first.
        String roomId = create(adaList, 2, 1, 2);
        // peek leaves the intent for next to launch below.
        Intent started = shadowOf(adaList).peekNextStartedActivity();
        assertEquals("Quick Match", started.getStringExtra("game_mode"));
        assertTrue(started.getBooleanExtra("intent_code", false));
        assertTrue(started.getBooleanExtra("turn_code", false));
        Screens.next(adaList, GameCanvasActivity.class);
        // The list closes once the game screen opens.
        assertTrue(adaList.isFinishing());
        DocumentSnapshot game = doc("Quick Match", roomId);
        assertEquals(4, game.getDouble("maxPlayers").intValue());
        assertEquals(4, game.getDouble("maxRounds").intValue());
        assertEquals(100, game.getDouble("roundDuration").intValue());
        // The creator is player 1, alone so far.
        assertEquals(1, game.getDouble("playerCount").intValue());
        assertEquals(adaId, game.getString("player1.playerId"));
        // Recents is keyed by user id.
        assertEquals("Ada", doc("Recents", adaId).getString("username"));
        DocumentSnapshot waiting = doc("Waiting Rooms", roomId);
        assertEquals("Ada", waiting.getString("name"));
        assertEquals(4, waiting.getDouble("maxPlayers").intValue());
        // The listing counts the players now in.
        assertEquals(1, waiting.getDouble("currentPlayers").intValue());

        // Bob sees the room by name and player limit, taps it and joins as player 2.
        GameRoomActivity bobHome = Screens.signIn("Bob");
        QuickMatchActivity bobList = open(bobHome);
        assertFalse(noGamesShown(bobList));
        RecyclerView rows = rows(bobList);
        // Only Ada's room is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Ada", text(rows.getChildAt(0), R.id.room_name));
        assertEquals("4", text(rows.getChildAt(0), R.id.players_count_max));
        rows.getChildAt(0).findViewById(R.id.root_qm).performClick();
        Screens.idle();
        started = shadowOf(bobList).peekNextStartedActivity();
        // Bob takes the next slot, 2.
        assertEquals(2, started.getIntExtra("playerNumber", 0));
        assertEquals("Quick Match", started.getStringExtra("game_mode"));
        Screens.next(bobList, GameCanvasActivity.class);
        // Joining raises both the listing's count and the game's playerCount.
        assertEquals(2, doc("Waiting Rooms", roomId).getDouble("currentPlayers").intValue());
        game = doc("Quick Match", roomId);
        assertEquals(2, game.getDouble("playerCount").intValue());
        assertEquals("Bob", game.getString("player2.playerName"));
        assertEquals(2, game.getDouble("player2.playerNumber").intValue());
    }

    @Test
    public void twoPlayersTappingOneRoomAtOnceTakeTheNextTwoPlaces() {
        String roomId = create(open(Screens.signIn("Ada")), 1, 0, 0);
        QuickMatchActivity bobList = open(Screens.signIn("Bob")), cyList = open(Screens.signIn("Cy"));
        // Both rows are read before either tap, so both show the room with places free.
        View bobRow = rows(bobList).getChildAt(0), cyRow = rows(cyList).getChildAt(0);
        bobRow.findViewById(R.id.root_qm).performClick();
        cyRow.findViewById(R.id.root_qm).performClick();
        // Both taps are handled in one idle.
        Screens.idle();
        // Started screens come newest first: Cy's, then Bob's.
        assertEquals(3, shadowOf(cyList).getNextStartedActivity().getIntExtra("playerNumber", 0));
        assertEquals(2, shadowOf(bobList).getNextStartedActivity().getIntExtra("playerNumber", 0));
        // Both joined, so the count is 3.
        assertEquals(3, doc("Quick Match", roomId).getDouble("playerCount").intValue());
    }

    @Test
    public void usersWhoseIdsShareTheirFirstFourCharactersCreateSeparateMatches() {
        QuickMatchActivity adaList = open(Screens.signIn("Ada"));
        // The two ids share their first four characters, abcd.
        UserController.getInstance().setUserId("abcd1111");
        create(adaList, 0, 0, 0);
        // Read from GameModel right after each create, before the next one replaces it.
        String adaRoom = GameModel.getInstance().getRoomId();
        QuickMatchActivity bobList = open(Screens.signIn("Bob"));
        UserController.getInstance().setUserId("abcd2222");
        create(bobList, 0, 0, 0);
        // Ada's listing and match keep her name after Bob creates his.
        assertEquals("Ada", doc("Waiting Rooms", adaRoom).getString("name"));
        assertEquals("Ada", doc("Quick Match", adaRoom).getString("player1.playerName"));
        assertEquals("Bob", doc("Waiting Rooms", GameModel.getInstance().getRoomId()).getString("name"));
    }

    @Test
    public void lastPlaceFillsTheRoomAndALateTapFindsItFull() {
        GameRoomActivity cyHome = Screens.signIn("Cy");
        QuickMatchActivity cyList = open(cyHome);
        assertTrue(noGamesShown(cyList));

        // Ada makes a 2-player match; Cy's refresh lists it.
        QuickMatchActivity adaList = open(Screens.signIn("Ada"));
        String roomId = create(adaList, 0, 0, 0);
        // Ada is player 1; the intent is consumed here.
        assertEquals(1, shadowOf(adaList).getNextStartedActivity().getIntExtra("playerNumber", 1));
        // Refresh reloads the list.
        cyList.findViewById(R.id.refresh).performClick();
        Screens.idle();
        assertFalse(noGamesShown(cyList));
        // Position 0 gives a 2-player match.
        assertEquals("2", text(rows(cyList).getChildAt(0), R.id.players_count_max));

        // Bob takes the last place: the listing goes, and he is player 2.
        GameRoomActivity bobHome = Screens.signIn("Bob");
        QuickMatchActivity bobList = open(bobHome);
        rows(bobList).getChildAt(0).findViewById(R.id.root_qm).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(bobList).getNextStartedActivity().getIntExtra("playerNumber", 0));
        // Filling the last place removes the listing.
        assertFalse(doc("Waiting Rooms", roomId).exists());
        assertEquals(2, doc("Quick Match", roomId).getDouble("playerCount").intValue());

        // Cy taps the room still on her list: the room-full dialog, whose OK reloads the list.
        rows(cyList).getChildAt(0).findViewById(R.id.root_qm).performClick();
        Screens.idle();
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(full.isShowing());
        // OK closes the dialog and reloads, and the list is now empty.
        full.findViewById(R.id.okk_btn).performClick();
        Screens.idle();
        assertFalse(full.isShowing());
        assertTrue(noGamesShown(cyList));
        assertEquals(0, rows(cyList).getChildCount());
        // The late tap neither changes playerCount nor starts a screen.
        assertEquals(2, doc("Quick Match", roomId).getDouble("playerCount").intValue());
        assertNull(shadowOf(cyList).getNextStartedActivity());
    }
}
