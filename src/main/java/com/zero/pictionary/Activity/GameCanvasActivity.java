/*
 * Runs one client's side of a multiplayer drawing-and-guessing game. The player whose seat matches
 * turn picks a word and draws, while the others guess in chat against a countdown. Room
 * membership, online flags and scores live in a Firestore document named by roomId. The current
 * word, latest message, correct-guess count and hearts are Realtime Database children of the
 * canvas's gameRef, and every client listens to them. A new word from the drawer moves the other
 * clients into the next turn, and each client ends a turn itself through finishIt, either when its
 * timer runs out or when the shared correct count reaches playerCount - 1.
 */
package com.zero.pictionary.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.squareup.picasso.Picasso;
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;
import com.zero.pictionary.Adapter.MessagesAdapter;
import com.zero.pictionary.Adapter.UsersAdapter;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.Data.Words;
import com.zero.pictionary.Interface.AsyncResponse;
import com.zero.pictionary.Model.CurrentPlayers;
import com.zero.pictionary.Model.GameModel;
import com.zero.pictionary.R;
import com.zero.pictionary.View.MyCanvas;
import com.zero.pictionary.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.samanjafari.easycountdowntimer.CountDownInterface;
import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class GameCanvasActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Firestore handle for the room document, kept in the collection named by the game mode, and
     * for the waiting-room entry removed on exit.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private EditText answersInput;
    private ImageButton sendButton;
    private TextView wordsDisplay;
    private RecyclerView messagesRecyclerView, usersRecyclerView;
    private SparkButton clearScreen, brushColor, brushSize, roomInfo, eraseButton, startButton, heartButton;
    /**
     * The word of the turn. The drawer sets it in the word popup and guessers get it from the word
     * node; guesses are compared with it ignoring case and outer spaces.
     */
    private String currentWord;
    private String roomId;
    private String gameMode;
    private EasyCountDownTextview countDown;
    private TextView roundDisplay;
    private TextView heartsDisplay;
    private TextView myScoreView;
    /*
     * first variable is for countdown duration
     * second one is the score
     * third one is for remaining turns & when game is over
     * and fourth one is the number of the player whose turn it is
     * */
    private int duration, myScore, remainingTurns, turn, currentRound, characterCount, maxPlayers, playerCount, heartCount;
    /**
     * rand stays true until a word button is tapped, so the timed pick knows the drawer chose
     * nothing. myTurn mirrors turn == playerNumber. hintFlag1 and hintFlag2 record the hints shown
     * and lower a guess's score. btnState is this client's heart toggle, and timeRunningOut lets
     * the low-time sound play once per turn.
     */
    private boolean rand, myTurn, flag, hintFlag1, hintFlag2, eraserFlag = false, startFlag, btnState, timeRunningOut = true;
    /**
     * Both start true. The first word received starts the game instead of finishing a turn, and
     * startFlag also blocks heart taps and keeps the join listener rebuilding the player list
     * until a word is chosen or received.
     */
    private boolean firstTurn = startFlag = true;
    /**
     * Chat entries shown in the messages list; startGame clears it when play begins.
     */
    private List<CurrentPlayers> playerMessagesList;
    /**
     * Players in room order, so index turn - 1 or playerNumber - 1 picks a player; rebuilt from
     * the room document only before the game starts.
     */
    private List<CurrentPlayers> currentPlayersList;
    private CollectionReference gameReference;
    private DatabaseReference messagesReference, correctCountReference, wordReference, heartReference;
    /**
     * Listener handles are kept so exit and onDestroy can detach them from their nodes.
     */
    private ValueEventListener turnListener, correctCountListener, messageListener, heartsCountListener;
    private MyCanvas myCanvas;
    /**
     * Every popup stores its builder and dialog here, so each dismiss call acts on whichever popup
     * was created last.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Lets heart taps be written to the shared count; cleared when the drawer saves its hearts and
     * set again for guessers when the next turn begins.
     */
    private boolean heartFlag;
    /**
     * Set once this player has guessed the word or the turn has ended, so a repeated right guess
     * scores nothing; the next word clears it.
     */
    private boolean wordGuessed;
    /** Runs the timed word pick and game over; whatever is pending is dropped in onDestroy. */
    private final Handler handler = new Handler();
    private SoundPool soundPool;
    /**
     * The first five hold ids returned by soundPool.load for play calls. myHearts totals the
     * hearts gained while drawing in this game and goes to the game over screen. playerNumber is
     * this client's 1-based seat, used in "playerN" field names.
     */
    private int newMessageSound, correctSound, roundOverSound, clearScreenSound, timeRunningOutSound, remainingRounds, correctCount, myHearts, playerNumber;
    /**
     * Colour saved when the eraser turns on; 0 means none saved, and turning the eraser off then
     * falls back to black at width 14.
     */
    private int prevColor = 0;
    private float prevWidth = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen with the action bar hidden, so the canvas gets the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_game_canvas);

        // The game mode names the Firestore collection of rooms; it is also passed to the game
        // over screen and compared with "Quick Match" on exit.
        gameMode = getIntent().getStringExtra("game_mode");

        gameReference = db.collection(gameMode);

        // stopFlag is set true on each creation. onStart registers the realtime listeners only
        // while it is true and onStop sets it false, so they are added once per creation and not
        // again after returning from the background.
        SharedPreferences sharedPreferences = getSharedPreferences("stop", MODE_PRIVATE);
        SharedPreferences.Editor stopEditor = sharedPreferences.edit();
        stopEditor.putBoolean("stopFlag", true);
        stopEditor.apply();

        GameModel gameModel = GameModel.getInstance();
        roomId = gameModel.getRoomId();

        usersRecyclerView = findViewById(R.id.users_recycler_view);
        messagesRecyclerView = findViewById(R.id.messages_recycler_view);
        myCanvas = findViewById(R.id.my_canvas);
        answersInput = findViewById(R.id.answers_input);
        sendButton = findViewById(R.id.send_button);
        startButton = findViewById(R.id.start_game);
        countDown = findViewById(R.id.easyCountDownTextview);
        wordsDisplay = findViewById(R.id.word_display);
        clearScreen = findViewById(R.id.clear_screen);
        brushColor = findViewById(R.id.brush_properties);
        roomInfo = findViewById(R.id.room_info);
        myScoreView = findViewById(R.id.my_score);
        roundDisplay = findViewById(R.id.rounds_disp);
        heartsDisplay = findViewById(R.id.my_hearts);
        brushSize = findViewById(R.id.brush_size);
        heartButton = findViewById(R.id.heart);

        eraseButton = findViewById(R.id.eraser);
        eraseButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView imageView, boolean buttonState) {
                eraserFlag = buttonState;
                // Turning the eraser on saves the current brush and paints white at width 75;
                // turning it off restores the saved brush.
                if (eraserFlag) {
                    prevColor = myCanvas.color;
                    prevWidth = myCanvas.strokeWidth;
                    myCanvas.color = Color.WHITE;
                    myCanvas.strokeWidth = 75;
                    myCanvas.brushPropertiesFlag = true;
                } else {
                    if (prevColor != 0 && prevWidth != 0) {
                        myCanvas.strokeWidth = prevWidth;
                        myCanvas.color = prevColor;
                    } else {
                        myCanvas.strokeWidth = 14;
                        myCanvas.color = Color.BLACK;
                    }
                    myCanvas.brushPropertiesFlag = true;
                }
            }

            @Override
            public void onEventAnimationEnd(ImageView imageView, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView imageView, boolean buttonState) {
            }
        });

        heartButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView imageView, boolean buttonState) {
                // Only guessers see this button, and taps count only after the first word
                // (startFlag false) and while heartFlag allows. The new value is the last synced
                // heartCount plus or minus one: 3 becomes 4 on a like and goes back to 3 on an
                // unlike.
                if (!startFlag && heartFlag) {
                    btnState = buttonState;
                    if (btnState) {
                        heartReference.setValue(heartCount + 1);
                    } else {
                        heartReference.setValue(heartCount - 1);
                    }
                }
            }

            @Override
            public void onEventAnimationEnd(ImageView imageView, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView imageView, boolean buttonState) {
            }
        });
        clearScreen.setOnClickListener(this);
        brushSize.setOnClickListener(this);
        brushColor.setOnClickListener(this);
        roomInfo.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        answersInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on a hardware key or the keyboard's send action both go through the send
                // button; returning false lets the default handling continue.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                }
                return false;
            }
        });

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        // Up to five sounds can play at once, for example a message sound over the low-time
        // warning.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttributes)
                .build();
        newMessageSound = soundPool.load(this, R.raw.correct, 1);
        correctSound = soundPool.load(this, R.raw.message_notif, 1);
        roundOverSound = soundPool.load(this, R.raw.round_over, 1);
        clearScreenSound = soundPool.load(this, R.raw.erase, 1);
        timeRunningOutSound = soundPool.load(this, R.raw.time_running_out, 1);

        // All shared per-game nodes hang under the canvas's gameRef, so removing gameRef wipes
        // them together.
        messagesReference = myCanvas.gameRef.child("messages");
        heartReference = myCanvas.gameRef.child("hearts");
        correctCountReference = myCanvas.gameRef.child("correctCount");
        wordReference = myCanvas.gameRef.child("word");
        //setting initial correctCount to 0
        correctCountReference.setValue(0);

        // Seat defaults to 1 when the extra is missing.
        playerNumber = getIntent().getIntExtra("playerNumber", 1);

        // Rounds, duration in seconds and room size come from the shared GameModel filled before
        // this screen; maxPlayers gates the start button.
        remainingRounds = gameModel.getMaxRounds();
        duration = gameModel.getRoundDuration();
        maxPlayers = gameModel.getMaxPlayers();

        correctCount = 0;
        playerMessagesList = new ArrayList<>();

        myCanvas.setKeepScreenOn(true);
        // Player 1 hosts. It wipes leftover realtime data, shows the room id and the start button,
        // and shows the hearts counter instead of the heart button, since turn 1 makes it the
        // first drawer.
        if (playerNumber == 1) {
            myCanvas.gameRef.removeValue();
            setupGameIdPopup();
            heartButton.setVisibility(View.GONE);
            heartsDisplay.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            flag = true;

        }

    }

    /**
     * Resets per-game state and begins turn 1. The host calls it from the start button and the
     * others call it when the first word arrives. remainingTurns counts every player's turn in
     * every round, e.g. 3 rounds with 4 players gives 12.
     */
    private void startGame() {
        hintFlag1 = hintFlag2 = false;
        heartFlag = true;
        myScore = 0;
        currentRound = 1;
        heartCount = 0;
        turn = 1;
        remainingTurns = remainingRounds * playerCount;
        //clear messages from recyclerView
        playerMessagesList.clear();
        // findTurn must run first because displayWord branches on myTurn: the drawer gets the word
        // popup and guessers get blanks and the timer.
        findTurn();
        displayWord();
    }

    /**
     * Starts the countdown for duration seconds and hooks hints and the end of the turn to its
     * ticks.
     */
    private void startTimer() {
        // Durations over 60 are shown with minutes, so 80 becomes 1:20 and 100 becomes 1:40;
        // shorter ones are set as plain seconds.
        if (duration > 60) {
            countDown.showOnlySecond(false);
            countDown.setShowDays(false);
            countDown.setShowHours(false);
            if (duration == 80) {
                countDown.setTime(0, 0, 1, 20);
            } else if (duration == 100) {
                countDown.setTime(0, 0, 1, 40);
            }
        } else {
            countDown.setTime(0, 0, 0, duration);
        }
        countDown.setTextColor(Color.parseColor("black"));
        countDown.startTimer();
        countDown.setOnTick(new CountDownInterface() {
            @Override
            public void onTick(long l) {
                // l is milliseconds left. Under 10 s the text turns red and the warning plays
                // once, since timeRunningOut is set again only in finishCurrentTurn.
                if (l < 10000) {
                    if (timeRunningOut) {
                        soundPool.play(timeRunningOutSound, 1, 1, 0, 0, 1);
                        timeRunningOut = false;
                    }
                    countDown.setTextColor(Color.parseColor("red"));
                }
                // Guessers get hints at half and a quarter of the duration: with 60 the first
                // letter appears at 30 s and the second hint flag is set at 15 s. revealLetter's
                // flags stop several ticks in the same second from repeating a hint.
                long second = l / 1000;

                if (second == (duration / 2) && !myTurn) {
                    revealLetter(1);
                } else if (second == (duration / 4) && !myTurn) {
                    revealLetter(2);
                }
            }

            @Override
            public void onFinish() {
                // On time out, guessers are told the word, and every client then ends the turn.
                if (!myTurn) {
                    soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                    Util.toastMessage(GameCanvasActivity.this, "The word was " + currentWord);
                }
                finishIt();
            }
        });
    }


    /**
     * Ends the current turn on this client and moves to the next player or to game over. It is
     * reached from the timer, from the full correct count, from a failed word write and,
     * recursively, when the next player is offline.
     */
    private void finishIt() {

        // Uses up this turn; at 0 this call goes to game over.
        remainingTurns--;
        countDown.stopTimer();
        // Any late correct message for this word now scores nothing.
        wordGuessed = true;
        // The drawer saves its score and hearts before myTurn is cleared, because both depend on
        // it still being the drawer. The last turn's drawer does too, before game over.
        if (myTurn) {
            updateScore();
            saveMyHearts();
        }
        // Turns remain, so the next player is found.
        if (remainingTurns > 0) {
            // Cleared before updateTurn, which recomputes myTurn for the next seat.
            myTurn = false;
            updateTurn();
            myScoreView.setText(String.valueOf(myScore));
            // Pulls every player's score from the room so the player strip shows other players'
            // gains.
            getScore();
            // A new round starts each time remainingTurns falls to a multiple of playerCount. With
            // 3 players and 2 rounds it goes 6, 5, 4, 3, so the display shows round 2 after the
            // third turn.
            if (remainingTurns % playerCount == 0) {
                roundDisplay.setText(String.valueOf(++currentRound));
            }

            // Reads the next player's online flag from the room before starting their turn.
            gameReference.document(roomId).get()
                    .addOnCompleteListener(GameCanvasActivity.this, new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful() && task.isComplete()) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                if (documentSnapshot != null) {
                                    boolean playerOnline = Objects.requireNonNull(documentSnapshot.getBoolean(MessageFormat.format("player{0}.online", turn)));
                                    // The next player is online. If that is this client, it resets
                                    // the brush, clears the board and shows a hearts counter at 0;
                                    // otherwise it names the new drawer.
                                    if (playerOnline) {
                                        if (myTurn) {
                                            myCanvas.color = Color.BLACK;
                                            myCanvas.strokeWidth = myCanvas.getStrokeWidth();
                                            myCanvas.brushPropertiesFlag = true;
                                            // finishCurrentTurn(true) clears the board and then
                                            // calls displayWord, which opens the word popup for
                                            // this new drawer.
                                            finishCurrentTurn(true);
                                            heartButton.setVisibility(View.GONE);
                                            heartsDisplay.setVisibility(View.VISIBLE);
                                            heartsDisplay.setText("0");
                                        } else {
                                            // turn is 1-based while the list is 0-based, hence
                                            // turn - 1.
                                            String wordsLabel = MessageFormat.format("{0}''s turn", currentPlayersList.get(turn - 1).getPlayersName());
                                            wordsDisplay.setText(wordsLabel);
                                        }
                                    } else {
                                        // The next player is offline. Each client announces the
                                        // missed turn and calls finishIt again, which uses up that
                                        // turn and checks the following player; this repeats while
                                        // consecutive players are offline.
                                        String playerTurn;
                                        if (myTurn) {
                                            soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                                            playerTurn = "You missed your turn";
                                            Util.toastMessage(GameCanvasActivity.this, playerTurn);
                                        } else {
                                            soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                                            playerTurn = currentPlayersList.get(turn - 1).getPlayersName() + " missed their turn";
                                            Util.toastMessage(GameCanvasActivity.this, playerTurn);
                                        }
                                        finishIt();
                                    }
                                }
                            }
                        }
                    });
        } else {
            // No turns remain: after the sound and a 1.5 s pause, resources are released and the
            // game over screen opens with the room id, this game's hearts and the mode.
            soundPool.play(roundOverSound, 1, 1, 1, 0, 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GameCanvasActivity.this, GameOverActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("hearts", myHearts);
                    intent.putExtra("game_mode", gameMode);
                    destroyAll();
                    startActivity(intent);
                    finish();
                }
            }, 1500);

        }

    }


    //save hearts received when current turn ends
    private void saveMyHearts() {
        // Adds the hearts received while drawing, the last synced count, which finishCurrentTurn
        // resets to 0 afterwards, to this game's hearts and to the saved total.
        myHearts += heartCount;
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The total under "myHearts" in the "prefs" file is read and increased, so it carries
        // across games.
        editor.putInt("myHearts", sharedPreferences.getInt("myHearts", 0) + heartCount);
        editor.apply();
        editor.commit();
        // heartFlag is cleared first so that the performClick below, which turns off a heart left
        // lit from guessing, writes nothing to the shared count.
        heartFlag = false;
        if (btnState) {
            heartButton.performClick();
        }
    }

    //fetch players score
    private void getScore() {
        // Copies each playerN.score from the room document into currentPlayersList at index i - 1
        // and redraws the strip. It relies on the list holding playerCount entries in seat order.
        gameReference.document(roomId).get().addOnCompleteListener(GameCanvasActivity.this, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.isComplete()) {
                    DocumentSnapshot snapshot = task.getResult();
                    if (snapshot.exists()) {
                        for (int i = 1; i <= playerCount; i++) {
                            int playersSc = Objects.requireNonNull(snapshot.getDouble("player" + i + ".score")).intValue();
                            currentPlayersList.get(i - 1).setPlayersScore(playersSc);
                        }
                        //current user list
                        setupUsersRecyclerView();
                    }
                }
            }
        });
    }

    //reveal characters progressively
    private void revealLetter(int time) {
        // time 1 replaces the first blank with the word's first letter, so "_ _ _" for "cat"
        // becomes "c _ _". time 2 only sets hintFlag2, which lowers the guess score. Each hint
        // applies once per turn.
        String wordsDisplayText = wordsDisplay.getText().toString().trim();
        if (!hintFlag1 && time == 1) {
            hintFlag1 = true;
            wordsDisplay.setText(wordsDisplayText.replaceFirst("_", String.valueOf(currentWord.charAt(0))));
        }
        if (!hintFlag2 && time == 2) {
            hintFlag2 = true;
        }
    }

    //do the last rituals of your turn
    private void finishCurrentTurn(boolean clearFlag) {
        // Needs the network. It deletes the shared drawing paths first and resets the turn only
        // once that delete completes; offline, the error popup retries this call from its OK
        // button.
        if (Util.isNetworkAvailable(GameCanvasActivity.this)) {
            myCanvas.pathReference
                    .removeValue()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The new drawer passes true and guessers pass false.
                            myCanvas.clearCanvas(clearFlag);
                            correctCount = 0;
                            // Hearts and correct count restart at 0, both locally and in the
                            // hearts node.
                            heartCount = 0;
                            heartReference.setValue(0);
                            countDown.setTextColor(Color.parseColor("black"));
                            // Guessers get the heart button back in place of the counter.
                            if (!myTurn) {
                                heartFlag = true;
                                heartButton.setVisibility(View.VISIBLE);
                                heartsDisplay.setVisibility(View.GONE);
                            }
                            // For guessers, currentWord was already set by receiveWord, so the
                            // blanks match the new word.
                            displayWord();
                            hintFlag1 = hintFlag2 = false;
                            firstTurn = false;
                            timeRunningOut = true;
                            myScoreView.setText(String.valueOf(myScore));
                        }
                    });
        } else {
            networkErrorPopup();

        }
    }

    /**
     * Guessers store the word from the word node and continue; the drawer ignores its own write.
     */
    private void receiveWord(AsyncResponse asyncResponse, String word) {
        if (asyncResponse != null && !myTurn) {
            currentWord = word;
            asyncResponse.processFinished();
        }
    }

    private void receiveCorrectCount(AsyncResponse asyncResponse, int count) {
        // A count of 0 is the reset written at each new word; it is ignored, so only real guesses
        // reach the end-of-turn check.
        if (asyncResponse != null && count != 0) {
            correctCount = count;
            asyncResponse.processFinished();
        }
    }

    //keep track of turns
    private void updateTurn() {
        // Advances turn cyclically over 1..playerCount. With 3 players, 1 goes to 2 and 3 goes to
        // 4 % 3 = 1; from 2 the remainder is 3 % 3 = 0, which maps back to 3.
        turn++;
        turn %= playerCount;
        if (turn == 0) {
            turn = playerCount;
        }
        findTurn();
    }

    private void findTurn() {
        // The canvas keeps its own copy of the flag, so both must change together.
        myTurn = turn == playerNumber;
        myCanvas.myTurn = turn == playerNumber;
    }

    //display, copy and share room id
    @SuppressLint("InflateParams")
    private void setupGameIdPopup() {
        // Shows the room id with copy and share buttons; the host sees it on creation and anyone
        // can open it from the room info button.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_room_id_display, null);
        TextView roomIdDisplay = dialogView.findViewById(R.id.room_id_disp);
        ImageButton copyButton = dialogView.findViewById(R.id.copy_button);
        ImageButton shareButton = dialogView.findViewById(R.id.share_button);

        roomIdDisplay.setText(GameModel.getInstance().getRoomId());

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copy puts roomId on the clipboard as plain text and then closes the popup.
                ClipData roomIdClip = ClipData.newPlainText("copiedRoomId", roomId);
                clipboardManager.setPrimaryClip(roomIdClip);
                Util.toastMessage(GameCanvasActivity.this, "Copied");
                soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                dialog.dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text ACTION_SEND lets the user pick an app to send the room id with.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, roomId);
                startActivity(sendIntent);
            }
        });

        Util.toastMessage(this, getResources().getString(R.string.ask));
        soundPool.play(newMessageSound, 1, 1, 0, 0, 1);


        builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();

    }

    //change brush color
    private void colorChooser() {
        ColorChooserDialog dialog = new ColorChooserDialog(this);

        dialog.setTitle(R.string.pick);

        dialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                // An active eraser is switched off through its own button first, which restores
                // the saved brush; the picked colour then replaces that brush's colour.
                if (eraserFlag) {
                    eraseButton.performClick();
                }
                myCanvas.color = color;
                // Keeps the width chosen last; before any choice the field is 0, so the brush's
                // own width is taken.
                if (myCanvas.strokeWidth == 0) {
                    myCanvas.strokeWidth = myCanvas.getStrokeWidth();
                }
                myCanvas.brushPropertiesFlag = true;
            }
        });

        dialog.show();
    }

    //change brush stroke width
    private void sizeChooser() {
        LinearLayout toolsContLayout = findViewById(R.id.tools_container);
        LinearLayout sizeContLayout = findViewById(R.id.size_container);
        ImageButton smallSize = findViewById(R.id.small_size);
        ImageButton mediumSize = findViewById(R.id.medium_size);
        ImageButton largeSize = findViewById(R.id.large_size);
        // Toggles the size panel with an animated transition; the three size listeners are
        // attached again each time it opens.
        if (sizeContLayout.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition(toolsContLayout, new AutoTransition());
            sizeContLayout.setVisibility(View.VISIBLE);
            smallSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Small, medium and large widths are 14, 24 and 34.
                    setBrushSize(14);
                }
            });
            mediumSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBrushSize(24);
                }
            });
            largeSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBrushSize(34);
                }
            });
        } else {
            TransitionManager.beginDelayedTransition(toolsContLayout, new AutoTransition());
            sizeContLayout.setVisibility(View.GONE);
        }
    }

    private void setBrushSize(int size) {
        // A transparent brush would draw nothing, so it becomes black.
        if (myCanvas.color == Color.TRANSPARENT) {
            myCanvas.color = Color.BLACK;
        }
        myCanvas.strokeWidth = size;
        myCanvas.brushPropertiesFlag = true;
        // Clicking the size button again runs sizeChooser, which now finds the panel visible and
        // hides it.
        brushSize.performClick();
    }

    //set words to guess on word display textview
    private void displayWord() {
        // The drawer is offered words. Guessers get one "_ " per character count of currentWord,
        // so "cat" shows as three blanks, and wordGuessed is cleared so their first correct guess
        // this turn can score.
        if (myTurn) {
            wordsDisplay.setTextSize(18);
            setupWordChoosePopup();
        } else {
            Words words = new Words();
            StringBuilder stringToDisplay = new StringBuilder();
            characterCount = words.findCharacterCount(currentWord);
            wordsDisplay.setTextSize(14);
            for (int i = 0; i < characterCount; i++) {
                stringToDisplay.append("_ ");
                wordsDisplay.setText(stringToDisplay);
            }
            wordGuessed = false;
            startTimer();
        }
    }

    @SuppressLint("InflateParams")
    private void setupWordChoosePopup() {
        // Offers two words drawn independently from Words, so the two may be the same.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_word_choose, null);
        Button word1 = dialogView.findViewById(R.id.word1);
        Button word2 = dialogView.findViewById(R.id.word2);

        Words words = new Words();
        // Stays true until a word button is tapped; the timed pick below checks it.
        rand = true;

        word1.setText(words.getWord(Words.randomId(0, words.WORD_LIMIT)));
        word2.setText(words.getWord(Words.randomId(0, words.WORD_LIMIT)));

        final List<String> randomWord = new ArrayList<>();
        randomWord.add(word1.getText().toString());
        randomWord.add(word2.getText().toString());

        builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        dialog = builder.create();
        // The popup cannot be cancelled, so the drawer either taps a word or waits for the timed
        // pick.
        dialog.setCancelable(false);
        // A finishing activity must not show a dialog.
        if (!isFinishing()) {
            dialog.show();
        }

        word1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentWord = word1.getText().toString();
                rand = false;
                chooseCurrentWord();
            }
        });

        word2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentWord = word2.getText().toString();
                rand = false;
                chooseCurrentWord();

            }
        });

        //if no word is picked randomly choose one
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 6 s without a tap, one of the two offered words is taken at random;
                // onDestroy drops this pending run.
                if (rand) {
                    dialog.dismiss();
                    currentWord = randomWord.get(Words.randomId(0, randomWord.size()));
                    chooseCurrentWord();
                }
            }
        }, 6000);
    }

    /**
     * Publishes the drawer's word, which the guessers' word listeners turn into the next turn.
     */
    private void chooseCurrentWord() {
        dialog.dismiss();
        // The drawer never gets its own word through receiveWord, so it clears these flags here;
        // this also enables hearts and stops the join listener from rebuilding the player list.
        firstTurn = startFlag = false;
        if (Util.isNetworkAvailable(GameCanvasActivity.this)) {
            wordReference.setValue(currentWord).addOnCompleteListener(GameCanvasActivity.this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Once the write succeeds the drawer sees the full word, its timer starts and
                    // the correct count is reset to 0 for the new turn.
                    if (task.isSuccessful() && task.isComplete()) {
                        wordsDisplay.setText(currentWord);
                        startTimer();
                        correctCountReference.setValue(0);

                    }
                }
            }).addOnFailureListener(GameCanvasActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // If the write fails, the count is still reset and the turn is given up.
                    correctCountReference.setValue(0);
                    finishIt();

                }
            });
        } else {
            networkErrorPopup();
        }

    }

    //listen to word change in firebase
    private void turnListener() {
        // Each change of the word node drives the guessers. The first word received starts the
        // game, and later ones finish the previous turn and show the new blanks.
        turnListener = wordReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists() && !myTurn) {
                    receiveWord(new AsyncResponse() {
                        @Override
                        public void processFinished() {
                            // After the first word, a new word means the previous turn is over. On
                            // the first word, startFlag gates startGame; firstTurn is cleared
                            // either way.
                            if (!firstTurn) {
                                finishCurrentTurn(false);
                            } else if (startFlag) {
                                startFlag = false;
                                startGame();
                            }
                            firstTurn = false;
                        }
                    }, snapshot.getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //listen to current turn correct count change in firebase
    private void correctCountListener() {
        // When the shared count reaches playerCount - 1, every guesser has the word, and each
        // client ends the turn. The drawer first adds 100, or 50 in a two-player game; with 4
        // players the turn ends when the count becomes 3.
        correctCountListener = correctCountReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Null and 0 values are skipped; 0 is the reset written at each new word.
                    if (snapshot.getValue(Integer.class) != null && Objects.requireNonNull(snapshot.getValue(Integer.class)) != 0) {
                        receiveCorrectCount(new AsyncResponse() {
                            @Override
                            public void processFinished() {
                                if (correctCount == playerCount - 1) {
                                    if (myTurn) {
                                        if (playerCount > 2) {
                                            myScore += 100;
                                        } else {
                                            myScore += 50;
                                        }

                                    }
                                    finishIt();
                                }
                            }
                        }, Objects.requireNonNull(snapshot.getValue(Integer.class)));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //send answers to firebase
    private void sendAnswers(String message) {
        // Clears the input and blocks the drawer from sending any message containing the word. Any
        // other non-empty message is written as one map to the messages node, replacing the
        // previous one, and every client's message listener then handles it.
        UserController userController = UserController.getInstance();
        answersInput.setText("");
        if (myTurn && message.toLowerCase().trim().contains(currentWord.toLowerCase().trim())) {
            Util.toastMessage(this, "No Cheating! ;)");
            soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
        } else if (!message.isEmpty()) {
            HashMap<String, String> sendingMap = new HashMap<>();
            sendingMap.put("sender", userController.getUsername());
            sendingMap.put("senderImg", userController.getImageUrl());
            sendingMap.put("message", message);
            // The seat is sent as text; receivers compare it with their own seat to tell whether
            // the message is theirs.
            sendingMap.put("playerNumber", String.valueOf(playerNumber));
            messagesReference.setValue(sendingMap);
        }
    }

    //heart counts listener
    private void heartsCountListener() {
        // Keeps heartCount in step with the shared hearts node that guessers' taps change; the
        // counter text updates only while it is visible, which is while this client draws.
        heartsCountListener = heartReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getValue(Integer.class) != null) {
                    heartCount = Objects.requireNonNull(snapshot.getValue(Integer.class));
                    if (heartsDisplay.getVisibility() == View.VISIBLE) {
                        heartsDisplay.setText(String.valueOf(heartCount));
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //listener for new messages
    private void newMessageListener() {
        // Each write to the messages node arrives as a map of sender, senderImg, message and
        // playerNumber; mine is true when playerNumber equals this client's seat.
        messageListener = messagesReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    HashMap<String, String> messagesMap = (HashMap<String, String>) snapshot.getValue();
                    if (messagesMap != null) {
                        String sender = Objects.requireNonNull(messagesMap.get("sender"));
                        String senderImg = Objects.requireNonNull(messagesMap.get("senderImg"));
                        String message = Objects.requireNonNull(messagesMap.get("message"));
                        checkAnswers(senderImg, sender, message, String.valueOf(playerNumber).equals(messagesMap.get("playerNumber")));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //test user's messages
    private void checkAnswers(String senderImg, String sender, String message, boolean mine) {
        // A guess counts only if it matches the word exactly, ignoring case and outer spaces. A
        // correct guess is shown to everyone as "Got it right!" instead of the word.
        // Only the client whose own player sent it (mine) scores it and raises the shared count,
        // once a turn.
        if (!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(message)) {
            // Builds a custom toast with the sender's picture and text; an empty image URL shows
            // the default picture.
            CardView root = findViewById(R.id.root1);
            View layout = getLayoutInflater().inflate(R.layout.toast,root);
            TextView text = layout.findViewById(R.id.text);
            CircleImageView toastImage = layout.findViewById(R.id.toast_image);
            // Chat entry appended to playerMessagesList for the messages list.
            CurrentPlayers player = new CurrentPlayers();
            if (senderImg != null) {
                if (!senderImg.isEmpty()) {
                    Picasso.get().load(senderImg).placeholder(R.mipmap.dp).into(toastImage);
                } else {
                    Picasso.get().load(R.drawable.img_no_dp).fit().into(toastImage);
                }
            }
            player.setPlayersName(sender);
            player.setImageUrl(senderImg);

            // Before any word is known, every message is treated as plain chat.
            if (currentWord != null) {
                if (message.toLowerCase().trim().equals(currentWord.toLowerCase().trim())) {
                    soundPool.play(correctSound, 1, 1, 0, 0, 1);
                    message = "Got it right!";
                    player.setMessage(message);
                    text.setTextColor(Color.parseColor("green"));
                    text.setText(message);
                    if (mine && !myTurn && !wordGuessed) {
                        wordGuessed = true;
                        generateScore();
                    }
                } else {
                    soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                    player.setMessage(message);
                    text.setText(message);
                }
            } else {
                soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                player.setMessage(message);
                text.setText(message);
            }

            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 200);
            toast.setView(layout);
            toast.show();
            // The list gets a new adapter after each message.
            playerMessagesList.add(player);
            setupMessagesRecyclerView();
        }
    }

    /**
     * Scores a correct guess from the shared count at the moment of guessing and the hints shown.
     * The first correct guess in a 4-player game before any hint gets 200 + 100 = 300; the second
     * guesser after the first hint gets 75 + 75 = 150.
     */
    private void generateScore() {
        //bonus for the first correct guessers
        if (correctCount == 0 && playerCount > 2) {
            myScore += 200;
        } else if (correctCount == 1 && playerCount > 3) {
            myScore += 75;
        }
        // Base points are 100 with no hint, 75 after the first letter and 50 after the second
        // hint.
        if (hintFlag2) {
            myScore += 50;
        } else if (hintFlag1) {
            myScore += 75;
        } else {
            myScore += 100;
        }
        myScoreView.setText(String.valueOf(myScore));
        //increase users current match correct count
        if (!myTurn) {
            // Raises the shared count from the local copy, which correctCountListener then
            // compares with playerCount - 1, and saves the score once the write succeeds.
            correctCountReference.setValue(correctCount + 1).addOnCompleteListener(GameCanvasActivity.this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful() && task.isComplete()) {
                        updateScore();
                    }
                }
            });
        }
    }

    //update current score
    private void updateScore() {
        // Writes this player's score into its playerN.score field, then mirrors it into
        // currentPlayersList at playerNumber - 1 and redraws the strip.
        gameReference
                .document(roomId)
                .update("player" + playerNumber + ".score", myScore)
                .addOnCompleteListener(GameCanvasActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful() && task.isComplete()) {
                            //current user list
                            currentPlayersList.get(playerNumber - 1).setPlayersScore(myScore);
                            setupUsersRecyclerView();
                        }
                    }
                });
    }

    /**
     * Before the game starts, watches the room document for joins. Each snapshot rebuilds the
     * player list from playerCount and the playerN fields and toasts a line for every player other
     * than this user. The listener is scoped to this activity, so Firestore removes it when the
     * activity stops and onStart adds it again.
     */
    private void findCurrentUsers() {
        if (startFlag) {
            gameReference.document(roomId).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException error) {
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        if (startFlag) {
                            UserController userController = UserController.getInstance();
                            currentPlayersList = new ArrayList<>();
                            currentPlayersList.clear();
                            // playerCount set here drives the start button, the turn cycle, the
                            // end-of-turn count and the score loops.
                            playerCount = Objects.requireNonNull(documentSnapshot.getDouble("playerCount")).intValue();
                            for (int i = 1; i <= playerCount; i++) {
                                CurrentPlayers currentPlayers = new CurrentPlayers();
                                String playerImageUrl = documentSnapshot.getString("player" + i + ".playerImageUrl");
                                String playerName = documentSnapshot.getString("player" + i + ".playerName");
                                int score = Objects.requireNonNull(documentSnapshot.getDouble("player" + i + ".score")).intValue();
                                String currentPlayerId = documentSnapshot.getString("player" + i + ".playerId");

                                // Players are matched against this user by playerId, so no toast
                                // announces the user's own seat.
                                if (!currentPlayerId.equals(userController.getUserId()) && startFlag) {
                                    CardView root = findViewById(R.id.root1);
                                    View layout = getLayoutInflater().inflate(R.layout.toast, root);
                                    TextView text = layout.findViewById(R.id.text);
                                    ImageView toastImage = layout.findViewById(R.id.toast_image);
                                    if (playerImageUrl != null) {
                                        if (!playerImageUrl.isEmpty()) {
                                            Picasso.get().load(playerImageUrl).placeholder(R.mipmap.dp).into(toastImage);
                                        } else {
                                            Picasso.get().load(R.drawable.img_no_dp).fit().into(toastImage);
                                        }
                                    }

                                    text.setText(MessageFormat.format("{0} joined", playerName));
                                    Toast toast = new Toast(GameCanvasActivity.this);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.TOP, 0, 200);
                                    toast.setView(layout);
                                    soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                                    toast.show();
                                }
                                currentPlayers.setImageUrl(playerImageUrl);
                                currentPlayers.setPlayersName(playerName);
                                currentPlayers.setPlayersScore(score);
                                currentPlayersList.add(currentPlayers);
                                //current user list
                                setupUsersRecyclerView();
                            }
                        }
                    }
                }
            });
        }


    }

    //exit confirmation
    @SuppressLint("InflateParams")
    private void exitConfirmation() {
        // Asks before leaving; the back button opens it.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_conformation, null);
        Button noExit = dialogView.findViewById(R.id.no_exit);
        Button exitBtn = dialogView.findViewById(R.id.exit_btn);

        builder = new AlertDialog.Builder(GameCanvasActivity.this);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();

        noExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Leaving releases sounds, stops the timer and detaches the word, count and
                // message listeners before the room check below.
                soundPool.release();
                countDown.stopTimer();
                countDown.removeAllViews();

                //stop listening for game updates
                wordReference.removeEventListener(turnListener);
                correctCountReference.removeEventListener(correctCountListener);
                messagesReference.removeEventListener(messageListener);

                // If no other player is still online (a stopped screen marks its player
                // offline), leaving deletes the room document and its realtime data. In Quick
                // Match the waiting-room entry is removed as well.
                gameReference.document(roomId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot room) {
                        for (int i = 1; i <= playerCount; i++) {
                            if (i != playerNumber && Boolean.TRUE.equals(room.getBoolean("player" + i + ".online"))) {
                                return;
                            }
                        }
                        if (gameMode.equals("Quick Match")) {
                            db.collection("Waiting Rooms").document(roomId).delete();
                        }
                        gameReference.document(roomId).delete();
                        myCanvas.gameRef.removeValue();
                    }
                });

                System.gc();
                // finish leads to onDestroy, which detaches the remaining listeners and clears the
                // messages node.
                finish();
            }
        });
    }

    //show network error popup
    @SuppressLint("InflateParams")
    private void networkErrorPopup() {
        // Shown when a shared write needs the network and none is available. It marks this player
        // offline so other clients skip its turn; OK marks it online again and retries the turn
        // reset, clearing the board only if this client draws.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_network_error, null);
        builder = new AlertDialog.Builder(GameCanvasActivity.this);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        gameReference.document(roomId).update("player" + playerNumber + ".online", false);

        Button okBtn = dialogView.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameReference.document(roomId).update("player" + playerNumber + ".online", true);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finishCurrentTurn(myTurn);
            }
        });
    }

    //display messages
    private void setupMessagesRecyclerView() {
        // Recreates the layout manager and adapter for every message and scrolls toward the end of
        // the list.
        messagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messagesRecyclerView.setHasFixedSize(true);
        MessagesAdapter messagesAdapter = new MessagesAdapter(this, playerMessagesList);
        messagesRecyclerView.smoothScrollToPosition(messagesAdapter.getItemCount());
        messagesRecyclerView.setAdapter(messagesAdapter);
        messagesAdapter.notifyDataSetChanged();
    }

    private void setupUsersRecyclerView() {
        // Horizontal strip of players with their scores, rebuilt from currentPlayersList on every
        // change.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        usersRecyclerView.setLayoutManager(manager);
        usersRecyclerView.setHasFixedSize(true);
        UsersAdapter usersAdapter = new UsersAdapter(this, currentPlayersList);
        usersRecyclerView.setAdapter(usersAdapter);
        usersAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving directly.
        exitConfirmation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = getSharedPreferences("stop", MODE_PRIVATE);
        // The realtime listeners survive a stop and are added only when stopFlag is true;
        // findCurrentUsers runs on every start because its Firestore listener does not survive
        // one.
        flag = sharedPreferences.getBoolean("stopFlag", true);
        if (flag) {
            myCanvas.pathUpdateListener();
            turnListener();
            newMessageListener();
            correctCountListener();
            heartsCountListener();
        }

        findCurrentUsers();
        flag = true;


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back in the foreground, the player is marked online, so its turns are played again.
        gameReference.document(roomId).update("player" + playerNumber + ".online", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped screen marks its player offline, so turns skip it and another player's exit
        // may delete the room.
        gameReference.document(roomId).update("player" + playerNumber + ".online", false);
        SharedPreferences sharedPreferences = getSharedPreferences("stop", MODE_PRIVATE);
        SharedPreferences.Editor stopEditor = sharedPreferences.edit();
        stopEditor.putBoolean("stopFlag", false);
        stopEditor.apply();
    }

    //release resources
    private void destroyAll() {
        // Releases sounds, stops the timer, dismisses the last dialog and drops the shared
        // GameModel instance; it runs before the game over screen opens and again from onDestroy.
        if (soundPool != null) {
            soundPool.release();
        }
        if (countDown != null) {
            countDown.stopTimer();
            countDown.removeAllViews();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        System.gc();
        GameModel.instance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAll();
        // A room left with a single player is deleted along with its realtime data.
        if (playerCount == 1) {
            gameReference.document(roomId).delete();
            myCanvas.gameRef.removeValue();
        }
        // Detaches every realtime listener this screen added, including the canvas's path
        // listener.
        wordReference.removeEventListener(turnListener);
        correctCountReference.removeEventListener(correctCountListener);
        messagesReference.removeEventListener(messageListener);
        heartReference.removeEventListener(heartsCountListener);
        myCanvas.pathReference.removeEventListener(myCanvas.pathListener);
        // Drops the pending timed word pick and the delayed game over.
        handler.removeCallbacksAndMessages(null);
        messagesReference.removeValue();

    }

    @Override
    public void onClick(View view) {
        // One handler serves the toolbar, send and start buttons, dispatching by view id.
        int id = view.getId();
        if (id == R.id.brush_size) {
            sizeChooser();
        } else if (id == R.id.brush_properties) {
            colorChooser();
        } else if (id == R.id.room_info) {
            setupGameIdPopup();
        } else if (id == R.id.clear_screen) {
            soundPool.play(clearScreenSound, 1, 1, 0, 0, 1);
            // Clears only this client's canvas with false, which is the same flag guessers pass at
            // a new turn.
            myCanvas.clearCanvas(false);
        } else if (id == R.id.send_button) {
            sendAnswers(answersInput.getText().toString().trim());
        } else if (id == R.id.start_game) {
            startButton.playAnimation();
            // The host can start only with at least two players and a full room; with maxPlayers
            // 4, all 4 must have joined.
            if (playerCount > 1 && playerCount == maxPlayers) {
                startButton.setVisibility(View.GONE);
                startGame();
            } else {
                Util.toastMessage(this, "Waiting for players to join");
                soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
            }
        }
    }
}
