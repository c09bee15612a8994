/*
 * Runs the home screen after sign-in: it shows the user's name, picture, hearts and hints, and
 * routes taps to room creation, room joining, quick match, local mode, profile editing, rating,
 * logout and rewarded ads. A single onClick chooses the action by view id, and every popup reuses
 * the builder and dialog fields, so later code dismisses whichever popup was opened last. Hints
 * are read from the "prefs" shared preferences in onStart, raised by rewarded ads, and written
 * back in onPause. Creating or joining a room writes to the Firestore "Game Rooms" collection,
 * then writes a "Recents" entry keyed by user id, then starts GameCanvasActivity. Profile edits go
 * through the "Users" collection and Firebase Storage, copy the stored value back into
 * UserController, and then recreate the activity so the screen redraws.
 */
package com.zero.pictionary.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.varunest.sparkbutton.SparkButton;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Model.GameModel;
import com.zero.pictionary.Model.PlayerModel;
import com.zero.pictionary.R;
import com.zero.pictionary.View.CreateBottomSheet;
import com.zero.pictionary.View.JoinBottomSheet;
import com.zero.pictionary.utils.ImageCompressor;
import com.zero.pictionary.utils.ImageFilePath;
import com.zero.pictionary.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the click listener for the screen's buttons and for the popup buttons, and as the
 * EasyPermissions callback target for the storage permission that is checked before the gallery
 * opens.
 */
public class GameRoomActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks
{
    private FirebaseAuth firebaseAuth;
    private FirebaseUser user;
    /**
     * The same code both opens the gallery and identifies that result in onActivityResult.
     */
    private static final int UPDATE_CODE = 7656;  // requestCode for activity result !
    /**
     * Sent as the "intent_code" extra only when this device creates a room, together with
     * "turn_code". Players who join send "playerNumber" instead.
     */
    private static final boolean INTENT_CODE = true;
    private Uri imageUri;
    /**
     * Each popup method reassigns these two fields, so dialog.dismiss() always acts on the popup
     * created most recently.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * These are bound only in setUpdatePopup. They are read by the update_profile_button branch of
     * onClick and by updateUserProfile, and that button exists only inside that popup.
     */
    private EditText updateUsername;
    private Button updateButton,editDetails;
    private ProgressBar updateProgress;
    private StorageReference storageReference;
    /**
     * Kept as a field so the "sure" button in showSuggestion can trigger this button's click.
     */
    private SparkButton videoAd;
    private InterstitialAd mInterstitialAd;
    /**
     * A rewarded ad is replaced with a new instance after each show, so this field always refers
     * to the ad being loaded or ready.
     */
    private RewardedAd rewardedAd;
    private TextView myHeartsDisplay,myHintsDisplay;
    /**
     * Starts at 3 when nothing is saved, gains 2 for each earned reward, and is saved in onPause.
     * Both showVideoAd and the local-mode branch of onClick check it against 9.
     */
    private int myHints;

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Only these three collections are used here: user profiles looked up by their "userId" field,
     * one recent-activity document per user id, and room documents named by room id.
     */
    private final CollectionReference usersReference = db.collection("Users");
    private final CollectionReference recentReference = db.collection("Recents");
    private final CollectionReference gameRoomReference = db.collection("Game Rooms");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full-screen mode is set before setContentView, so the layout is first drawn without
        // system bars.
        Util.fullScreenCall(GameRoomActivity.this);
        Objects.requireNonNull(getSupportActionBar()).hide();

        setContentView(R.layout.activity_game_room);
        GameModel.instance = null;  // clear game data for new game
        firebaseAuth = FirebaseAuth.getInstance();
        user = firebaseAuth.getCurrentUser();
        storageReference = FirebaseStorage.getInstance().getReference();    // to store and get pictures
        // This must run after setContentView because it uses findViewById. It also assigns
        // myHeartsDisplay and myHintsDisplay, which onStart writes to.
        setupGameRoomActivity();

        AdView mAdView = findViewById(R.id.adView);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // The rewarded ad is loaded here, and again by showVideoAd after each show. showVideoAd
        // checks isLoaded before showing it.
        rewardedAd = new RewardedAd(this,"YOUR_REWARDED_AD_UNIT_ID");
        loadAd();

    }

    /**
     * Starts loading whichever RewardedAd the field holds at that moment. Both callbacks are
     * empty, so the outcome is seen only later, through isLoaded in showVideoAd.
     */
    private void loadAd()
    {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback()
        {
            @Override
            public void onRewardedAdLoaded()
            {   // Ad successfully loaded.

            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError)
            {

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(),adLoadCallback);
    }

    /**
     * Shows the rewarded ad only if it has loaded and the user has fewer than 9 hints. For
     * example, with 8 hints an earned reward brings the count to 10. With 9 or more, the "Hints
     * limit reached!" toast appears and the ad is kept for later.
     */
    private void showVideoAd()
    {
        if(rewardedAd.isLoaded())
        {
            if(myHints < 9)
            {
                rewardedAd.show(GameRoomActivity.this, new OnUserEarnedRewardListener()
                {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem)
                    {
                        // The RewardItem's own amount is ignored; each earned reward adds exactly
                        // 2. The new count reaches preferences only in the next onPause.
                        myHints = myHints + 2;
                        myHintsDisplay.setText(String.valueOf(myHints));
                    }
                });
                // A shown ad is used up, so the next one is loaded.
                rewardedAd = new RewardedAd(this,"YOUR_REWARDED_AD_UNIT_ID");
                loadAd();
            }
            else
                Util.toastMessage(GameRoomActivity.this,"Hints limit reached!");
        }
        else
        {
            Util.toastMessage(GameRoomActivity.this,"Ad not available");
        }
    }

    /**
     * Runs each time the screen becomes visible, so the counts are reloaded from preferences.
     * Because onPause saved myHints just before, returning from another activity restores the same
     * value, including rewards earned earlier in this visit.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showAd();
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Hearts are only read and displayed here, with a default of 0; nothing in this class
        // changes them.
        int myHearts = prefs.getInt("myHearts",0);
        myHints = prefs.getInt("myHints",3);

        myHeartsDisplay.setText(String.valueOf(myHearts));
        myHintsDisplay.setText(String.valueOf(myHints));

        // Without a signed-in Firebase user or a cached username, the screen cannot be used. The
        // blocking popup below sends the user back to login.
        if(user == null || UserController.getInstance().getUsername() == null)
            sessionExpiredPopup();
    }

    /**
     * Requests a new interstitial and schedules it to show after 1000 ms, but only if isLoaded is
     * already true when this method runs. Otherwise nothing is shown on this call.
     */
    private void showAd()
    {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        if(mInterstitialAd.isLoaded())
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, 1000);
        }
    }

    /**
     * Saves myHints whenever the screen leaves the foreground, so onStart and LocalModeActivity's
     * caller see the latest count on return.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putInt("myHints", myHints);
        editor.apply();
        editor.commit();
    }

    /**
     * The popup cannot be cancelled, so the only way out is the OK button. It signs out, opens
     * LoginActivity and finishes this activity so Back cannot return here.
     */
    private void sessionExpiredPopup() {
        View v = getLayoutInflater().inflate(R.layout.dialog_network_error, null);
        builder = new AlertDialog.Builder(this);
        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        Button ok = v.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAuth.signOut();
                startActivity(new Intent(GameRoomActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Binds the views, starts the entry animations, registers this activity for every button's
     * clicks, and fills in the name and picture from UserController. A null image URL loads the
     * bundled default picture; an empty URL loads nothing.
     */
    private void setupGameRoomActivity()
    {
        UserController userController = UserController.getInstance();

        TextView usernameDisplay = findViewById(R.id.username_display);
        CircleImageView dpImage = findViewById(R.id.dp_image);
        TextView createRoom = findViewById(R.id.create_room_btn);
        TextView joinRoom = findViewById(R.id.join_room_btn);
        SparkButton logout = findViewById(R.id.logout);
        SparkButton rateUs = findViewById(R.id.rate_btn);
        TextView quickMatch = findViewById(R.id.quick_match_btn);
        myHeartsDisplay = findViewById(R.id.my_hearts_disp);
        myHintsDisplay = findViewById(R.id.my_hints_disp);
        TextView classicMode = findViewById(R.id.local_match);
        videoAd = findViewById(R.id.ads_btn);
        RelativeLayout top = findViewById(R.id.rl_root_top);
        LinearLayout bottom = findViewById(R.id.gridLayout);

        // Slides the top section down and the button grid up when the layout first appears.
        Animation topAnim = AnimationUtils.loadAnimation(GameRoomActivity.this,R.anim.slide_down);
        Animation bottomAnim = AnimationUtils.loadAnimation(GameRoomActivity.this,R.anim.slide_up);
        top.setAnimation(topAnim);
        bottom.setAnimation(bottomAnim);

        videoAd.setOnClickListener(this);
        createRoom.setOnClickListener(this);
        joinRoom.setOnClickListener(this);
        dpImage.setOnClickListener(this);
        logout.setOnClickListener(this);
        quickMatch.setOnClickListener(this);
        rateUs.setOnClickListener(this);
        classicMode.setOnClickListener(this);

        usernameDisplay.setText(userController.getUsername());

        if(userController.getImageUrl() != null)
        {
            if(!userController.getImageUrl().isEmpty())
                Picasso.get().load(userController.getImageUrl()).placeholder(R.mipmap.dp).into(dpImage);
        }
        else
            Picasso.get().load(R.mipmap.dp).into(dpImage);
    }

    /**
     * Opens the edit-name popup filled with the current name. Its button is handled by the
     * update_profile_button branch of onClick.
     */
    private void setUpdatePopup()
    {
        UserController userController = UserController.getInstance();
        View v = getLayoutInflater().inflate(R.layout.dialog_update_profile,null);
        builder = new AlertDialog.Builder(this);
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
        updateUsername = v.findViewById(R.id.update_username);
        updateButton = v.findViewById(R.id.update_profile_button);
        updateProgress = v.findViewById(R.id.update_profile_progress);
        updateUsername.setText(userController.getUsername());
        updateButton.setOnClickListener(this);
    }

    /**
     * Finds the user's document(s) by the "userId" field, writes the new username, then queries
     * again and copies the stored name into UserController. It then hides the spinner, closes the
     * popup and recreates the screen. If no document matches, nothing after the first query runs.
     */
    private void updateUserProfile(final String username)
    {
        final UserController userController = UserController.getInstance();
        // Reads the current user again at call time, in case the session changed since onCreate.
        user = firebaseAuth.getCurrentUser();
        if(user != null)
        {
            final String userId = user.getUid();
            final Map<String,Object> usersObject = new HashMap<>();

            usersObject.put("username",username);

            usersReference.whereEqualTo("userId",userId).get().addOnSuccessListener(GameRoomActivity.this, new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots)
                {
                    if(!queryDocumentSnapshots.isEmpty())
                    {
                        for(QueryDocumentSnapshot playerSnap : queryDocumentSnapshots)
                        {
                            usersReference.document(playerSnap.getId()).update(usersObject).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    usersReference.whereEqualTo("userId",userId).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot q)
                                        {
                                            if(!q.isEmpty())
                                            {
                                                for(QueryDocumentSnapshot playerSnap : q)
                                                {
                                                    // The name read back from Firestore, not the typed
                                                    // text, goes into UserController. This way the
                                                    // screen shows what was actually stored.
                                                    userController.setUsername(playerSnap.getString("username"));
                                                    updateProgress.setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                    // recreate() runs onCreate again, so
                                                    // setupGameRoomActivity shows the new name.
                                                    recreate();
                                                    Util.toastMessage(GameRoomActivity.this,"Updated Successfully!");
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the gallery pick. The picked Uri is turned into a file path, the image is
     * compressed, and the compressed file is handed to updateUserImage. The profile popup is then
     * closed and the progress screen shown; that upload chain's callbacks hide the progress screen
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UPDATE_CODE && resultCode == RESULT_OK && data != null)
        {
            imageUri = data.getData();
            File file = new File(ImageFilePath.getPath(GameRoomActivity.this,imageUri));
            File outputFile = null;
            try {
                // If compression throws, the user is told and nothing is uploaded.
                outputFile = ImageCompressor.INSTANCE.compressBitmap(GameRoomActivity.this,file);
            }catch (Exception e){
                e.printStackTrace();
                Util.toastMessage(GameRoomActivity.this,"Something went wrong");
                return;
            }
            // The upload runs asynchronously, and its listeners run later on the main thread. That
            // is why showing the progress screen after starting the upload still happens before
            // any callback can hide it.
            updateUserImage(outputFile);
            dialog.dismiss();
            Util.progressScreen(GameRoomActivity.this,true);
        }
    }

    /**
     * Uploads the file, fetches its download URL, and writes that URL to the user's "imageUrl"
     * field. It then reads the field back into UserController and recreates the screen. A failure
     * at any of the five asynchronous steps goes to the shared failure listener.
     */
    private void updateUserImage(File file)
    {
        // The storage name is fixed per user ("img_" plus userId), so each upload replaces that
        // user's previous picture.
        final StorageReference imagePath = storageReference.child("Display Pictures").child("img_"+ UserController.getInstance().getUserId());
        final UserController userController = UserController.getInstance();
        user = firebaseAuth.getCurrentUser();

        final String userId = user.getUid();
        // A failed upload or query hides the progress screen and tells the user.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Util.toastMessage(GameRoomActivity.this,"Something went wrong");
                Util.progressScreen(GameRoomActivity.this,false);
            }
        };
        // Because this listener is registered with the activity, it is removed if the activity
        // stops before the upload finishes. The steps after it then do not run.
        imagePath.putFile(Uri.fromFile(file)).addOnSuccessListener(GameRoomActivity.this, new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                // The download URL, not the storage path, is stored because it is what Picasso
                // loads in setupGameRoomActivity and setupUserProfilePopup.
                imagePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        final String imageDownloadUrl = uri.toString();

                        usersReference.whereEqualTo("userId",userId).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot q)
                            {
                                if(!q.isEmpty())
                                {
                                    for(QueryDocumentSnapshot playerSnap : q)
                                    {
                                        usersReference.document(playerSnap.getId()).update("imageUrl", imageDownloadUrl).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                usersReference.whereEqualTo("userId",userId).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                    @Override
                                                    public void onSuccess(QuerySnapshot g) {
                                                        if(!g.isEmpty())
                                                        {
                                                            for (QueryDocumentSnapshot d : g)
                                                            {
                                                                // The stored value is re-read before UserController
                                                                // is updated, so the cached URL matches Firestore.
                                                                userController.setImageUrl(d.getString("imageUrl"));
                                                                Util.progressScreen(GameRoomActivity.this,false);
                                                                recreate();
                                                                Util.toastMessage(GameRoomActivity.this, "Updated Successfully!");
                                                            }
                                                        }
                                                    }
                                                }).addOnFailureListener(failed);
                                            }
                                        }).addOnFailureListener(failed);
                                    }
                                }
                            }
                        }).addOnFailureListener(failed);
                    }
                }).addOnFailureListener(failed);
            }
        }).addOnFailureListener(failed);
    }

    /**
     * Shows the profile popup with the same picture rules as the main screen: null loads the
     * default picture, empty loads nothing. Its upload-picture and edit buttons are handled by
     * onClick.
     */
    private void setupUserProfilePopup() {
        UserController userController = UserController.getInstance();
        View v = getLayoutInflater().inflate(R.layout.dialog_user_profile,null);
        builder = new AlertDialog.Builder(this);
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
        ImageButton uploadImage = v.findViewById(R.id.update_dp);
        TextView userName = v.findViewById(R.id.username_disp);
        ImageView dpDisplay = v.findViewById(R.id.dp_disp);
        editDetails = v.findViewById(R.id.edit_profile);

        editDetails.setOnClickListener(this);
        uploadImage.setOnClickListener(this);

        userName.setText(userController.getUsername());
        if(userController.getImageUrl() != null)
        {
            if(!userController.getImageUrl().isEmpty())
                Picasso.get().load(userController.getImageUrl()).placeholder(R.mipmap.dp).into(dpDisplay);
        }
        else
            Picasso.get().load(R.mipmap.dp).into(dpDisplay);
    }

    /**
     * Builds a room with this user as player 1 holding turn 1 and a player count of 1. It writes
     * the room to "Game Rooms" under the room id, records a "Recents" entry, then opens the canvas
     * as host. Firestore's set replaces the whole document, so creating again resets this user's
     * existing room.
     */
    public void generateRoomId(final int maxPlayers,final int maxRounds,final int roundDuration)
    {
        Util.progressScreen(GameRoomActivity.this,true);
        final GameModel gameModel = GameModel.getInstance();
        final PlayerModel hostPlayer = new PlayerModel();
        final UserController u = UserController.getInstance();
        // The room id is "room_" plus the whole trimmed userId, so no two users share a room id.
        // For example, "abcd9xyz" gives "room_abcd9xyz".
        String roomId = "room_" + u.getUserId().trim();

        // The host always takes number 1. joinRoom numbers later players from the stored
        // playerCount, so the two must start in step.
        hostPlayer.setPlayerNumber(1);
        hostPlayer.setOnline(true);
        hostPlayer.setPlayerId(u.getUserId());
        hostPlayer.setPlayerName(u.getUsername());
        hostPlayer.setPlayerImageUrl(u.getImageUrl());
        hostPlayer.setScore(0);

        // The limits come from the caller unchecked. joinRoom later enforces maxPlayers against
        // playerCount.
        gameModel.setMaxPlayers(maxPlayers);
        gameModel.setMaxRounds(maxRounds);
        gameModel.setRoundDuration(roundDuration);
        gameModel.setRoomId(roomId);
        gameModel.setPlayerCount(1);
        gameModel.setRoomCreatedTime(Timestamp.now());
        gameModel.setPlayer1(hostPlayer);
        gameModel.setTurn(1);

        final Map<String,Object> recentDetails = new HashMap<>();
        recentDetails.put("username",u.getUsername());
        recentDetails.put("time",Timestamp.now());

        // Listening with the activity means the success path is dropped if the activity stops
        // first. The failure listener is not tied to the activity.
        gameRoomReference.document(roomId).set(gameModel).addOnSuccessListener(GameRoomActivity.this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                String userId = UserController.getInstance().getUserId();
                // onComplete is used rather than onSuccess, so the canvas opens even if the
                // Recents write fails.
                recentReference.document(userId).set(recentDetails).addOnCompleteListener(GameRoomActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // "intent_code" and "turn_code" are set only on the host path. They mark
                        // this device as the creator, which holds the first turn.
                        Intent gameStart = new Intent(GameRoomActivity.this,GameCanvasActivity.class);
                        gameStart.putExtra("intent_code",INTENT_CODE);
                        gameStart.putExtra("game_mode","Game Rooms");
                        gameStart.putExtra("turn_code",true);
                        startActivity(gameStart);
                        Util.progressScreen(GameRoomActivity.this,false);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Util.toastMessage(GameRoomActivity.this,"Something went wrong");
                Util.progressScreen(GameRoomActivity.this,false);
            }
        });
    }

    /**
     * Reads the room, checks that it has space, and claims the next player slot in a transaction.
     * If another player claimed a slot first, it calls itself again to read the new count. On
     * success it records "Recents" and opens the canvas with the claimed number.
     */
    public void joinRoom(final String roomId)
    {
        Util.progressScreen(GameRoomActivity.this,true);
        final UserController userController = UserController.getInstance();
        final GameModel gameModel = GameModel.getInstance();
        final Map<String,Object> playerDetails = new HashMap<>();
        final Map<String,Object> playerInfo = new HashMap<>();

        gameRoomReference.document(roomId).get().addOnSuccessListener(GameRoomActivity.this ,new OnSuccessListener<DocumentSnapshot>()
        {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot)
            {
                if(documentSnapshot.exists())
                {
                    gameModel.setRoomId(roomId);
                    // Numbers are read with getDouble and converted to int. A missing field makes
                    // requireNonNull throw a NullPointerException inside this callback.
                    gameModel.setRoundDuration(Objects.requireNonNull(documentSnapshot.getDouble("roundDuration")).intValue());
                    gameModel.setMaxRounds(Objects.requireNonNull(documentSnapshot.getDouble("maxRounds")).intValue());
                    gameModel.setMaxPlayers(Objects.requireNonNull(documentSnapshot.getDouble("maxPlayers")).intValue());

                    int maxPlayers = Objects.requireNonNull(documentSnapshot.getDouble("maxPlayers")).intValue();
                    // Example: playerCount 2 with maxPlayers 4 gives playerNum 3, so the user
                    // joins as player 3. With playerCount 4, playerNum is 5, which exceeds 4, so
                    // "Room Limit Reached" is shown.
                    final int playerNum = Objects.requireNonNull(documentSnapshot.getDouble("playerCount")).intValue() + 1;  // playerCount has already player

                    if(playerNum <= maxPlayers)
                    {
                        playerDetails.put("playerImageUrl",userController.getImageUrl());
                        playerDetails.put("score",0);
                        playerDetails.put("online",true);
                        playerDetails.put("playerName",userController.getUsername());
                        playerDetails.put("playerId",userController.getUserId());
                        playerDetails.put("playerNumber",playerNum);
                        playerInfo.put("playerCount",playerNum);
                        // A single update sets the new count and the player's map under a key such
                        // as "player3", so the count and the slot change together.
                        playerInfo.put("player" + playerNum,playerDetails);

                        // The number holds only if nobody has joined since the read above;
                        // otherwise the transaction writes nothing and the room is read again for
                        // the next number.
                        db.runTransaction(new Transaction.Function<Boolean>() {
                            @Override
                            public Boolean apply(Transaction transaction) throws FirebaseFirestoreException
                            {
                                // Compares the count read inside the transaction with the count
                                // first read. Objects.equals also handles a null on either side.
                                // If they differ, the transaction writes nothing and returns
                                // false.
                                if(!Objects.equals(transaction.get(gameRoomReference.document(roomId)).getDouble("playerCount"),documentSnapshot.getDouble("playerCount")))
                                    return false;
                                transaction.update(gameRoomReference.document(roomId),playerInfo);
                                return true;
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean joined)
                            {
                                if(!joined)
                                {
                                    // Calling joinRoom again reads the room afresh. It then picks
                                    // the next free number, or reports that the room is full.
                                    joinRoom(roomId);
                                    return;
                                }
                                final Map<String,Object> recentDetails = new HashMap<>();
                                recentDetails.put("username",userController.getUsername());
                                recentDetails.put("time", Timestamp.now());
                                // As on the host path, the canvas opens after this write
                                // completes, whether or not the write succeeded.
                                recentReference.document(UserController.getInstance().getUserId()).set(recentDetails)
                                        .addOnCompleteListener(GameRoomActivity.this, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                Intent gameStart = new Intent(GameRoomActivity.this,GameCanvasActivity.class);
                                                // Players who join pass only their number and the
                                                // mode. They send no "intent_code" or "turn_code",
                                                // which only the host path sets.
                                                gameStart.putExtra("playerNumber",playerNum);
                                                gameStart.putExtra("game_mode","Game Rooms");
                                                Util.progressScreen(GameRoomActivity.this,false);
                                                startActivity(gameStart);
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Util.toastMessage(GameRoomActivity.this,"Check your connection");
                                Util.progressScreen(GameRoomActivity.this,false);
                            }
                        });
                    }
                    else
                    {
                        Util.toastMessage(GameRoomActivity.this,"Room Limit Reached");
                        Util.progressScreen(GameRoomActivity.this,false);
                    }
                }
                else
                {
                    Util.toastMessage(GameRoomActivity.this,"Room does not exist");
                    Util.progressScreen(GameRoomActivity.this,false);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Util.toastMessage(GameRoomActivity.this,"Check your connection");
                Util.progressScreen(GameRoomActivity.this,false);
            }
        });

    }

    /**
     * Every registered button lands here and is matched by view id. That covers the main screen's
     * buttons and the buttons in the profile and update popups, which also pass this activity as
     * their listener.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.create_room_btn)
        {
            CreateBottomSheet createBottomSheet = new CreateBottomSheet(GameRoomActivity.this);
            createBottomSheet.show(getSupportFragmentManager(), "Create Room");
        }
        else if (v.getId() == R.id.join_room_btn)
        {
            JoinBottomSheet joinBottomSheet = new JoinBottomSheet(GameRoomActivity.this);
            joinBottomSheet.show(getSupportFragmentManager(), "Join Room");
        }
        else if (v.getId() == R.id.rate_btn)
            Util.rateUsOnGooglePlay(GameRoomActivity.this);
        else if (v.getId() == R.id.quick_match_btn)
        {
            startActivity(new Intent(GameRoomActivity.this, QuickMatchActivity.class));
        }
        else if (v.getId() == R.id.ads_btn)
        {
           showVideoAd();
        }
        else if (v.getId() == R.id.local_match)
        {
            // Fewer than 9 hints opens the offer to watch an ad before local mode. For example,
            // with the default 3 the offer appears. With 9 or more, local mode opens directly with
            // the current count as the "hints" extra.
            if(myHints < 9)
            {
                showSuggestion();
            }
            else
            {
                Intent newIntent = new Intent(GameRoomActivity.this, LocalModeActivity.class);
                newIntent.putExtra("hints",myHints);
                startActivity(newIntent);
            }
        }
        else if (v.getId() == R.id.dp_image)
            setupUserProfilePopup();
        else if(v.getId() == R.id.update_dp)
        {
            // Opens the gallery only when the storage write permission is already granted.
            // Otherwise it asks for it, and onPermissionsGranted opens the gallery once the user
            // allows it.
            if(Util.hasExternalStorageWritePermission(GameRoomActivity.this))
            Util.openGallery(this,UPDATE_CODE);
            else
                Util.requestExternalStoragePermission(this);
        }
        else if(v.getId() == R.id.edit_profile)
        {
            // The profile popup is closed first because setUpdatePopup reassigns the dialog field.
            // Otherwise the old popup would stay on screen with no field left to close it.
            dialog.dismiss();
            setUpdatePopup();
        }
        else if(v.getId() == R.id.logout)   // logout button
        {
            firebaseAuth.signOut();
            startActivity(new Intent(GameRoomActivity.this,LoginActivity.class));
            finish();
        }
        else if(v.getId() == R.id.update_profile_button)
        {
            // The text is trimmed, so a name made only of spaces counts as empty and is rejected.
            String updateName = updateUsername.getText().toString().trim();

            if(!TextUtils.isEmpty(updateName))
            {
                updateProgress.setVisibility(View.VISIBLE);
                updateUserProfile(updateName); // update user details
            }
            else
                Util.toastMessage(GameRoomActivity.this, "All fields required!");
        }
    }

    /**
     * Offers more hints before local mode. "No thanks" closes the offer, tries an interstitial and
     * opens local mode with the current hints. "Sure" takes the same path as tapping the ads
     * button.
     */
    private void showSuggestion()
    {
        View v = getLayoutInflater().inflate(R.layout.dialog_get_more_hints,null);
        Button noThanks = v.findViewById(R.id.no_thanks);
        Button sure = v.findViewById(R.id.sure);
        builder = new AlertDialog.Builder(this);
        builder.setView(v);
        dialog = builder.create();
        dialog.show();

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                showAd();
                Intent newIntent = new Intent(GameRoomActivity.this, LocalModeActivity.class);
                newIntent.putExtra("hints",myHints);
                startActivity(newIntent);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick sends the tap to onClick with the ads_btn id, which calls
                // showVideoAd.
                videoAd.performClick();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {   // hands the system's answer to EasyPermissions, which calls onPermissionsGranted or Denied
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The request code is not checked, so any grant reported here opens the gallery for the
     * profile-picture update.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        Util.openGallery(this,UPDATE_CODE);
    }

    /**
     * A denial does nothing, so the upload-picture tap simply has no effect until permission is
     * granted.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
