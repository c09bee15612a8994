/*
 * Tests the home screen as a signed-in player uses it. Screens.home signs in under a name and
 * builds GameRoomActivity; each test then clicks views or dialog buttons and idles the looper so
 * Firebase and timer callbacks run. Results are checked in the player's Users document, the
 * UserController singleton, toasts, intents the activity started and SharedPreferences. After a
 * profile change, the activity controller holds a new instance, so later checks use c.get() rather
 * than the old reference.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.Activity.LoginActivity;
import com.zero.pictionary.Controller.UserController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** What a signed-in player does on the home screen (GameRoomActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DocumentSnapshot userDoc() {
        // getResult is read straight from the task. This only works if the read has already
        // completed, because Task.getResult throws IllegalStateException on an unfinished task.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return FirebaseFirestore.getInstance().collection("Users").document(uid).get().getResult();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling after the click lets its asynchronous work finish before anything is asserted.
        Screens.idle();
    }

    @Test
    public void logoutAndSessionPopupSignOutToLogin() {
        GameRoomActivity home = Screens.home("Ada").get();
        // While a player is signed in, no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        home.findViewById(R.id.logout).performClick();
        // Logout signs the player out before the click returns, then finishes home and starts
        // LoginActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(home.isFinishing());
        Screens.next(home, LoginActivity.class);

        // Home reached again with nobody signed in: only the popup's OK leads out, to LoginActivity.
        home = Robolectric.buildActivity(GameRoomActivity.class).setup().get();
        Screens.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup cannot be cancelled, so back cannot dismiss it; OK is the only way out.
        assertFalse(shadowOf(popup).isCancelable());
        click(popup, R.id.ok_btn);
        assertTrue(home.isFinishing());
        Screens.next(home, LoginActivity.class);
    }

    @Test
    public void editProfileNameSavesAndShowsIt() {
        ActivityController<GameRoomActivity> c = Screens.home("Ada");
        GameRoomActivity home = c.get();
        home.findViewById(R.id.dp_image).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Ada", ((TextView) profile.findViewById(R.id.username_disp)).getText().toString());
        click(profile, R.id.edit_profile);
        // Edit profile closes the profile dialog and opens the update dialog, prefilled with the
        // current name.
        assertFalse(profile.isShowing());

        Dialog update = ShadowDialog.getLatestDialog();
        EditText name = update.findViewById(R.id.update_username);
        assertEquals("Ada", name.getText().toString());
        // Both the empty name and a name of spaces are refused with a toast, and the stored name
        // stays "Ada".
        for (String blank : new String[]{"", "   "}) {
            name.setText(blank);
            click(update, R.id.update_profile_button);
            assertEquals("All fields required!", Screens.toastText());
            assertEquals("Ada", userDoc().getString("username"));
        }

        // The name is trimmed before it is saved, so "  Bea " is stored as "Bea" in both the
        // document and the singleton.
        name.setText("  Bea ");
        click(update, R.id.update_profile_button);
        assertEquals("Bea", userDoc().getString("username"));
        assertEquals("Bea", UserController.getInstance().getUsername());
        assertEquals("Updated Successfully!", Screens.toastText());
        assertFalse(update.isShowing());
        // A successful save recreates the activity, and the new instance shows the new name.
        assertNotSame(home, c.get());
        assertEquals("Bea", text(c.get(), R.id.username_display));
    }

    @Test
    public void pickedPictureIsCompressedUploadedAndSaved() throws Exception {
        ActivityController<GameRoomActivity> c = Screens.home("Ada");
        GameRoomActivity home = c.get();
        home.findViewById(R.id.dp_image).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.update_dp);

        // No permission yet: EasyPermissions asks the system; nothing opens until it is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not answer permission requests by itself, so the test grants the
        // permission and delivers the result.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.idle();

        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // The gallery hands back a real PNG; the upload must be the compressed JPEG of it.
        File picked = new File(home.getCacheDir(), "gallery/pick.png");
        picked.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file: Uri back as the gallery's result for the intent the screen started.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.idle();

        // The stored URL and the singleton's URL match, and the URL's path points to a local file
        // the test can read.
        String url = userDoc().getString("imageUrl");
        assertEquals(url, UserController.getInstance().getImageUrl());
        byte[] uploaded = Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath());
        // Every JPEG file begins with the bytes FF D8, so this shows the PNG was re-encoded before
        // it was uploaded.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
        // The progress overlay is hidden again once the upload succeeds.
        assertEquals(View.GONE, home.findViewById(R.id.progressBarHolder).getVisibility());
        assertEquals("Updated Successfully!", Screens.toastText());
        assertNotSame(home, c.get());

        // With the permission held, the gallery opens at once.
        home = c.get();
        home.findViewById(R.id.dp_image).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.update_dp);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPictureThatCannotBeCompressedOrUploadedIsToldAndTheProgressHidden() throws Exception {
        GameRoomActivity home = Screens.home("Ada").get();
        // The permission is granted in advance, so update_dp opens the gallery at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File blocked = new File(home.getCacheDir(), "gallery/blocked.png"), picture = new File(home.getCacheDir(), "gallery/pick.png");
        picture.getParentFile().mkdirs();
        for (File f : new File[]{blocked, picture}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Compressing fails where a folder stands in place of its output, uploading where one
        // stands in place of the picture in storage.
        new File(home.getCacheDir(), blocked.getName()).mkdirs();
        FirebaseStorage.getInstance().getReference().child("Display Pictures")
                .child("img_" + UserController.getInstance().getUserId()).child("x").putFile(Uri.fromFile(picture));

        for (File picked : new File[]{blocked, picture}) {
            // Toasts are reset so that each pass reads only its own toast.
            ShadowToast.reset();
            home.findViewById(R.id.dp_image).performClick();
            click(ShadowDialog.getLatestDialog(), R.id.update_dp);
            Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Screens.idle();
            assertEquals("Something went wrong", Screens.toastText());
            assertEquals(View.GONE, home.findViewById(R.id.progressBarHolder).getVisibility());
            // Neither failure changes the document, so imageUrl stays at the empty string written
            // at sign-in.
            assertEquals("", userDoc().getString("imageUrl"));
        }
    }

    @Test
    public void rewardedAdAddsTwoHintsUpToTheLimit() {
        GameRoomActivity home = Screens.home("Ada").get();
        // A new player starts with 0 hearts and 3 hints.
        assertEquals("0", text(home, R.id.my_hearts_disp));
        assertEquals("3", text(home, R.id.my_hints_disp));
        home.findViewById(R.id.ads_btn).performClick();
        // With no ad loaded, the click only shows a toast.
        assertEquals("Ad not available", Screens.toastText());

        RewardedAd.offerOneAdForTest();
        ActivityController<GameRoomActivity> c = Screens.home("Ada");
        RewardedAd.offerOneAdForTest(); // the ad loaded after the first has been shown
        // Each rewarded view adds 2 hints: 3 becomes 5, then 7.
        for (String hints : new String[]{"5", "7"}) {
            c.get().findViewById(R.id.ads_btn).performClick();
            assertEquals(hints, text(c.get(), R.id.my_hints_disp));
        }
        // Pausing saves the hint count under "myHints" in the "prefs" file.
        c.pause();
        SharedPreferences prefs = home.getSharedPreferences("prefs", 0);
        assertEquals(7, prefs.getInt("myHints", 0));

        // The next home screen reads these saved values, which is why the hearts display shows 2.
        prefs.edit().putInt("myHints", 9).putInt("myHearts", 2).commit();
        RewardedAd.offerOneAdForTest();
        home = Screens.home("Ada").get();
        assertEquals("2", text(home, R.id.my_hearts_disp));
        home.findViewById(R.id.ads_btn).performClick();
        // At 9 hints the reward is refused with a toast and the count does not change.
        assertEquals("Hints limit reached!", Screens.toastText());
        assertEquals("9", text(home, R.id.my_hints_disp));
    }

    @Test
    public void rateUsOpensTheStoreOrElseTheWebPage() {
        GameRoomActivity home = Screens.home("Ada").get();
        // With activity checking on, starting an intent that no installed app resolves throws
        // ActivityNotFoundException, which is what pushes the screen to its fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.zero.pictionary");
        Uri store = Uri.parse("market://details?id=com.zero.pictionary");
        // Only a web viewer is installed, so the store intent fails and the web page opens.
        canOpen(web);

        home.findViewById(R.id.rate_btn).performClick();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData());

        // Once a store app is installed, the store link opens, and the check at the end shows that
        // nothing else was started.
        canOpen(store);
        home.findViewById(R.id.rate_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store, started.getData());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Installs an app that opens {@code uri}. */
    private static void canOpen(Uri uri) {
        // Registers a made-up app as the handler for ACTION_VIEW on this Uri, so that intent
        // resolves.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app." + uri.getScheme();
        app.activityInfo.name = "app.Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), app);
    }
}
