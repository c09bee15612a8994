/*
 * Runs a drawing-and-guessing game for two players who take turns on one device, for five rounds
 * of one turn each. Pressing start opens a popup offering two words; the chosen word is shown as
 * underscores and a 60-second timer starts, while the brush, eraser and clear tools set fields on
 * the shared LocalCanvas. A correct typed guess scores the turn, and either a correct guess or the
 * timer running out calls finishIt, which advances the turn and round and schedules the next
 * popup, or shows the winner dialog after the last turn. currentWord is null between turns, so
 * guesses and hints do nothing then; the hint flags and myScore are per-turn state that finishIt
 * resets.
 */
package com.zero.pictionary.Activity;

import android.app.AlertDialog;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;
import com.zero.pictionary.Adapter.UsersAdapter;
import com.zero.pictionary.Adapter.WinnerAdapter;
import com.zero.pictionary.Data.Words;
import com.zero.pictionary.Model.CurrentPlayers;
import com.zero.pictionary.Model.PlayerModel;
import com.zero.pictionary.R;
import com.zero.pictionary.View.LocalCanvas;

import ir.samanjafari.easycountdowntimer.CountDownInterface;
import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Single activity that owns the game loop, the drawing tools and the dialogs; its own onClick
 * handles the start, hint, brush, colour, clear and send buttons.
 */
public class LocalModeActivity extends AppCompatActivity implements View.OnClickListener {


    // Animated button
    private SparkButton brushColor;
    private SparkButton brushSize;
    private SparkButton clearScreen;
    private SparkButton eraseButton;
    private SparkButton startButton;

    // Canvas
    private LocalCanvas myLocalCanvas;

    // Texts
    private TextView roundsDisplay;
    private TextView wordsDisplay;
    private TextView hintsDisplay;

    // Edit text & Button
    private EditText answersInput;
    private ImageButton sendButton;


    // List declarations
    private List<CurrentPlayers> currentPlayersList;

    // Views
    private EasyCountDownTextview timerLocal;
    private RecyclerView usersRecyclerView;

    // Alert Dialogs
    private AlertDialog.Builder builder;
    private AlertDialog dialog;


    // SoundPool
    private SoundPool soundPool;
    private int wrongSound;
    private int correctSound;
    private int roundOverSound;
    private int clearScreenSound;

    /**
     * Game constants: playerCount players, duration seconds per turn, and roundCount rounds of one
     * turn per player.
     */
    private final int playerCount = 2;
    private final int duration = 60;
    private final int roundCount = 5;
    /**
     * Turns left in the game, starting at playerCount * roundCount = 10; finishIt shows the winner
     * when it reaches 0.
     */
    private int remainingTurns;

    // To keep track of rounds
    private int currentRound;

    // To check if eraser is on/off
    private boolean eraserFlag = false;

    // To check if first hint is reached after 30 seconds
    private boolean hintFlag1;

    // TO check if second hint is reached after 45 seconds
    private boolean hintFlag2;

    // To check if a letter was already revealed this turn
    private boolean hintFlag3;

    /**
     * 1-based index of the player whose turn it is, alternating 1, 2, 1, ... through updateTurn.
     */
    private int turn;

    /**
     * Brush colour saved when the eraser is switched on, restored when it is switched off.
     */
    int prevColor = 0;
    /**
     * Number of underscore slots displayWord drew for the current word.
     */
    private int characterCount;
    private String currentWord;

    // Tracking scores
    private int myScore;

    /**
     * Hints the player can spend; loaded from the launching intent and saved to the "prefs"
     * preferences on use and in onPause.
     */
    private int myHints;

    // Runs the turn change, word popup and winner dialog; whatever is pending is dropped in
    // onDestroy.
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_local_mode);

        myLocalCanvas = findViewById(R.id.my_canvas_local);

        roundsDisplay = findViewById(R.id.rounds_disp_local);
        wordsDisplay = findViewById(R.id.word_display_local);

        brushSize = findViewById(R.id.brush_size_local);
        brushColor = findViewById(R.id.brush_color_local);
        clearScreen = findViewById(R.id.clear_screen_local);
        timerLocal = findViewById(R.id.easyCountDownTextViewLocal);
        answersInput = findViewById(R.id.answers_input);
        sendButton = findViewById(R.id.send_button);
        startButton = findViewById(R.id.start_game_local);
        hintsDisplay = findViewById(R.id.my_hints_local);
        usersRecyclerView = findViewById(R.id.users_recycler_view);
        eraseButton = findViewById(R.id.eraser_local);

        // The eraser paints white at the current stroke width; brushPropertiesFlag is raised after
        // each change so the canvas picks up the new colour and width.
        eraseButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                eraserFlag = buttonState;
                if (buttonState) {
                    // Button is active
                    prevColor = myLocalCanvas.color;
                    // The colour is saved before being replaced, so switching the eraser off can
                    // bring it back.
                    myLocalCanvas.color = Color.WHITE;
                    myLocalCanvas.strokeWidth = myLocalCanvas.getStrokeWidth();
                    myLocalCanvas.brushPropertiesFlag = true;
                } else {
                    // Button is inactive; a prevColor of 0 means no colour was set yet, so black
                    myLocalCanvas.color = prevColor != 0 ? prevColor : Color.BLACK;
                    myLocalCanvas.strokeWidth = myLocalCanvas.getStrokeWidth();
                    myLocalCanvas.brushPropertiesFlag = true;
                }
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });

        // Defaults to 0 hints when the launching intent carries no "hints" extra.
        myHints = getIntent().getIntExtra("hints", 0);
        hintsDisplay.setText(String.valueOf(myHints));

        hintFlag1 = false;
        hintFlag2 = false;
        hintFlag3 = false;

        // 2 players × 5 rounds gives 10 turns.
        remainingTurns = playerCount * roundCount;
        currentRound = 1;
        turn = 1;

        setupPlayers();
        // The sound pool must exist before any click, since the clear, send and timer paths play
        // sounds through it.
        setupSoundPool();

        // Setup final button listeners
        hintsDisplay.setOnClickListener(this);
        startButton.setOnClickListener(this);

        clearScreen.setOnClickListener(this);
        brushSize.setOnClickListener(this);
        brushColor.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The keyboard's Enter key or its Send action submits the guess through the same path as
        // the send button.
        answersInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEND)) {
                    sendButton.performClick();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

    }

    /**
     * Restarts the countdown at duration seconds in black; displayWord calls it each time a new
     * word is chosen.
     */
    private void startTimer() {
        timerLocal.setTime(0, 0, 0, duration);
        timerLocal.setTextColor(Color.parseColor("black"));
        timerLocal.startTimer();
        timerLocal.showOnlySecond(true);

        timerLocal.setOnTick(new CountDownInterface() {

            @Override
            public void onTick(long timeRemaining) {

                // timeRemaining is in milliseconds, so the text turns red in the last 10 seconds.
                if (timeRemaining < 10000) {
                    timerLocal.setTextColor(Color.parseColor("red"));
                }

                // Setup hints depending on remaining or elapsed time
                if ((timeRemaining / 1000) == 30) {
                    // Integer division matches the whole second 30 (30 seconds elapsed) or 15 (45
                    // seconds elapsed); these flags only lower the points generateScore awards.
                    hintFlag1 = true;
                } else if ((timeRemaining / 1000) == 15) {
                    hintFlag2 = true;
                }
            }

            @Override
            public void onFinish() {
                // Time ran out without a correct guess: the word is revealed and the turn ends
                // with no score.
                toastMessage("The word was " + currentWord, roundOverSound);
                finishIt();
            }
        });
    }

    /**
     * Ends the current turn, reached from the timer's onFinish or from generateScore after a
     * correct guess.
     */
    private void finishIt() {
        // The decrement comes first, so the check below sees the turns still left after this one.
        --remainingTurns;
        // The word is dropped, so typing it again before the next pick scores nothing.
        currentWord = null;
        if (remainingTurns > 0) {
            timerLocal.stopTimer();
            updateTurn();
            // Per-turn state is cleared here; hintFlag3 is cleared later, with the next popup.
            myScore = 0;
            hintFlag1 = false;
            hintFlag2 = false;
            // Clicking the clear button both wipes the canvas and plays its sound for the next
            // player.
            clearScreen.performClick();
            wordsDisplay.setText(MessageFormat.format("Player {0}''s turn", turn));
            // A new round starts when the turns left are a multiple of the player count: after
            // player 2's first turn 8 remain, so the display shows round 2.
            if (remainingTurns % playerCount == 0) {
                ++currentRound;
                roundsDisplay.setText(String.valueOf(currentRound));
            }
            // The 2.5-second pause leaves the "Player N's turn" text on screen before the next
            // word popup; onDestroy drops this callback if the activity goes away first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupWordChoosePopup();
                    hintFlag3 = false;
                }
            }, 2500);

        } else {
            // All rounds complete
            timerLocal.stopTimer();
            // Last turn done: the round-over sound plays and the results follow 1.5 seconds later.
            soundPool.play(roundOverSound, 1, 1, 1, 0, 1);

            // game over dialog
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWinner();
                }
            }, 1500);

        }

    }

    /**
     * Shows the non-cancelable game-over dialog listing both players, higher score first, with a
     * button that closes the activity.
     */
    private void showWinner() {

        LinearLayout lineLayout = findViewById(R.id.linearLayout3);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_game_over, lineLayout);
        builder = new AlertDialog.Builder(LocalModeActivity.this);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        List<PlayerModel> players = new ArrayList<>();

        PlayerModel tempPlayerOne = new PlayerModel();
        PlayerModel tempPlayerTwo = new PlayerModel();

        // On a tie Player 1 stays first, because only a strictly higher second score swaps the
        // order.
        if (currentPlayersList.get(1).getPlayersScore() > currentPlayersList.get(0).getPlayersScore()) {
            tempPlayerOne.setPlayerName(currentPlayersList.get(1).getPlayersName());
            tempPlayerOne.setScore(currentPlayersList.get(1).getPlayersScore());
            players.add(tempPlayerOne);
            tempPlayerTwo.setPlayerName(currentPlayersList.get(0).getPlayersName());
            tempPlayerTwo.setScore(currentPlayersList.get(0).getPlayersScore());
            players.add(tempPlayerTwo);

        } else {
            tempPlayerOne.setPlayerName(currentPlayersList.get(0).getPlayersName());
            tempPlayerOne.setScore(currentPlayersList.get(0).getPlayersScore());
            players.add(tempPlayerOne);
            tempPlayerTwo.setPlayerName(currentPlayersList.get(1).getPlayersName());
            tempPlayerTwo.setScore(currentPlayersList.get(1).getPlayersScore());
            players.add(tempPlayerTwo);
        }

        Button finishRound = dialogView.findViewById(R.id.finish_btn_local);


        finishRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAndFinish();
            }
        });


        RecyclerView winnerRecyclerView = dialogView.findViewById(R.id.winners_recycler_local);
        winnerRecyclerView.setLayoutManager(new LinearLayoutManager(LocalModeActivity.this));
        winnerRecyclerView.setHasFixedSize(true);

        WinnerAdapter winnerAdapter = new WinnerAdapter(LocalModeActivity.this, players);
        winnerRecyclerView.setAdapter(winnerAdapter);
        winnerAdapter.notifyDataSetChanged();

    }

    /**
     * Spends one hint to replace the first underscore with the word's first letter, at most once
     * per turn.
     */
    private void revealLetter() {
        String oldText = wordsDisplay.getText().toString().trim();
        // Between turns there is no word (finishIt drops it), and no hint is spent.
        if (!hintFlag3 && currentWord != null) {
            // With no hints left nothing changes and hintFlag3 stays false, so the turn keeps its
            // full score.
            if(myHints>0){
                hintFlag3 = true;
                myHints = myHints-1;
                hintsDisplay.setText(String.valueOf(myHints));
                // For "cat", "_ _ _" becomes "c _ _"; only the first letter is ever revealed.
                wordsDisplay.setText(oldText.replaceFirst("_", String.valueOf(currentWord.charAt(0))));

                // The new count is written straight away, so a spent hint stays spent even if the
                // activity is killed before onPause.
                SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("myHints", myHints);
                editor.apply();
                editor.commit();

            }
        }
    }

    /**
     * Opens a non-cancelable popup with two random words; picking one, or a timeout after 6
     * seconds, sets currentWord and starts the turn through displayWord.
     */
    private void setupWordChoosePopup() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_word_choose, null);
        Words myWords = new Words();
        builder = new AlertDialog.Builder(LocalModeActivity.this);
        List<String> wordChoices = new ArrayList<>();
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        // The dialog is not shown once the activity is finishing, though the timeout below is
        // still posted.
        if (!isFinishing()) {
            dialog.show();
        }
        Button word1 = dialogView.findViewById(R.id.word1);
        Button word2 = dialogView.findViewById(R.id.word2);
        // Both words are drawn independently from the Words list, so the two buttons may show the
        // same word.
        word1.setText(myWords.getWord(Words.randomId(0, myWords.WORD_LIMIT)));
        word2.setText(myWords.getWord(Words.randomId(0, myWords.WORD_LIMIT)));
        wordChoices.add(word1.getText().toString());
        wordChoices.add(word2.getText().toString());
        // Without a pick within 6 seconds, one of the two offered words is chosen by an index from
        // Words.randomId over the list size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                currentWord = wordChoices.get(Words.randomId(0, wordChoices.size()));
                displayWord();
            }
        }, 6000);

        word1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                currentWord = word1.getText().toString();
                // Removes every pending callback on the shared handler, including this popup's
                // timeout, so the word is not picked a second time.
                handler.removeCallbacksAndMessages(null);
                displayWord();
            }
        });
        word2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                currentWord = word2.getText().toString();
                handler.removeCallbacksAndMessages(null);
                displayWord();
            }
        });
    }

    /**
     * Moves to the next player and wraps back to 1 after the last one.
     */
    private void updateTurn() {
        // With 2 players: turn 1 → 2 % 2 = 0 → set to 2; turn 2 → 3 % 2 = 1.
        turn = ++turn % playerCount;
        if (turn == 0) {
            turn = playerCount;
        }
    }

    /**
     * Shows the chosen word as one "_ " per character at a smaller text size, then starts the
     * turn's timer.
     */
    private void displayWord() {

        Words myWords = new Words();
        StringBuilder dashWord = new StringBuilder();

        characterCount = myWords.findCharacterCount(currentWord);
        wordsDisplay.setTextSize(14);
        // Each pass sets the whole accumulated text, so the display ends as "_ " repeated
        // characterCount times.
        for (int i = 0; i < characterCount; i++) {
            wordsDisplay.setText(dashWord.append("_ "));
        }
        startTimer();

    }

    private void checkAnswers(String typedText) {
        // Empty input and input sent before a word is chosen or after its turn ended are ignored.
        // The comparison ignores case and surrounding spaces.
        if (!TextUtils.isEmpty(typedText) && currentWord != null) {
            // A mismatch is shown back as a toast of the typed text with the wrong-answer sound.
            if (typedText.toLowerCase().trim().equals(currentWord.toLowerCase().trim())) {
                toastMessage("Got it right!", correctSound);
                generateScore(turn);
            } else {
                toastMessage(typedText, wrongSound);
            }
        }
    }

    /**
     * Points depend on how much time had passed: 100 before 30 seconds remain, 75 from then on, 50
     * once 15 seconds remain, and 25 less if a letter was revealed.
     */
    private void generateScore(int currentTurn) {
        if (hintFlag2) {
            myScore = myScore + 50;
        } else if (hintFlag1) {
            myScore = myScore + 75;
        } else {
            myScore = myScore + 100;
        }

        // Example: a guess at 20 seconds left with a revealed letter scores 75 − 25 = 50.
        if (hintFlag3) {
            myScore = myScore - 25;
        }

        int playerPos;
        // Turn 1 selects list index 1 and any other turn selects index 0.
        if (currentTurn == 1) {
            playerPos = 1;
        } else {
            playerPos = 0;
        }
        CurrentPlayers playersObject = currentPlayersList.get(playerPos);
        // The turn's points are added to the player's running total before it is stored back.
        myScore += playersObject.getPlayersScore();
        playersObject.setPlayersScore(myScore);
        // The object is removed and put back at the same index, keeping the list order that
        // showWinner and the users list rely on.
        currentPlayersList.remove(playerPos);
        currentPlayersList.add(playerPos, playersObject);

        setupUsersRecyclerView();
        // A correct guess ends the turn at once; the scoreboard is rebuilt first so it shows the
        // new total.
        finishIt();
    }

    /**
     * Opens a colour picker; the picked colour becomes the brush colour at the current stroke
     * width.
     */
    private void colorChooser() {
        ColorChooserDialog colorChooserDialog = new ColorChooserDialog(this);
        colorChooserDialog.setTitle(R.string.pick);
        colorChooserDialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                if (eraserFlag) {
                    // If the eraser is on, its button is clicked to switch it off first, so that
                    // its restore of prevColor runs before the picked colour is set.
                    eraseButton.performClick();
                }
                myLocalCanvas.color = color;
                myLocalCanvas.strokeWidth = myLocalCanvas.getStrokeWidth();
                myLocalCanvas.brushPropertiesFlag = true;
            }
        });
        colorChooserDialog.show();
    }

    /**
     * Toggles the brush-size panel open or closed with an animated transition.
     */
    private void sizeChooser() {
        LinearLayout linearLayout = findViewById(R.id.tools_container_local);
        LinearLayout sizeLinearLayout = findViewById(R.id.size_container_local);
        ImageButton small_size = findViewById(R.id.small_size_local);
        ImageButton medium_size = findViewById(R.id.medium_size_local);
        ImageButton large_size = findViewById(R.id.large_size_local);

        if (sizeLinearLayout.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition(linearLayout, new AutoTransition());
            sizeLinearLayout.setVisibility(View.VISIBLE);
            // The three size buttons are given their listeners each time the panel opens.
            small_size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBrushSize(14);
                }
            });
            medium_size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBrushSize(24);
                }
            });
            large_size.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBrushSize(34);
                }
            });
        } else {
            TransitionManager.beginDelayedTransition(linearLayout, new AutoTransition());
            sizeLinearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the stroke width and closes the size panel.
     */
    private void setBrushSize(int strokeWidth) {
        // A colour of 0 means none has been set yet, so black is used.
        if (myLocalCanvas.color == 0) {
            myLocalCanvas.color = Color.BLACK;
        }
        myLocalCanvas.strokeWidth = strokeWidth;
        myLocalCanvas.brushPropertiesFlag = true;
        // Clicking the brush-size button again makes sizeChooser find the panel visible and hide
        // it.
        brushSize.performClick();

    }

    /**
     * Loads the four sound effects once; the returned ids are what play() takes later.
     */
    private void setupSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();
        // At most four sounds can play at the same time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(audioAttributes)
                .build();
        wrongSound = soundPool.load(this, R.raw.outuhh, 1);
        correctSound = soundPool.load(this, R.raw.message_notif, 1);
        roundOverSound = soundPool.load(this, R.raw.round_over, 1);
        clearScreenSound = soundPool.load(this, R.raw.erase, 1);

    }

    /**
     * Shows a short custom toast near the top of the screen and plays the given sound with it.
     */
    private void toastMessage(String message, int soundEffect) {
        CardView cardView = findViewById(R.id.root);
        View layout = getLayoutInflater().inflate(R.layout.toast_text_only, cardView);

        TextView text = layout.findViewById(R.id.text1);
        text.setText(message);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.setView(layout);
        // Played at priority 0, once, at normal rate and full volume on both channels.
        soundPool.play(soundEffect, 1, 1, 0, 0, 1);
        toast.show();
    }

    /**
     * Creates both players with a score of 0 and shows them in the users list.
     */
    private void setupPlayers() {

        currentPlayersList = new ArrayList<>();

        CurrentPlayers player1 = new CurrentPlayers();
        player1.setPlayersName("Player 1");
        player1.setPlayersScore(0);
        currentPlayersList.add(player1);

        CurrentPlayers player2 = new CurrentPlayers();
        player2.setPlayersName("Player 2");
        player2.setPlayersScore(0);
        currentPlayersList.add(player2);

        setupUsersRecyclerView();
    }

    /**
     * Builds a fresh adapter over currentPlayersList each time it is called, so the list shows the
     * latest scores.
     */
    private void setupUsersRecyclerView() {
        LinearLayoutManager usersRecyclerViewLayoutManager = new LinearLayoutManager(LocalModeActivity.this);
        usersRecyclerViewLayoutManager.setOrientation(RecyclerView.VERTICAL);
        usersRecyclerView.setLayoutManager(usersRecyclerViewLayoutManager);
        usersRecyclerView.setHasFixedSize(true);

        UsersAdapter usersAdapter = new UsersAdapter(LocalModeActivity.this, currentPlayersList);
        usersRecyclerView.setAdapter(usersAdapter);
        usersAdapter.notifyDataSetChanged();
    }

    // Methods to exit
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing the activity straight away.
        exitConfirmation();
    }

    /**
     * The exit dialog is stored in the shared dialog field, replacing any earlier one there, so
     * releaseAndFinish dismisses this one.
     */
    private void exitConfirmation() {
        View exitLayout = getLayoutInflater().inflate(R.layout.dialog_exit_conformation, null);

        Button no = exitLayout.findViewById(R.id.no_exit);
        Button exit = exitLayout.findViewById(R.id.exit_btn);
        builder = new AlertDialog.Builder(LocalModeActivity.this);
        builder.setView(exitLayout);
        dialog = builder.create();
        dialog.show();

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAndFinish();
            }
        });
    }

    /**
     * Shared by the exit dialog and the game-over dialog to close the game.
     */
    private void releaseAndFinish() {
        // Release sounds, stop the timer and close this activity
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The sound pool cannot play anything after release, so this must come after any last
        // sound.
        soundPool.release();
        timerLocal.stopTimer();
        timerLocal.removeAllViews();
        Runtime.getRuntime().gc();
        finish();
    }

    /**
     * Saves the hint count whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("myHints", myHints);
        editor.apply();
        editor.commit();
    }

    /**
     * Tears down the dialog, sounds and timer when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        soundPool.release();
        timerLocal.stopTimer();
        timerLocal.removeAllViews();
        // Drops any pending turn change, word pick or winner dialog, so none runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        Runtime.getRuntime().gc();

    }

    /**
     * Handles every button registered with this activity in onCreate, matched by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_game_local) {
            // The start button is hidden and the hint counter shown, so the game can be started
            // only once.
            startButton.setVisibility(View.GONE);
            hintsDisplay.setVisibility(View.VISIBLE);
            setupWordChoosePopup();
        } else if (id == R.id.my_hints_local) {
            revealLetter();
        } else if (id == R.id.brush_size_local) {
            sizeChooser();
        } else if (id == R.id.brush_color_local) {
            colorChooser();
        } else if (id == R.id.clear_screen_local) {
            soundPool.play(clearScreenSound, 1, 1, 0, 0, 1);
            myLocalCanvas.clearCanvas();
        } else if (id == R.id.send_button) {
            // The input is trimmed and cleared before checking, so each send submits the typed
            // text once.
            String typedAnswers = answersInput.getText().toString().trim();
            answersInput.setText("");
            checkAnswers(typedAnswers);
        }
    }


}
