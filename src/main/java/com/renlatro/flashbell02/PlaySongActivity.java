/*
 * Plays a chosen song back automatically, one note per tick, while the screen swaps between two
 * bell images. onCreate reads the song, note and speed extras as decimal strings and picks a note
 * array from MainActivity. It then starts a background thread that sleeps speed milliseconds per
 * tick and posts each tick to the UI thread. A shared counter adds a lead-in of delay ticks before
 * the first note, and a short pause after the last note before a dialog sends the user back. play
 * maps each note code to a raw sound and starts a fresh MediaPlayer that releases itself when it
 * completes.
 */
package com.renlatro.flashbell02;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class PlaySongActivity extends AppCompatActivity {

    /**
     * Note codes to play in order. It stays null when the song extra is outside 1 to 9, and then
     * every tick only advances the counter.
     */
    int[] song;
    /**
     * Tick length in milliseconds, taken from the speedselect extra; each tick plays at most one
     * note.
     */
    int speed;
    int songChoice;
    int noteChoice;
    String songName;
    /**
     * Set once the end-of-song dialog has been shown, so later ticks do not open it again.
     */
    Boolean quit = false;
    /**
     * Flips on every played note so the background alternates between the two bell images.
     */
    Boolean turn = false;
    /**
     * Becomes true on the first tick that plays a note, so the progress bar is hidden and START is
     * shown only once.
     */
    Boolean start = false;
    private AdView mAdView3;
    Thread thread2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_song);

        final TextView textViewPlaySong = findViewById(R.id.textViewPlaySong);
        final LinearLayout layoutPlaySong = findViewById(R.id.layoutPlaySong);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        Intent mainIntent = getIntent();
        // Integer.parseInt throws NumberFormatException if an extra is missing or is not a decimal
        // string, so the caller must put all three extras as strings.
        songChoice = Integer.parseInt(mainIntent.getStringExtra("song"));
        noteChoice = Integer.parseInt(mainIntent.getStringExtra("note"));
        speed = Integer.parseInt(mainIntent.getStringExtra("speedselect"));
        // Lead-in measured in ticks. Tick n reads a counter of n-1, so the first note waits for
        // tick 12, which is about six seconds at a speed of 500 ms.
        final int delay = 10;
        // A one-element array lets the posted Runnable change the counter, because captured
        // locals must stay effectively final.
        final int[] count = {0};
        // Keeps the display from sleeping for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");
        mAdView3 = findViewById(R.id.adView3);
        AdRequest adRequest3 = new AdRequest.Builder().build();
        mAdView3.loadAd(adRequest3);

        progressBar.setVisibility(View.VISIBLE);
        textViewPlaySong.setText(songName);
        // Each case only chooses which shared MainActivity array is read; the array reference is
        // used as it is and is not copied here.
        switch (songChoice) {
            case 1:
                song = MainActivity.allNote;
                songName = "Play All Notes";
                break;
            case 2:
                song = MainActivity.little_lamb;
                songName = "Mary had a Little Lamb";
                break;
            case 3:
                song = MainActivity.twinkle_little_star;
                songName = "Twinkle Twinkle Little Star";
                break;
            case 4:
                song = MainActivity.birthday;
                songName = "Happy Birthday";
                break;
            case 5:
                song = MainActivity.amazing_grace;
                songName = "Amazing Grace";
                break;
            case 6:
                song = MainActivity.joyToTheWorld;
                songName = "Joy To the World";
                break;
            case 7:
                song = MainActivity.joyToTheWorldChord;
                songName = "Joy To the World (Chord)";
                break;
            case 8:
                song = MainActivity.silent_night1;
                songName = "Silent Night";
                break;
            case 9:
                song = MainActivity.silent_night2;
                songName = "Silent Night (Chord)";
                break;
        }


        // Each tick sleeps speed ms on this background thread, then posts the work to the UI
        // thread, because views may only be touched there. The loop runs until the thread is
        // interrupted, as onDestroy does, or the process exits.
        thread2 = new Thread() {
            @Override
            public void run() {

                try {
                    while (!isInterrupted()) {
                        Thread.sleep(speed);

                        PlaySongActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (song != null) {
                                    // Playing window. With delay 10 and a 20-note song, ticks
                                    // whose counter is 11 through 29 each play song[count - 10].
                                    if ((count[0] > delay) && (count[0] < song.length + delay)) {

                                        if (!start) {

                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), "START", Toast.LENGTH_SHORT).show();
                                            textViewPlaySong.setText(songName);
                                            start = true;

                                        }

                                        // Note codes that play does not handle are skipped
                                        // silently, so a tick can pass with no sound and still
                                        // flip the background.
                                        play(song[count[0] - delay]);

                                        if (turn == false) {
                                            layoutPlaySong.setBackgroundResource(R.drawable.handbell02);
                                            turn = true;
                                        } else {
                                            layoutPlaySong.setBackgroundResource(R.drawable.handbell03);
                                            turn = false;
                                        }
                                    } else {
                                        // The extra 5 ticks leave a pause after the last note: for
                                        // a 20-note song the dialog opens when the counter reaches
                                        // 36. Counter values from 30 to 35 fall through with no
                                        // action.
                                        if((count[0] > song.length+5+delay) && (!quit)) {
                                            alertBox("Back to Main Menu");
                                            quit = true;
                                        }
                                    }
                                }

                                // The counter advances after the tick has read it, whether or not
                                // the tick played anything.
                                count[0]++;
                            }
                        });

                    }
                } catch (InterruptedException e) {

                }
            }
        };

        thread2.start();

    }


    /**
     * Maps a note code to its raw sound resource; codes other than 1–7, 11–17 and 21–28 return
     * without playing anything. Each call makes a new MediaPlayer, so successive notes can
     * overlap, and every player frees itself in its completion listener.
     */
    public void play(int index){
        int playSound = 0;
        switch (index){

            case 1:
                playSound = R.raw.b01d;
                break;
            case 2:
                playSound = R.raw.b02r;
                break;
            case 3:
                playSound = R.raw.b03m;
                break;
            case 4:
                playSound = R.raw.b04f;
                break;
            case 5:
                playSound = R.raw.b05s;
                break;
            case 6:
                playSound = R.raw.b06l;
                break;
            case 7:
                playSound = R.raw.b07t;
                break;

            case 11:
                playSound = R.raw.b11d;
                break;
            case 12:
                playSound = R.raw.b12r;
                break;
            case 13:
                playSound = R.raw.b13m;
                break;
            case 14:
                playSound = R.raw.b14f;
                break;
            case 15:
                playSound = R.raw.b15s;
                break;
            case 16:
                playSound = R.raw.b16l;
                break;
            case 17:
                playSound = R.raw.b17t;
                break;

            case 21:
                playSound = R.raw.b21d;
                break;
            case 22:
                playSound = R.raw.b22r;
                break;
            case 23:
                playSound = R.raw.b23m;
                break;
            case 24:
                playSound = R.raw.b24f;
                break;
            case 25:
                playSound = R.raw.b25s;
                break;
            case 26:
                playSound = R.raw.b26l;
                break;
            case 27:
                playSound = R.raw.b27t;
                break;

            case 28:
                playSound = R.raw.maracas;
                break;
            default:
                return;
        }

        MediaPlayer mp1 = MediaPlayer.create(this, playSound);
        try {
            if (mp1.isPlaying()) {
                mp1.stop();
                mp1.release();
                mp1 = MediaPlayer.create(this, playSound);
            }

            mp1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releasing on completion frees the player's resources; without it each played note would
        // keep its player's resources.
        mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
    }

    /**
     * Pressing OK goes back to MainActivity and ends the whole process with System.exit(0).
     */
    private void alertBox(String result){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Finish Playing");
        alertDialog.setMessage(result);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        });

        alertDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread out of Thread.sleep with InterruptedException, which ends
        // its loop. A tick already posted to the UI thread may still run afterwards.
        thread2.interrupt();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {


        // Only Back is intercepted; other keys fall through to default handling. System.exit(0)
        // ends the whole process right after MainActivity is started.
        if(key == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
            System.exit(0);
        }

        return super.onKeyDown(key, event);
    }
}
