/*
 * Signs the player in anonymously with Firebase Auth once a non-blank name is typed, then searches
 * the Users collection for a document whose userId field equals the new uid. A match supplies the
 * stored name, picture URL and document id. Without a match, a new document keyed by the uid is
 * written with the typed name and an empty URL. In both cases openHome copies the three values
 * into the UserController singleton and then starts GameRoomActivity. Only success listeners are
 * attached, so a failed sign-in, query or write leaves the player here with no message.
 */
package com.zero.pictionary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.zero.pictionary.Controller.UserController;
import com.zero.pictionary.R;
import com.zero.pictionary.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Launcher. Signs in anonymously under the typed name, finds or creates the player's "Users"
 * document, fills UserController and opens the home screen.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Shared by the lookup and the write below, both of which go through usersReference.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Lookups filter on the userId field, while new documents use the uid as their id. A returning
     * player therefore gets the matched document's id, and a new one gets the uid.
     */
    private final CollectionReference usersReference = db.collection("Users");
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fullScreenCall(this);
        // requireNonNull turns a missing action bar into an immediate NullPointerException instead
        // of a later, less obvious failure.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_login);

        nameInput = findViewById(R.id.login_name);
        Button signIn = findViewById(R.id.login_button);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name made only of spaces is treated as empty and gets the
                // toast instead of signing in.
                String username = nameInput.getText().toString().trim();
                if (username.isEmpty())
                    Util.toastMessage(LoginActivity.this, "Enter your name");
                else
                    signIn(username);
            }
        });
    }

    private void signIn(final String username) {
        // The listener is bound to this activity, so Play Services drops it when the activity
        // stops and no callback runs on a stopped screen.
        FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                // The anonymous uid is both the value the query filters on and the id a new
                // document is written under.
                final String userId = authResult.getUser().getUid();
                usersReference.whereEqualTo("userId", userId).get().addOnSuccessListener(LoginActivity.this, new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot q) {
                        // Returns on the first match, so a returning player keeps their stored
                        // name and the typed username is ignored. If several documents match, only
                        // the first one counts.
                        for (QueryDocumentSnapshot playerSnap : q) {
                            openHome(playerSnap.getString("username"), playerSnap.getString("imageUrl"), playerSnap.getId());
                            return;
                        }
                        // An empty URL, not null: the chat needs a non-null picture and home
                        // keeps the layout's picture for it.
                        final Map<String, Object> user = new HashMap<>();
                        user.put("userId", userId);
                        user.put("username", username);
                        user.put("imageUrl", "");
                        // The stored values are not read back: the callback passes the typed name
                        // and an empty URL straight to openHome.
                        usersReference.document(userId).set(user).addOnSuccessListener(LoginActivity.this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                openHome(username, "", userId);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fills the singleton before the home activity is started, then finishes so that pressing back
     * from home does not return to this screen.
     */
    private void openHome(String username, String imageUrl, String userId) {
        UserController userController = UserController.getInstance();
        userController.setUsername(username);
        userController.setImageUrl(imageUrl);
        userController.setUserId(userId);
        startActivity(new Intent(LoginActivity.this, GameRoomActivity.class));
        finish();
    }
}
