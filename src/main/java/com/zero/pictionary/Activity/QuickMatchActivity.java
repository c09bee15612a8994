/*
 * Lets a user list open quick-match rooms, join one, or create one, all backed by three Firestore
 * collections. Joining first reserves a place in the "Waiting Rooms" entry by transaction, then
 * joinRoom adds the player to the "Quick Match" game document under a second counter and records a
 * "Recents" entry before opening GameCanvasActivity. Creating fills the shared GameModel
 * singleton, writes it to "Quick Match", then writes "Recents" and the "Waiting Rooms" entry in
 * that order, and opens the canvas as player 1. The room list is reloaded on start, on refresh and
 * after the room-full dialog closes, and taps index into matchList.
 */
package com.zero.pictionary.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.zero.pictionary.Adapter.QuickMatchAdapter;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Interface.RecyclerViewListener;
import com.zero.pictionary.Model.GameModel;
import com.zero.pictionary.Model.PlayerModel;
import com.zero.pictionary.Model.QuickMatch;
import com.zero.pictionary.R;
import com.zero.pictionary.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QuickMatchActivity extends AppCompatActivity implements RecyclerViewListener {
    private Spinner playerCount, roundCount, roundDuration;
    /**
     * Sent as the "intent_code" extra only when this user creates the room; the join path in
     * joinRoom sends "playerNumber" instead.
     */
    private static final boolean INTENT_CODE = true;
    private RecyclerView quickMatches;
    private Button generateRoomId, createMatch;
    private ProgressBar createRoomProgress;
    private TextView noRoomsAvailable;
    private ImageButton refreshMatchList;
    /**
     * Shared by both dialogs: setupRoomFullDialog and setupCreateRoomPopup each replace it with a
     * new builder before creating their dialog, so it carries nothing from one to the other.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog, roomFullDialog;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final CollectionReference recentReference = db.collection("Recents");
    /**
     * Game documents keyed by room id, holding the full GameModel plus a playerCount counter and
     * one playerN field per player.
     */
    private final CollectionReference quickMatchReference = db.collection("Quick Match");
    /**
     * Listing of joinable rooms keyed by the same room id, with name, maxPlayers and
     * currentPlayers; this is what the list shows and what runTransaction reserves against.
     */
    private final CollectionReference roomWaitingReference = db.collection("Waiting Rooms");
    /**
     * Rows of the current list in the order the adapter shows them, so onItemClick positions index
     * straight into it; getAvailableRooms replaces it with a fresh list on each load.
     */
    private List<QuickMatch> matchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fullScreenCall(this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_quick_match);

        quickMatches = findViewById(R.id.quick_match_recycler);
        createMatch = findViewById(R.id.create_new_match);
        refreshMatchList = findViewById(R.id.refresh);
        noRoomsAvailable = findViewById(R.id.no_games_avaiable);

        createMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCreateRoomPopup();
            }
        });

        refreshMatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAvailableRooms();
            }
        });

        // The room-full dialog is built before the first load so it exists before any row can be
        // tapped.
        setupRoomFullDialog();
        getAvailableRooms();

    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter that showMatchList builds over matchList.
        runTransaction(position);
    }

    private void runTransaction (final int position) {
        // The room is taken from the list as tapped; a refresh meanwhile replaces matchList.
        final String roomId = matchList.get(position).getRoomId();
        // Reserve a slot atomically; the waiting room entry is removed once it becomes full
        db.runTransaction(new Transaction.Function<Boolean>() {
            @Nullable
            @Override
            public Boolean apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                // Reading through the transaction lets Firestore rerun apply if another client
                // changes the entry before commit. If the entry was already deleted because it
                // filled, getDouble yields null and requireNonNull throws, which fails the task so
                // the failure listener below shows the room-full dialog.
                DocumentSnapshot documentSnapshot = transaction.
                        get(roomWaitingReference.document(roomId));

                int currentPlayers = Objects.requireNonNull(documentSnapshot.getDouble("currentPlayers")).intValue();
                int maxPlayers = Objects.requireNonNull(documentSnapshot.getDouble("maxPlayers")).intValue();

                // Example: currentPlayers 2 and maxPlayers 3 give 3, which fits, so the count is
                // written and, being equal to the max, the entry is deleted in the same commit;
                // with 3 of 3 the result is 4 and false is returned without any write.
                int newCurrentPlayer = currentPlayers + 1;

                if (newCurrentPlayer <= maxPlayers) {
                    transaction.
                            update(roomWaitingReference.document(roomId), "currentPlayers", newCurrentPlayer);

                    if (newCurrentPlayer == maxPlayers) {
                        transaction.
                                delete(roomWaitingReference.document(roomId));
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }).addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Only a successful task reaches the result check; a failed one is handled by the
                // failure listener, which also shows the room-full dialog.
                if (task.isSuccessful() && task.isComplete()) {
                    if (task.getResult()) {
                        // Progress shown here has to be hidden by joinRoom on each of its
                        // outcomes.
                        Util.showProgress(QuickMatchActivity.this);
                        joinRoom(roomId);
                    } else {
                        roomFullDialog.show();
                    }
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(QuickMatchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                roomFullDialog.show();
            }
        });
    }

    /**
     * Built once from onCreate and reused; it cannot be cancelled by back or outside taps, so the
     * OK button is the only way out, and that button also reloads the list so a filled room drops
     * out.
     */
    private void setupRoomFullDialog () {
        View view = getLayoutInflater().inflate(R.layout.dialog_room_full, null);
        builder = new AlertDialog.Builder(this);

        Button ok = view.findViewById(R.id.okk_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomFullDialog.dismiss();
                getAvailableRooms();
            }
        });

        builder.setView(view);
        roomFullDialog = builder.create();
        roomFullDialog.setCancelable(false);


    }

    /**
     * Fetches every waiting-room document in one get and rebuilds matchList from it; each document
     * is expected to carry numeric maxPlayers and currentPlayers, as a missing one makes
     * requireNonNull throw.
     */
    private void getAvailableRooms() {
        matchList = new ArrayList<>();
        matchList.clear();
        Util.showProgress(this);
        roomWaitingReference.get()
                .addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On a failed query showMatchList is not called; the failure listener
                        // below shows a toast instead.
                        if (task.isSuccessful() && task.isComplete()) {
                            QuerySnapshot querySnapshot = task.getResult();
                            if (!querySnapshot.isEmpty()) {
                                for (DocumentSnapshot documentSnapshot : querySnapshot) {
                                    QuickMatch quickMatch = new QuickMatch();
                                    quickMatch.setRoomName(documentSnapshot.getString("name"));
                                    quickMatch.setMaxPlayers(Objects.requireNonNull(documentSnapshot.getDouble("maxPlayers")).intValue());
                                    quickMatch.setCurrentPlayers(Objects.requireNonNull(documentSnapshot.getDouble("currentPlayers")).intValue());
                                    // The document id is the room id shared with the "Quick Match"
                                    // document, which runTransaction and joinRoom both use.
                                    quickMatch.setRoomId(documentSnapshot.getId());
                                    matchList.add(quickMatch);
                                }
                            }
                            // Called even when the query returned nothing, so the empty branch of
                            // showMatchList can show the no-games text.
                            showMatchList();
                        }
                        Util.hideProgress();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(QuickMatchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        Util.hideProgress();
                    }
                });
    }

    private void showMatchList() {
        if (matchList.size() > 0) {
            // A new adapter over the current matchList is set on each load, with this activity as
            // the listener that receives onItemClick.
            QuickMatchAdapter adapter = new QuickMatchAdapter(this, this, matchList);
            quickMatches.setLayoutManager(new LinearLayoutManager(this));
            quickMatches.setHasFixedSize(true);
            quickMatches.setAdapter(adapter);
            noRoomsAvailable.setVisibility(View.GONE);
        } else {
            // Rows of rooms that have gone must not stay listed under the "no games" text.
            quickMatches.setAdapter(null);
            noRoomsAvailable.setVisibility(View.VISIBLE);
        }
    }

    private void setupCreateRoomPopup () {
        // A fresh view is inflated per opening, so the spinner and button fields point at the most
        // recently shown dialog, which is what generateRoomId reads.
        final View view = getLayoutInflater().inflate(R.layout.dialog_create_room, null);
        playerCount = view.findViewById(R.id.player_count_spinner);
        roundCount = view.findViewById(R.id.round_count_spinner);
        roundDuration = view.findViewById(R.id.duration_spinner);
        generateRoomId = view.findViewById(R.id.generate_room_id);
        createRoomProgress = view.findViewById(R.id.room_creation_progress);
        ImageButton close = view.findViewById(R.id.close_dialog1);

        generateRoomId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden while the writes run so it cannot be tapped again;
                // generateRoomId shows it again when the chain finishes or fails.
                createRoomProgress.setVisibility(View.VISIBLE);
                generateRoomId.setVisibility(View.GONE);
                generateRoomId();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideProgress();
                dialog.dismiss();
            }
        });

        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();

        // Choices are strings parsed back with Integer.parseInt in generateRoomId; a spinner
        // starts on its first item, so untouched defaults are 2 players, 3 rounds and duration 60.
        String[] playerCounts = {"2", "3", "4", "5"};
        String[] roundCounts = {"3", "4", "5", "6"};
        String[] roundDurations = {"60", "80", "100"};

        ArrayAdapter<String> playerCountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, playerCounts);
        ArrayAdapter<String> roundCountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, roundCounts);
        ArrayAdapter<String> roundDurationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, roundDurations);

        playerCount.setAdapter(playerCountAdapter);
        roundCount.setAdapter(roundCountAdapter);
        roundDuration.setAdapter(roundDurationAdapter);

    }

    /**
     * Reads the three spinner fields, so setupCreateRoomPopup must have run first. Example:
     * choosing 4, 5 and 80 gives maxPlayers 4, maxRounds 5 and durationTime 80.
     */
    private void generateRoomId() {
        GameModel gameModel = GameModel.getInstance();
        PlayerModel playerModel = new PlayerModel();
        UserController controller = UserController.getInstance();
        int maxPlayers = Integer.parseInt( (String) playerCount.getSelectedItem() );
        int maxRounds = Integer.parseInt( (String) roundCount.getSelectedItem() );
        int durationTime = Integer.parseInt( (String) roundDuration.getSelectedItem() );
        // The room id is made from the whole trimmed user id, so a user who creates again writes
        // over the same documents, and no two users share them.
        String roomId = "room_" + controller.getUserId().trim();

        // The creator is always player 1 with score 0; joinRoom numbers later players from the
        // room's playerCount, which is set to 1 below.
        playerModel.setPlayerNumber(1);
        playerModel.setOnline(true);
        playerModel.setPlayerId(controller.getUserId());
        playerModel.setPlayerName(controller.getUsername());
        playerModel.setPlayerImageUrl(controller.getImageUrl());
        playerModel.setScore(0);

        // GameModel is a singleton, so these settings stay in memory for GameCanvasActivity as
        // well as being written out.
        gameModel.setMaxPlayers(maxPlayers);
        gameModel.setMaxRounds(maxRounds);
        gameModel.setRoundDuration(durationTime);
        gameModel.setRoomId(roomId);
        gameModel.setPlayerCount(1);
        gameModel.setRoomCreatedTime(Timestamp.now());
        gameModel.setPlayer1(playerModel);
        gameModel.setTurn(1);


        final Map<String, Object> recentDetails = new HashMap<>();
        recentDetails.put("username", controller.getUsername());
        recentDetails.put("time", Timestamp.now());

        // The waiting-room entry starts with currentPlayers 1 to count the creator, matching
        // playerCount 1 in the game document; runTransaction raises this counter and joinRoom
        // raises the other.
        final Map<String, Object> roomDetails = new HashMap<>();
        roomDetails.put("name", controller.getUsername());
        roomDetails.put("maxPlayers", maxPlayers);
        roomDetails.put("currentPlayers", 1);

        // Writes run in sequence: game document first, then Recents, then the waiting-room entry,
        // so a room is only listed once its game document exists.
        quickMatchReference.
                document(roomId)
                .set(gameModel)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Recents is keyed by user id, one entry per user overwritten each time;
                        // its outcome is not checked, and the chain moves on to the waiting-room
                        // write either way.
                        recentReference
                                .document(UserController.getInstance().getUserId())
                                .set(recentDetails)
                                .addOnCompleteListener(QuickMatchActivity.this, new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        roomWaitingReference
                                                .document(roomId)
                                                .set(roomDetails)
                                                .addOnCompleteListener(QuickMatchActivity.this, new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful() && task.isComplete()) {
                                                            createRoomProgress.setVisibility(View.GONE);
                                                            generateRoomId.setVisibility(View.VISIBLE);
                                                            // Creator launch: intent_code and turn_code are both
                                                            // true, whereas the join path passes playerNumber
                                                            // instead.
                                                            Intent intent = new Intent(QuickMatchActivity.this, GameCanvasActivity.class);
                                                            intent.putExtra("intent_code", INTENT_CODE);
                                                            intent.putExtra("turn_code", true);
                                                            intent.putExtra("game_mode", "Quick Match");
                                                            Util.hideProgress();
                                                            startActivity(intent);
                                                            // Finishing removes this screen so back does not
                                                            // return to the room list.
                                                            finish();
                                                        } else {
                                                            Toast.makeText(QuickMatchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                            createRoomProgress.setVisibility(View.GONE);
                                                            generateRoomId.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });

                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(QuickMatchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        createRoomProgress.setVisibility(View.GONE);
                        generateRoomId.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Called only after runTransaction reserved a "Waiting Rooms" slot and showed progress, so
     * every branch below must hide it. This method keeps a second counter, playerCount, on the
     * "Quick Match" document. It is read, and then updated in a transaction only if it has not
     * changed since.
     */
    private void joinRoom(String roomId) {
        final UserController controller = UserController.getInstance();
        final GameModel gameModel = GameModel.getInstance();
        final Map<String, Object> player = new HashMap<>();
        Map<String, Object> modifiedGameModel = new HashMap<>();

        // Room settings come from the game document rather than the waiting-room entry, which
        // runTransaction may just have deleted when filling it.
        quickMatchReference.document(roomId).get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            gameModel.setRoomId(roomId);
                            gameModel.setRoundDuration(Objects.requireNonNull(documentSnapshot.getDouble("roundDuration")).intValue());
                            gameModel.setMaxRounds(Objects.requireNonNull(documentSnapshot.getDouble("maxRounds")).intValue());
                            gameModel.setMaxPlayers(Objects.requireNonNull(documentSnapshot.getDouble("maxPlayers")).intValue());

                            int maxPlayers = Objects.requireNonNull(documentSnapshot.getDouble("maxPlayers")).intValue();
                            // Example: a stored playerCount of 2 gives newPlayerCount 3, so the
                            // player map goes into field player3 with playerNumber 3 and
                            // playerCount becomes 3.
                            int newPlayerCount = Objects.requireNonNull(documentSnapshot.getDouble("playerCount")).intValue() + 1;

                            if (newPlayerCount <= maxPlayers) {
                                player.put("playerImageUrl", controller.getImageUrl());
                                player.put("score", 0);
                                player.put("online", true);
                                player.put("playerName", controller.getUsername());
                                player.put("playerId", controller.getUserId());
                                player.put("playerNumber", newPlayerCount);

                                modifiedGameModel.put("playerCount", newPlayerCount);
                                // One update sets both the counter and the new player field, so
                                // they change together or not at all.
                                modifiedGameModel.put("player" + newPlayerCount, player);

                                // The number holds only if nobody has joined since the read
                                // above; otherwise the transaction writes nothing and the room is
                                // read again for the next number.
                                db.runTransaction(new Transaction.Function<Boolean>() {
                                    @Nullable
                                    @Override
                                    public Boolean apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                                        // Compares the live playerCount with the value read above;
                                        // Objects.equals also treats two nulls as equal.
                                        if (!Objects.equals(transaction.get(quickMatchReference.document(roomId)).getDouble("playerCount"), documentSnapshot.getDouble("playerCount"))) {
                                            return false;
                                        }
                                        transaction.update(quickMatchReference.document(roomId), modifiedGameModel);
                                        return true;
                                    }
                                })
                                        .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean joined) {
                                                if (!joined) {
                                                    // Another player took this number; reading the
                                                    // document again picks up the next free one, and the
                                                    // waiting-room place stays reserved across the
                                                    // retry.
                                                    joinRoom(roomId);
                                                    return;
                                                }
                                                Map<String, Object> recentMap = new HashMap<>();
                                                recentMap.put("username", controller.getUsername());
                                                recentMap.put("time", Timestamp.now());

                                                // The Recents write result is not checked; the game
                                                // opens once the write completes, whether it
                                                // succeeded or not.
                                                recentReference
                                                        .document(UserController.getInstance().getUserId())
                                                        .set(recentMap)
                                                        .addOnCompleteListener(QuickMatchActivity.this, new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                Intent intent = new Intent(QuickMatchActivity.this, GameCanvasActivity.class);
                                                                // Joiners get their number through this extra, which
                                                                // GameCanvasActivity receives in place of
                                                                // intent_code and turn_code.
                                                                intent.putExtra("playerNumber", newPlayerCount);
                                                                intent.putExtra("game_mode", "Quick Match");
                                                                Util.hideProgress();
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        });

                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // Gives back the place reserved in runTransaction.
                                                roomWaitingReference.document(roomId).update("currentPlayers", FieldValue.increment(-1));
                                                Toast.makeText(QuickMatchActivity.this, "Check your connection", Toast.LENGTH_SHORT).show();
                                                Util.hideProgress();
                                            }
                                        });
                            } else {
                                // The game document is already at its maximum; progress is hidden
                                // and the user stays on this screen.
                                Toast.makeText(QuickMatchActivity.this, "Room Limit Reached", Toast.LENGTH_SHORT).show();
                                Util.hideProgress();
                            }
                        } else {
                            // The game document is gone, so there is no settings or counter to
                            // read; progress is hidden and the user stays here.
                            Toast.makeText(QuickMatchActivity.this, "Room does not exist", Toast.LENGTH_SHORT).show();
                            Util.hideProgress();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Reading the game document failed, so the join transaction was never
                        // started.
                        Toast.makeText(QuickMatchActivity.this, "Check your connection", Toast.LENGTH_SHORT).show();
                        Util.hideProgress();
                    }
                });
    }
}
