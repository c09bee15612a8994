/*
 * Static helpers shared by activities: a toast with a sound cue, network and clipboard checks,
 * gallery and store intents, a storage permission request, full-screen mode and two kinds of
 * loading indicator. Static fields hold shared state: one SoundPool and its sample id, built on
 * the first toast and reused after that, and the most recent progress dialog, which hideProgress
 * dismisses. progressScreen instead toggles an overlay view in the activity's own layout and
 * blocks touches while it shows.
 */
package com.zero.pictionary.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.zero.pictionary.R;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class Util {

    /**
     * Sample id returned by SoundPool.load; it stays zero until setupSoundPool has run.
     */
    private static int newMessageSound;
    private static SoundPool soundPool;
    /**
     * Only the most recently created progress dialog; each showProgress call replaces it.
     */
    private static AlertDialog dialog;

    public static void toastMessage(Activity activity, String message) {
        final CardView root = activity.findViewById(R.id.root);
        // The toast layout is inflated into the view with id root, and the toast's text view is
        // then looked up from whatever inflate returns.
        final View layout = activity.getLayoutInflater().inflate(R.layout.toast_text_only, root);

        final TextView textView = layout.findViewById(R.id.text1);
        textView.setText(message);

        final Toast t = new Toast(activity);

        t.setDuration(Toast.LENGTH_SHORT);
        // Places the toast at the top of the screen, 100 pixels down.
        t.setGravity(Gravity.TOP, 0, 100);
        t.setView(layout);

        // On the first call this builds the pool and starts loading the sample; after that it
        // returns the cached pool.
        SoundPool sp = setupSoundPool(activity);
        sp.play(newMessageSound, 1,1,0,0,1);

        t.show();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Gives false when there is no active network at all, since getActiveNetworkInfo then
        // returns null.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void openGallery(Activity activity, int rc) {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        // The chosen image comes back through the activity's onActivityResult under request code
        // rc.
        activity.startActivityForResult(getIntent, rc);
    }

    public static boolean hasExternalStorageWritePermission(Activity activity){
        return EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestExternalStoragePermission(Activity activity) {
        // Request code 1000 identifies this request when the permission result comes back.
        EasyPermissions.requestPermissions(
            new PermissionRequest.Builder(activity, 1000 , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationale("Requires storage permission")
                    .setPositiveButtonText("Grant")
                    .setNegativeButtonText("Cancel")
                    .build());
    }

    public static SoundPool setupSoundPool(Activity activity) {
        // One pool serves every toast. The sample loads in the background, so the first toast's
        // sound plays once loading has finished, and later toasts find it loaded.
        if (soundPool != null) return soundPool;
        final AudioAttributes audioAttr = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();
        // At most five sounds can play at once from this pool.
        final SoundPool sp = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttr).build();
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Plays the sample as soon as it has loaded. load is called only once per pool, so
                // this fires only for the first toast.
                pool.play(sampleId, 1,1,0,0,1);
            }
        });
        // The sound id is kept in a static field for toastMessage.
        newMessageSound = sp.load(activity, R.raw.correct, 1);
        soundPool = sp;
        return sp;
    }

    public static void fullScreenCall(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // FLAG_FULLSCREEN hides the status bar; the immersive sticky flag keeps the navigation bar
        // hidden and lets it reappear only briefly after a swipe.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public static String pasteRoomId(Activity activity) {
        final ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // An empty string stands for every missing piece, so callers test for empty rather than
        // null.
        if (cbm == null) return "";

        ClipData cd = cbm.getPrimaryClip();

        if (cd == null) return "";

        // Only the first item of the clip is read.
        ClipData.Item item = cd.getItemAt(0);

        if(item == null) return "";

        // clips holding only a URI or an intent have no text
        CharSequence text = item.getText();

        if(text == null) return "";

        return text.toString();
    }

    public static void progressScreen(Activity activity, Boolean b) {
        final FrameLayout progressBarHolder = activity.findViewById(R.id.progressBarHolder);
        if(progressBarHolder != null) {
            // Acts only when the visibility actually changes, so calling it twice with the same
            // value does nothing. While the overlay shows, FLAG_NOT_TOUCHABLE blocks all touches
            // on the window.
            if(progressBarHolder.getVisibility() == View.GONE && b) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // disable user input
                progressBarHolder.setVisibility(View.VISIBLE);
            }
            else if(progressBarHolder.getVisibility() == View.VISIBLE && !b) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBarHolder.setVisibility(View.GONE);
            }
        }
    }
    public static void showProgress(Activity activity){
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.dialog_progress, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(rootView);
        // Each call builds a new dialog and overwrites the field, so a dialog shown earlier can no
        // longer be reached by hideProgress.
        dialog = builder.create();
        // Non-cancelable, so only hideProgress closes it.
        dialog.setCancelable(false);
        dialog.show();
    }
    public static void hideProgress(){
        // Requires showProgress to have run first, because dialog is assigned only there.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void rateUsOnGooglePlay(Activity activity) {
        // The market scheme opens the Play Store app directly.
        final Uri uri = Uri.parse("market://details?id=com.zero.pictionary");
        final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.zero.pictionary")));
        }
    }
}
