/*
 * Collects the game settings from its widgets and passes them as string extras to the game or
 * auto-play screen, from the start and play-song buttons. The challenge button opens the challenge
 * screen with no extras. The song arrays are public static and indexed by note position, with code
 * 0 for a rest.
 */
package com.renlatro.flashbell02;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Main screen: picks the song, the player's note, the speed, play-with-song and a start time, and
 * starts the game, the auto-play or the challenge. It also holds the song tables that both
 * screens read. Note codes are those of play(): 1-7, 11-17 and 21-27 are three runs of do re mi
 * fa sol la ti, 28 is maracas and 0 is a rest. song[0] is never sounded, so each song starts with
 * a rest.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Lists every note code named in the class comment, the rest first and maracas last.
     */
    public static int[] allNote = {0, 1, 2, 3, 4, 5, 6, 7, 11, 12, 13, 14, 15, 16, 17,
            21, 22, 23, 24, 25, 26, 27, 28};

    /**
     * Mi (13) comes 11 times here, the count the game tests expect as total notes for a player on
     * 13.
     */
    public static int[] little_lamb = {0, 13, 12, 11, 12, 13, 13, 13, 0, 12, 12, 12, 0,
            13, 15, 15, 0, 13, 12, 11, 12, 13, 13, 13, 13, 12, 12, 13, 12, 11, 0, 0, 0};

    public static String[] little_lamb_lyric = {"Mary had a little lamb,", "Little lamb, little lamb,",
            "Mary had a little lamb,", "Its fleece was white as snow."};

    public static int[] twinkle_little_star = {0, 11, 11, 15, 15, 16, 16, 15, 0, 14, 14, 13, 13, 12, 12, 11, 0,
            15, 15, 14, 14, 13, 13, 12, 0, 15, 15, 14, 14, 13, 13, 12, 0,
            11, 11, 15, 15, 16, 16, 15, 0, 14, 14, 13, 13, 12, 12, 11, 0};

    public static int[] birthday = {0, 5, 5, 6, 5, 11, 7, 0, 0, 5, 5, 6, 5, 12, 11, 0, 0,
            5, 5, 15, 13, 11, 7, 6, 0, 14, 14, 13, 11, 12, 11, 0, 0};

    public static int[] amazing_grace = {0, 5, 11, 0, 13, 11, 13, 0, 12, 11, 0, 6, 5, 0, 5,
            11, 0, 13, 11, 13, 0, 12, 15, 0, 0, 0, 0, 13, 15, 0, 13, 15, 13, 0, 11, 5, 0, 6,
            11, 0, 6, 5, 0, 5, 11, 0, 13, 11, 13, 0, 12, 11, 0, 0};

    public static int[] joyToTheWorld = {0, 21, 0, 17, 16, 0, 15, 0, 0, 14, 13, 0, 12, 0, 11, 0, 0,
            15, 16, 0, 16, 17, 0, 17, 21, 0, 0, 21, 21, 17, 16, 15, 0, 14, 13, 21, 21, 17, 16, 15, 0, 14, 13,
            13, 13, 13, 13, 13, 14, 15, 0, 14, 13, 12, 12, 12, 12, 13, 14, 0,
            13, 12, 11, 21, 0, 16, 15, 14, 13, 14, 13, 12, 11, 0, 0};

    /**
     * Has 75 entries, as joyToTheWorld does, with rests at the same indexes, so the two arrays
     * line up entry by entry.
     */
    public static int[] joyToTheWorldChord = {0, 1, 0, 5, 4, 0, 3, 0, 0, 4, 1, 0, 5, 0, 1, 0, 0,
            3, 4, 0, 6, 5, 0, 7, 1, 0, 0, 1, 3, 5, 4, 3, 0, 2, 1, 1, 3, 5, 4, 3, 0, 2, 1,
            1, 5, 3, 5, 1, 2, 5, 0, 5, 7, 2, 7, 5, 7, 2, 4, 0,
            1, 5, 1, 3, 0, 4, 3, 4, 1, 4, 1, 5, 1, 0, 0};

    public static int[] silent_night1 = {0, 5, 6, 5, 3, 0, 0, 5, 6, 5, 3, 0, 0, 12, 0, 12, 7, 0, 0,
            11, 0, 11, 5, 0, 0, 6, 0, 6, 11, 7, 6, 5, 6, 5, 3, 0, 0, 6, 0, 6, 11, 7, 6, 5, 6, 5, 3, 0, 0,
            12, 0, 12, 14, 12, 7, 11, 0, 0, 13, 0, 0, 11, 5, 3, 5, 4, 2, 1, 0, 0};

    /**
     * Has 70 entries, as silent_night1 does, but its rests fall elsewhere.
     */
    public static int[] silent_night2 = {0, 1, 3, 5, 1, 3, 5, 1, 3, 5, 1, 3, 5, 5, 7, 2, 5, 7, 2,
            1, 3, 5, 1, 3, 5, 4, 6, 1, 4, 6, 1, 1, 3, 5, 1, 3, 5, 4, 6, 1, 4, 6, 1, 1, 3, 5, 1, 3, 5,
            5, 7, 2, 5, 7, 2, 1, 3, 5, 1, 3, 5, 1, 3, 5, 5, 7, 2, 1, 0, 0};

    /**
     * Kept as fields so startSong reads the selections that are current at the moment of the
     * click.
     */
    Spinner spinnerSong, spinnerNote, spinnerSpeed;
    CheckBox checkBoxPlayWithSong;
    EditText editTextStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        spinnerSong = findViewById(R.id.spinnerSong);
        spinnerNote = findViewById(R.id.spinnerNote);
        spinnerSpeed = findViewById(R.id.spinnerSpeed);
        checkBoxPlayWithSong = findViewById(R.id.checkBoxPlayWithSong);
        editTextStartTime = findViewById(R.id.editTextStartTime);

        findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSong(StartActivity.class);
            }
        });
        findViewById(R.id.buttonPlaySong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto-play screen receives the same extras as the game, built by the same
                // method.
                startSong(PlaySongActivity.class);
            }
        });
        findViewById(R.id.buttonChallenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends no extras: the challenge screen works out its song from the stored level.
                startActivity(new Intent(getApplicationContext(), ChallengeActivity.class));
            }
        });
    }

    /**
     * Song choices follow the screens' switch, 1 to 9. parentactivity 1 brings the game back here.
     */
    private void startSong(Class<?> screen){
        Intent intent = new Intent(getApplicationContext(), screen);
        // Spinner positions start at 0 and song numbers at 1, so position 2 sends "3".
        intent.putExtra("song", String.valueOf(spinnerSong.getSelectedItemPosition() + 1));
        // The spinner position indexes the note_codes array, so position 9 sends "13" and the
        // first position sends "1".
        intent.putExtra("note", String.valueOf(getResources().getIntArray(R.array.note_codes)[spinnerNote.getSelectedItemPosition()]));
        // Speed is looked up the same way in the speeds array: position 3 sends "350" and the
        // first position sends "500".
        intent.putExtra("speedselect", String.valueOf(getResources().getIntArray(R.array.speeds)[spinnerSpeed.getSelectedItemPosition()]));
        // Trimming turns a blank entry into the empty string, which the game takes as start at
        // once.
        intent.putExtra("starttime", editTextStartTime.getText().toString().trim());
        intent.putExtra("parentactivity", "1");
        // Sent as a boolean, unlike the other extras, which are strings.
        intent.putExtra("playwithsong", checkBoxPlayWithSong.isChecked());
        startActivity(intent);
    }
}
