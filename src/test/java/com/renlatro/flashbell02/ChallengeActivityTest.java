/*
 * Checks that the challenge screen names its level and song, and that it starts the game with
 * fixed settings. It covers the first level and a level past the last song.
 */
package com.renlatro.flashbell02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {

    @Test
    public void levelOnePlaysTheFirstSongAndReturnsHere() {
        // Robolectric gives each test fresh preferences, so no level is stored and the default 1
        // applies.
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        assertEquals("Level 1: Mary had a Little Lamb", ((TextView) activity.findViewById(R.id.textViewLevel)).getText().toString());

        Intent game = TestSupport.press(activity, R.id.buttonChallengeStart);
        assertEquals(StartActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("2", game.getStringExtra("song"));
        // The note spinner's first position maps to code 1.
        assertEquals("1", game.getStringExtra("note"));
        // 2 is the value that brings the game back to the challenge screen.
        assertEquals("2", game.getStringExtra("parentactivity"));
        assertEquals("500", game.getStringExtra("speedselect"));
        assertEquals("", game.getStringExtra("starttime"));
        assertTrue(game.getBooleanExtra("playwithsong", false));
    }

    @Test
    public void levelsBeyondTheLastSongStayOnIt() {
        // Stored before the screen is built, since onCreate reads the level only once.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("level", 20).commit();
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        assertEquals("Level 20: Silent Night (Chord)", ((TextView) activity.findViewById(R.id.textViewLevel)).getText().toString());
        // min(20 + 1, 9) caps the song at 9.
        assertEquals("9", TestSupport.press(activity, R.id.buttonChallengeStart).getStringExtra("song"));
    }
}
