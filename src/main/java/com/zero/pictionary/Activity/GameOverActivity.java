/*
 * Shows the end-of-game screen for one room: it reads the room's Firestore document from the
 * collection named by the "game_mode" extra, builds a player list, sorts it by score and shows it
 * in a list of winners. After a short delay it plays a win sound if the local user ranks first,
 * otherwise a fail sound. Finishing, going back or stopping the screen deletes the room from both
 * Firestore and the Realtime Database and releases the sound pool. Interstitial and banner ads are
 * requested along the way.
 */
package com.zero.pictionary.Activity;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zero.pictionary.Adapter.WinnerAdapter;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Model.GameModel;
import com.zero.pictionary.Model.PlayerModel;
import com.zero.pictionary.R;
import com.zero.pictionary.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GameOverActivity extends AppCompatActivity {
    private SoundPool soundPool;
    private int winSound;
    private int failSound;
    private RecyclerView winnersRecyclerView;
    private Button finishButton;
    private String roomId;
    private InterstitialAd mInterstitialAd;
    private String playerId;
    /**
     * Filled by getPlayerDetails, then reordered in place by sortScoreList; the adapter is handed
     * this same list.
     */
    private List<PlayerModel> playerList;
    private int playerCount;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CollectionReference gameReference;
    private final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Realtime Database node whose path is the room id; it is removed together with the Firestore
     * room document.
     */
    public DatabaseReference gameRef;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fullScreenCall(this);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_gameover);
        String game_mode=getIntent().getStringExtra("game_mode");
        // The game mode string picks the Firestore collection, so each mode keeps its rooms in its
        // own collection keyed by room id.
        gameReference=db.collection(game_mode);
        winnersRecyclerView=findViewById(R.id.winners_recycler);
        finishButton=findViewById(R.id.finish_btn);
        UserController userController=UserController.getInstance();
        roomId=getIntent().getStringExtra("roomId");
        getIntent().getIntExtra("hearts",0);
        playerId=userController.getUserId();
        // roomId must already be set here because it is used as the database path.
        gameRef= firebaseDatabase.getReference(roomId);

        setupSoundPool();
        getPlayerDetails();

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
                finishMatch();
            }
        });
        mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    protected void onStart() {
        super.onStart();
        showAd();
    }

    private void showAd() {

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The show call is scheduled only if isLoaded is true at this check, and then runs 2000 ms
        // later.
        if (mInterstitialAd.isLoaded()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            },2000);
        }
    }

    private void setupSoundPool() {
        AudioAttributes audioAttributes=new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC
                ).setUsage(AudioAttributes.USAGE_GAME).build();
        // Two streams are enough for the win and fail clips; the ids returned by load are what
        // play needs later.
        soundPool=new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(audioAttributes).build();
        failSound=soundPool.load(this,R.raw.outuhh,1);
        winSound=soundPool.load(this,R.raw.win,1);
    }

    private void getPlayerDetails() {
        playerList=new ArrayList<>();
        // Listeners tied to this activity are detached when it stops, so a late reply does not
        // touch a closed screen.
        gameReference.document(roomId).get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()){
                    // requireNonNull throws if the document has no playerCount field; the count
                    // sets how many numbered player entries are read.
                    playerCount=Objects.requireNonNull(documentSnapshot.getDouble("playerCount")).intValue();
                    for (int i=1;i<=playerCount;i++) {
                        PlayerModel model = new PlayerModel();
                        // Dotted names are field paths into the nested "player1", "player2", …
                        // maps of the document.
                        String playerImageUrl = documentSnapshot.getString("player" + i + ".playerImageUrl");
                        String playerName = documentSnapshot.getString("player" + i + ".playerName");
                        int score = Objects.requireNonNull(documentSnapshot.getDouble("player" + i + ".score")).intValue();
                        // This local shadows the field, so the local user's id stays unchanged for
                        // the win check.
                        String playerId = documentSnapshot.getString("player" + i + ".playerId");
                        model.setPlayerName(playerName);
                        model.setPlayerId(playerId);
                        model.setScore(score);
                        model.setPlayerImageUrl(playerImageUrl);
                        playerList.add(model);
                    }
                    // Runs only when the document exists; if the room is missing, the list stays
                    // empty and nothing is shown.
                    sortScoreList();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(GameOverActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Orders players by descending score, then plays the win or fail sound for the local player.
    private void sortScoreList() {
        // Each pass swaps any later entry with a higher score into slot i. Example with scores
        // [3,5,9]: pass 0 gives [5,3,9], then [9,3,5]; pass 1 gives [9,5,3].
        for (int i=0;i<playerList.size()-1;i++){
            PlayerModel maxValue=playerList.get(i);
            int maxIndex=i+1;
            for (int j = maxIndex; j<playerList.size(); j++){
                // Strict comparison: equal scores are not swapped, so on a tie the lower player
                // number keeps the higher place.
                if (maxValue.getScore()<playerList.get(j).getScore()){
                    maxValue=playerList.get(j);
                    PlayerModel temp=playerList.get(i);
                    playerList.set(i,maxValue);
                    playerList.set(j,temp);
                }
            }
        }
        setupWinnersRecyclerView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the first list entry counts as the winner, so a player tied on the top
                // score hears the fail sound unless listed first.
                if (playerList.get(0).getPlayerId().trim().equals(playerId))
                    soundPool.play(winSound,1,1,0,0,1);
                else
                    soundPool.play(failSound,1,1,0,0,1);
            }
        },500);
    }

    private void finishMatch() {
        // The Firestore document and the Realtime Database node are both removed so that no part
        // of the room outlives the match.
        gameReference.document(roomId).delete();
        gameRef.removeValue();
        soundPool.release();
        // The game room screen is started before this one finishes.
        Intent intent=new Intent(GameOverActivity.this,GameRoomActivity.class);
        startActivity(intent);
        finish();
    }

    private void setupWinnersRecyclerView() {
        winnersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        winnersRecyclerView.setHasFixedSize(true);
        WinnerAdapter winnerAdapter=new WinnerAdapter(this,playerList);
        winnersRecyclerView.setAdapter(winnerAdapter);
        winnerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same cleanup as finishMatch, so leaving the screen in any way removes the room data.
        gameReference.document(roomId).delete();
        gameRef.removeValue();
        if (soundPool!=null)
            soundPool.release();
        // Clears the shared game state so the next match starts from a new instance.
        GameModel.instance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the default back handling so cleanup and navigation to the game room still
        // happen.
        finishMatch();
    }
}
