/*
 * Robolectric tests drive the private-room flow the way users do: sign in through Screens, open
 * the create or join sheet on the home screen, press its buttons, then check toasts, started
 * intents and the Firestore documents the app wrote. Several players are simulated by signing in
 * again. Each user id is read right after its matching signIn, before the next one. Screens.idle
 * runs queued main-thread work before any state is read, so clicks, fragment transactions and
 * listener callbacks have finished.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zero.pictionary.Activity.GameCanvasActivity;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Model.GameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Create a private room from home, and join it from another player's home. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Reads the document through getResult() without waiting, so the get task must already be
     * complete; getResult on an unfinished task throws.
     */
    static DocumentSnapshot doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    /** Opens the sheet that {@code button} shows on home and returns its view. */
    static View sheet(GameRoomActivity home, int button, String tag) {
        // Showing the sheet is a queued fragment transaction; idling runs it so findFragmentByTag
        // can find the fragment.
        home.findViewById(button).performClick();
        Screens.idle();
        // The tag must match the one the home screen shows the sheet under; otherwise the lookup
        // gives null and getView throws.
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Creates a room through the create sheet and returns the game screen it opens. */
    static GameCanvasActivity createRoom(GameRoomActivity home, int players, int rounds, int duration) {
        View sheet = sheet(home, R.id.create_room_btn, "Create Room");
        // Each id is one radio button from one group (players, rounds, duration). For example,
        // rg_players_3, rg_rounds_4 and rg_duration_80 lead to maxPlayers 3, maxRounds 4 and
        // roundDuration 80.
        for (int id : new int[]{players, rounds, duration}) ((RadioButton) sheet.findViewById(id)).setChecked(true);
        sheet.findViewById(R.id.generate_room_id).performClick();
        Screens.idle();
        // Screens.next asserts that the last started intent targets GameCanvasActivity, then
        // builds that screen from it.
        return Screens.next(home, GameCanvasActivity.class);
    }

    static String roomIdOf(String userId) {
        // The room id a creator gets is expected to be "room_" plus their user id. For example,
        // abcd1111 gives room_abcd1111.
        return "room_" + userId;
    }

    @Test
    public void createPrivateRoom() {
        GameRoomActivity home = Screens.signIn("Ada");
        String userId = UserController.getInstance().getUserId();
        String roomId = roomIdOf(userId);

        // A choice missing: a message, and no room.
        View sheet = sheet(home, R.id.create_room_btn, "Create Room");
        ((RadioButton) sheet.findViewById(R.id.rg_players_3)).setChecked(true);
        sheet.findViewById(R.id.generate_room_id).performClick();
        Screens.idle();
        // With only the player count chosen, the sheet only shows the toast: no room document is
        // written and no screen is started.
        assertEquals("Choose your preferred room configuration", Screens.toastText());
        assertFalse(doc("Game Rooms", roomId).exists());
        assertNull(shadowOf(home).getNextStartedActivity());

        // All three chosen: the room, the recents entry, and the game screen as player 1.
        ((RadioButton) sheet.findViewById(R.id.rg_rounds_4)).setChecked(true);
        ((RadioButton) sheet.findViewById(R.id.rg_duration_80)).setChecked(true);
        sheet.findViewById(R.id.generate_room_id).performClick();
        Screens.idle();
        // Peeking leaves the intent queued, so Screens.next below can still consume it and open
        // the game screen.
        Intent started = shadowOf(home).peekNextStartedActivity();
        assertEquals("Game Rooms", started.getStringExtra("game_mode"));
        assertTrue(started.getBooleanExtra("turn_code", false));
        GameCanvasActivity game = Screens.next(home, GameCanvasActivity.class);

        DocumentSnapshot room = doc("Game Rooms", roomId);
        // Firestore numbers are read as Double and narrowed with intValue.
        assertEquals(3, room.getDouble("maxPlayers").intValue());
        assertEquals(4, room.getDouble("maxRounds").intValue());
        assertEquals(80, room.getDouble("roundDuration").intValue());
        assertEquals(1, room.getDouble("playerCount").intValue());
        assertEquals(1, room.getDouble("turn").intValue());
        assertEquals(userId, room.getString("player1.playerId"));
        assertEquals("Ada", room.getString("player1.playerName"));
        assertEquals(1, room.getDouble("player1.playerNumber").intValue());
        assertEquals("Ada", doc("Recents", userId).getString("username"));

        // The room-id popup: share sends the id as text, copy puts it on the clipboard.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The room-id popup is the latest alert dialog, opened by the game screen once the room
        // exists.
        assertEquals(roomId, ((TextView) popup.findViewById(R.id.room_id_disp)).getText().toString());
        popup.findViewById(R.id.share_button).performClick();
        // The share intent is started from the game screen, so it is read from that screen's
        // shadow, not home's.
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(roomId, share.getStringExtra(Intent.EXTRA_TEXT));
        popup.findViewById(R.id.copy_button).performClick();
        // Idle before reading the clipboard, then check that copying also closed the popup.
        Screens.idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(roomId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void bothSheetsStillWorkAfterTheHomeScreenIsRecreated() {
        // Screens.home keeps the controller so the home screen can be recreated mid-test.
        ActivityController<GameRoomActivity> c = Screens.home("Ada");
        sheet(c.get(), R.id.create_room_btn, "Create Room");
        // Recreation rebuilds the activity; the fragment manager restores the sheet under its tag.
        // The sheet is therefore looked up on the new instance rather than opened again.
        c.recreate();
        View sheet = c.get().getSupportFragmentManager().findFragmentByTag("Create Room").getView();
        sheet.findViewById(R.id.generate_room_id).performClick();
        assertEquals("Choose your preferred room configuration", Screens.toastText());

        sheet(c.get(), R.id.join_room_btn, "Join Room");
        c.recreate();
        sheet = c.get().getSupportFragmentManager().findFragmentByTag("Join Room").getView();
        sheet.findViewById(R.id.join_room_button).performClick();
        assertEquals("Enter Room Id", Screens.toastText());
    }

    @Test
    public void usersWhoseIdsShareTheirFirstCharactersCreateSeparateRooms() {
        GameRoomActivity adaHome = Screens.signIn("Ada");
        // The user id is overridden after sign-in so both creators' ids start with abcd. Room ids
        // come from user ids, so the rooms must still differ.
        UserController.getInstance().setUserId("abcd1111");
        createRoom(adaHome, R.id.rg_players_2, R.id.rg_rounds_3, R.id.rg_duration_60);
        // The room id is read from GameModel because the override changed the user id it derives
        // from.
        String adaRoom = GameModel.getInstance().getRoomId();
        GameRoomActivity bobHome = Screens.signIn("Bob");
        UserController.getInstance().setUserId("abcd2222");
        createRoom(bobHome, R.id.rg_players_2, R.id.rg_rounds_3, R.id.rg_duration_60);
        // Ada's room still names her as player 1, so Bob's creation did not overwrite it.
        assertEquals("Ada", doc("Game Rooms", adaRoom).getString("player1.playerName"));
        assertEquals("Bob", doc("Game Rooms", GameModel.getInstance().getRoomId()).getString("player1.playerName"));
    }

    @Test
    public void twoPlayersJoiningAtOnceTakeTheNextTwoNumbers() {
        GameRoomActivity adaHome = Screens.signIn("Ada");
        String roomId = roomIdOf(UserController.getInstance().getUserId());
        createRoom(adaHome, R.id.rg_players_3, R.id.rg_rounds_3, R.id.rg_duration_60);
        GameRoomActivity bobHome = Screens.signIn("Bob"), cyHome = Screens.signIn("Cy");
        // Both joins are issued before idling, so their work is pending together against a
        // 3-player room. Each joiner must still get its own slot.
        bobHome.joinRoom(roomId);
        cyHome.joinRoom(roomId);
        Screens.idle();
        // Started screens come newest first: Cy's, then Bob's.
        assertEquals(3, shadowOf(cyHome).getNextStartedActivity().getIntExtra("playerNumber", 0));
        assertEquals(2, shadowOf(bobHome).getNextStartedActivity().getIntExtra("playerNumber", 0));
        // The count of 3 is the creator plus the two joiners.
        assertEquals(3, doc("Game Rooms", roomId).getDouble("playerCount").intValue());
    }

    @Test
    public void joinPrivateRoom() {
        GameRoomActivity adaHome = Screens.signIn("Ada");
        String roomId = roomIdOf(UserController.getInstance().getUserId());
        createRoom(adaHome, R.id.rg_players_2, R.id.rg_rounds_3, R.id.rg_duration_60);

        GameRoomActivity bobHome = Screens.signIn("Bob");
        String bobId = UserController.getInstance().getUserId();
        View sheet = sheet(bobHome, R.id.join_room_btn, "Join Room");
        EditText idField = sheet.findViewById(R.id.join_room_id);

        // Empty id, then an unknown one: a message each, the room unchanged.
        sheet.findViewById(R.id.join_room_button).performClick();
        // An empty id field gives the "Enter Room Id" toast.
        Screens.idle();
        assertEquals("Enter Room Id", Screens.toastText());
        // An id with no room document gives the "Room does not exist" toast.
        idField.setText("room_none");
        sheet.findViewById(R.id.join_room_button).performClick();
        Screens.idle();
        assertEquals("Room does not exist", Screens.toastText());
        // After both rejected attempts, the room still holds only its creator.
        assertEquals(1, doc("Game Rooms", roomId).getDouble("playerCount").intValue());

        // Paste the id shared with Bob, join: player 2 of the room, the game screen as player 2.
        ClipboardManager clipboard = (ClipboardManager) bobHome.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the room id as plain text, as the copy button left it for the
        // creator.
        clipboard.setPrimaryClip(ClipData.newPlainText("copiedRoomId", roomId));
        // The sheet is opened again, so its view is fetched anew before pasting.
        sheet = sheet(bobHome, R.id.join_room_btn, "Join Room");
        sheet.findViewById(R.id.paste_button).performClick();
        assertEquals(roomId, ((EditText) sheet.findViewById(R.id.join_room_id)).getText().toString());
        sheet.findViewById(R.id.join_room_button).performClick();
        Screens.idle();
        // Peek, so Screens.next below can still start the game screen from this intent.
        Intent started = shadowOf(bobHome).peekNextStartedActivity();
        assertEquals(2, started.getIntExtra("playerNumber", 0));
        assertEquals("Game Rooms", started.getStringExtra("game_mode"));
        Screens.next(bobHome, GameCanvasActivity.class);
        DocumentSnapshot room = doc("Game Rooms", roomId);
        assertEquals(2, room.getDouble("playerCount").intValue());
        assertEquals(bobId, room.getString("player2.playerId"));
        assertEquals("Bob", room.getString("player2.playerName"));
        assertEquals(2, room.getDouble("player2.playerNumber").intValue());

        // The room holds 2: a third player is turned away and the room stays as it was.
        GameRoomActivity cyHome = Screens.signIn("Cy");
        sheet = sheet(cyHome, R.id.join_room_btn, "Join Room");
        ((EditText) sheet.findViewById(R.id.join_room_id)).setText(roomId);
        sheet.findViewById(R.id.join_room_button).performClick();
        Screens.idle();
        // maxPlayers is 2 and playerCount already 2, so the third join is refused with a toast.
        assertEquals("Room Limit Reached", Screens.toastText());
        assertNull(shadowOf(cyHome).getNextStartedActivity());
        room = doc("Game Rooms", roomId);
        assertEquals(2, room.getDouble("playerCount").intValue());
        // No third player entry was written.
        assertNull(room.getString("player3.playerId"));
    }
}
