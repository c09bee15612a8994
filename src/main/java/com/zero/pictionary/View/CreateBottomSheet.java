package com.zero.pictionary.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zero.pictionary.Activity.GameRoomActivity;
import com.zero.pictionary.R;
import com.zero.pictionary.utils.Util;

// Custom BottomSheetDialogFragment to show room creation configurations
public class CreateBottomSheet extends BottomSheetDialogFragment {

    private GameRoomActivity activity;

    /**
     * Used by the system when it recreates the sheet, e.g. on rotation; onViewCreated then takes
     * the activity that the sheet is attached to.
     */
    public CreateBottomSheet() {
        // do nothing
    }

    public CreateBottomSheet(GameRoomActivity activity){
        this.activity = activity;       // reference to GameRoomActivity to call methods from Activity
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs_create_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (GameRoomActivity) requireActivity();

        // references to all layout elements of bs_create_room
        RadioGroup radioPlayers = view.findViewById(R.id.rg_players);
        RadioGroup radioRounds = view.findViewById(R.id.rg_rounds);
        RadioGroup radioDuration = view.findViewById(R.id.rg_duration);

        Button generateRoomId = view.findViewById(R.id.generate_room_id);

        generateRoomId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get the chosen room configurations
                RadioButton playersButton = view.findViewById(radioPlayers.getCheckedRadioButtonId());
                // With nothing checked, a group returns -1, and findViewById(-1) gives null. The
                // null check below relies on that.
                RadioButton roundsButton = view.findViewById(radioRounds.getCheckedRadioButtonId());
                RadioButton durationButton = view.findViewById(radioDuration.getCheckedRadioButtonId());

                // Ask user to choose all configurations
                if (playersButton == null || roundsButton == null || durationButton == null) {
                    Util.toastMessage(activity, "Choose your preferred room configuration");
                    // Turns the progress screen off while the sheet stays open for another choice.
                    Util.progressScreen(activity, false);
                } else {
                    // Button labels must be plain integers, since any other text makes parseInt
                    // throw NumberFormatException.
                    int players = Integer.parseInt(playersButton.getText().toString());
                    int rounds = Integer.parseInt(roundsButton.getText().toString());
                    int duration = Integer.parseInt(durationButton.getText().toString());

                    // Dismiss the BottomSheet and pass room configs to Activity
                    dismiss();
                    // dismiss() runs first, so the sheet is already closing when the activity
                    // starts creating the room.
                    activity.generateRoomId(players, rounds, duration);

                }
            }
        });
    }
}
