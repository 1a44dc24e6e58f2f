/*
 * Turns the stored challenge level into a song number and shows the level with that song's name.
 * On the start button it opens the game screen with the chosen note and fixed settings. The level
 * lives in the private preferences file MyPref under "level"; this screen only reads it.
 */
package com.renlatro.flashbell02;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Challenge screen: level 1 plays song 2 and each level the next song, up to song 9. The game
 * comes back here and raises the stored level after a good result.
 */
public class ChallengeActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the button can be pressed, and read later by its listener.
     */
    int songChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        final Spinner spinnerNote = findViewById(R.id.spinnerNote);
        TextView textViewLevel = findViewById(R.id.textViewLevel);

        // With no level stored yet, the default 1 applies.
        int level = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("level", 1);
        // Level 1 gives song 2 and level 20 gives song 9, so every level past 8 stays on the last
        // song.
        songChoice = Math.min(level + 1, 9);
        textViewLevel.setText(getString(R.string.challenge_level, level,
                getResources().getStringArray(R.array.song_names)[songChoice - 1]));

        findViewById(R.id.buttonChallengeStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                intent.putExtra("song", String.valueOf(songChoice));
                intent.putExtra("note", String.valueOf(getResources().getIntArray(R.array.note_codes)[spinnerNote.getSelectedItemPosition()]));
                intent.putExtra("speedselect", "500");
                intent.putExtra("starttime", "");
                intent.putExtra("parentactivity", "2");
                intent.putExtra("playwithsong", true);
                startActivity(intent);
            }
        });
    }
}
