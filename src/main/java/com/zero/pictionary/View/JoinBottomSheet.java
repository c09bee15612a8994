package com.zero.pictionary.View;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.R;
import com.zero.pictionary.utils.Util;

// Custom BottomSheetDialogFragment to show room RoomId input EditText
public class JoinBottomSheet extends BottomSheetDialogFragment {

    private GameRoomActivity activity;

    /**
     * Used by the system when it recreates the sheet, e.g. on rotation; onViewCreated then takes
     * the activity that the sheet is attached to, which both click handlers call into.
     */
    public JoinBottomSheet() {
    }

    public JoinBottomSheet(GameRoomActivity activity) {
        this.activity = activity;       // reference to GameRoomActivity to call methods from Activity
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs_join_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (GameRoomActivity) requireActivity();

        // references to all layout elements of bs_join_room
        ImageButton pasteControl = view.findViewById(R.id.paste_button);
        Button joinRoom = view.findViewById(R.id.join_room_button);
        EditText roomId = view.findViewById(R.id.join_room_id);

        pasteControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null paste leaves whatever is already in the field.
                String pastedId = Util.pasteRoomId(activity);
                if (pastedId != null)
                    roomId.setText(pastedId);
            }
        });

        joinRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that whitespace-only input counts as empty and stray spaces never
                // reach joinRoom.
                String roomIdText = roomId.getText().toString().trim();
                // If roomId is not empty
                if (!TextUtils.isEmpty(roomIdText)) {
                    // Dismiss the BottomSheet
                    dismiss();
                    // call the joinRoom method in Activity with the room id
                    activity.joinRoom(roomIdText);
                } else {
                    // The sheet stays open so the user can type an id.
                    Util.toastMessage(activity, "Enter Room Id");
                }
            }
        });
    }
}
