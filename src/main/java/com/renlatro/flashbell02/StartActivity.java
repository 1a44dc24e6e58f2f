/*
 * Runs a hand-bell game in which the player holds one note and shakes the phone when that note
 * comes up in the song. onCreate reads the extras and registers an accelerometer listener. For any
 * song other than choice 1 it starts thread1, which ticks every speed milliseconds and posts each
 * tick to the UI thread. A tick may play the other notes as accompaniment, wait for a scheduled
 * start, or start a twelve-step countdown across the row of text views when the current note is
 * the player's. If any bell sound is playing on a countdown's last step it counts as a hit, and
 * once the song plus delay ticks have passed, the hits and misses are shown in a dialog.
 */
package com.renlatro.flashbell02;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends AppCompatActivity implements SensorEventListener{
    private static final String TAG = "Info";
    private SensorManager sensorManager;
    TextView textView0,textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,textView10;
    TextView textViewTitle,textViewLyric;
    ImageView imageViewStar;
    LinearLayout layout;
    /**
     * Tick length in milliseconds for both the song thread and every countdown thread; it is
     * replaced by the speedselect extra.
     */
    int speed = 500;
    /**
     * Song position shared by all ticks. Only the UI thread reads or changes it, because thread1
     * posts all of its work there.
     */
    int count = 0;
    int[] song;
    int songChoice = 1;
    /**
     * Note code the player holds: a shake plays it, and update counts its occurrences in the song.
     */
    int noteChoice = 11;
    int notePlay;
    double ax,ay,az;
    /**
     * Arms the shake detector. It is cleared when a swing plays the note and set again only after
     * ax drops below 0, so one swing sounds one note.
     */
    Boolean resetBell = true;
    String songName = "";
    /**
     * Guards the end-of-game dialog so it opens once even though ticks keep running.
     */
    Boolean gameOver = false;
    /**
     * True from the moment play starts a sound until that player completes; countdown step 11
     * reads it to decide a hit.
     */
    Boolean shake = false;
    /**
     * Becomes true when checkTime reaches the scheduled start; until then count does not advance.
     */
    Boolean startOK = false;
    Boolean playWithSong = false;
    /**
     * Misses, computed at the end as notes seen minus hits; more than 3 counts as a fail.
     */
    int point = 4;
    int shakeCorrectly = 0;
    int numOfNoteOccur = 0;
    /**
     * Ticks of lag between update reaching a position and playSong sounding it, and also the
     * number of extra ticks after the last note before scoring.
     */
    int delay = 10;
    String[] songLyric = MainActivity.little_lamb_lyric;
    /**
     * A value of 1 means the game was opened from MainActivity; any other value means
     * ChallengeActivity. It decides where the player returns and whether the level is saved.
     */
    int parentActivity = 1;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Thread thread1;

    private InterstitialAd mInterstitialAd;
    private AdView mAdView2;

    String currentDateandTime = "";
    String startTime = "";
    String winOrLoss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        textViewTitle = findViewById(R.id.textViewTitle);
        textView0 = findViewById(R.id.textView0);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        textView7 = findViewById(R.id.textView7);
        textView8 = findViewById(R.id.textView8);
        textView9 = findViewById(R.id.textView9);
        textView10 = findViewById(R.id.textView10);
        textViewLyric = findViewById(R.id.textViewLyric);
        layout = findViewById(R.id.layoutBKground);
        imageViewStar = findViewById(R.id.imageViewStar);

        currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        Intent intent = getIntent();
        // Each parsed extra throws NumberFormatException when it is missing or is not a decimal
        // string. starttime may be empty but not null, because ticks call equals on it.
        songChoice = Integer.parseInt(intent.getStringExtra("song"));
        noteChoice = Integer.parseInt(intent.getStringExtra("note"));
        startTime = intent.getStringExtra("starttime");
        speed = Integer.parseInt(intent.getStringExtra("speedselect"));
        // getExtras() cannot be null here, because the string extras above have already been
        // parsed.
        playWithSong = intent.getExtras().getBoolean("playwithsong");
        parentActivity = Integer.parseInt(intent.getStringExtra("parentactivity"));

        Log.i(TAG,"songChoice: " + songChoice + "noteChoice: " + noteChoice);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener stays registered until onDestroy removes it.
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

        mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interRequest);

        notePlay = noteChoice;

        // Choice 1 leaves song null and songName empty.
        switch (songChoice){
            case 1:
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


        // Only the sleep happens on this thread; everything that reads or changes game state is
        // posted to the UI thread.
        thread1 = new Thread(){
            @Override
            public void run() {
                try {
                    while(!isInterrupted()){
                        Thread.sleep(speed);

                        StartActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Accompaniment runs until count reaches song.length + delay - 1,
                                // so the last note sounds delay ticks after update has passed the
                                // last position.
                                if((playWithSong) && (count < song.length+delay))
                                {
                                    playSong();
                                }



                                // While a scheduled start is pending, each tick only calls
                                // checkTime; once startOK is set, or when no start time was given,
                                // update handles position count.
                                if(count < song.length){

                                    if(!startOK)
                                    {
                                        if(!startTime.equals(""))
                                        {
                                            checkTime();
                                        }else {
                                            update();
                                        }
                                    }
                                    else {
                                        update();
                                    }


                                }else{
                                    // Scoring waits delay ticks past the end, the same span the
                                    // accompaniment needs to finish. Example: 12 occurrences of
                                    // the note and 9 hits give point 3, titled Success, while 8
                                    // hits give 4, titled Fail.
                                    if((count >= song.length+delay) && (!gameOver)) {

                                        point = numOfNoteOccur - shakeCorrectly;
                                        if(point > 3){
                                            winOrLoss = "Fail";
                                        } else {
                                            winOrLoss = "Success";
                                        }
                                        String result = "Total Note : ("+numOfNoteOccur+")  Success Hit : ("
                                                +shakeCorrectly+")  Miss Hit : ("+point+")";
                                        alertBox(result,winOrLoss);
                                        gameOver = true;

                                    }
                                }

                                // count advances here on the UI thread, after the step that read
                                // it. It stays frozen while a scheduled start is pending. Without
                                // this the song would run on before checkTime sets startOK.
                                if(startOK) {
                                    count++;
                                } else {
                                    if(!startTime.equals("")) {
                                        // wait for the scheduled start time before advancing
                                    } else {
                                        count++;
                                    }
                                }
                            }
                        });

                    }
                }catch (InterruptedException e){

                }
            }
        };

        // thread1 starts only when a song array was chosen; for choice 1, song is null and a tick
        // would throw on song.length, so only shaking plays sounds.
        if(songChoice != 1){

            thread1.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops shake callbacks, and interrupting ends thread1's sleep loop.
        // Countdown threads that are already running are not interrupted here.
        sensorManager.unregisterListener(this);
        thread1.interrupt();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            ax = event.values[0];
            ay = event.values[1];
            az = event.values[2];

            // A swing is detected when x acceleration exceeds 7 m/s². Because resetBell must be
            // true, holding the phone past the threshold plays the note only once.
            if (ax > 7.0){
                if(resetBell == true) {

                    resetBell = false;

                    play(noteChoice);
                }

            }

            // The detector rearms only after x acceleration goes below 0.
            if((resetBell == false) && (ax < 0.0)){
                resetBell = true;
            }
        }


    }

    /**
     * Sounds the note delay ticks behind count, skipping the player's own note so that note is
     * heard only from a shake. With delay 10, count 15 plays song[5].
     */
    private void playSong(){

        if(count - delay > 0){
            notePlay = song[count - delay];

            if(noteChoice != notePlay){
                play(notePlay);
            }
        }

    }

    /**
     * Called once per tick while count is inside the song. Every occurrence of the held note
     * starts its own countdown thread, so occurrences fewer than twelve ticks apart run
     * overlapping countdowns on the same views.
     */
    private void update(){

        if(songChoice == 1){
            noteChoice = song[count];
            if(count - delay > 0){
                notePlay = song[count - delay];
                Log.i(TAG, "notePlay : " + notePlay);
            }

        }

        if(noteChoice == song[count]){
            countDown();
            numOfNoteOccur++;

        }

        Log.d(TAG, "noteChoice: " + noteChoice + " song[count]: " + song[count]);

        textViewTitle.setText(songName);
        // count % 2F is 0 on even ticks and 1 on odd ones, so textView10 alternates between yellow
        // and blue each tick.
        float style = count % 2F;
        if(style == 0){
            textView10.setBackgroundColor(Color.YELLOW);
        }else{
            textView10.setBackgroundColor(Color.BLUE);
        }

    }

    /**
     * Draws one countdown step. Steps 0–9 paint the row red from textView10 up to textView1, and
     * step 10 paints textView0 green, switches the background and vibrates. Step 11 scores a hit
     * if a bell sound is playing.
     */
    private void showColor(int index){
        switch(index){

            case 0:
                textView10.setBackgroundColor(Color.RED);
                break;
            case 1:
                textView9.setBackgroundColor(Color.RED);
                break;
            case 2:
                textView8.setBackgroundColor(Color.RED);
                break;
            case 3:
                textView7.setBackgroundColor(Color.RED);
                break;
            case 4:
                textView6.setBackgroundColor(Color.RED);
                break;
            case 5:
                textView5.setBackgroundColor(Color.RED);
                break;
            case 6:
                textView4.setBackgroundColor(Color.RED);
                break;
            case 7:
                textView3.setBackgroundColor(Color.RED);
                break;
            case 8:
                textView2.setBackgroundColor(Color.RED);
                break;
            case 9:
                textView1.setBackgroundColor(Color.RED);
                break;
            case 10:
                textView0.setBackgroundColor(Color.GREEN);
                layout.setBackgroundResource(R.drawable.handbell03);
                vibration();
                break;
            case 11:
                if(shake){
                    shakeCorrectly++;
                    rightShake();
                }

                break;
            default:break;

        }
    }

    /**
     * Clears the view painted by the previous countdown step, and index 10 also restores the first
     * bell background. Index -1, passed on step 0, falls to the default and does nothing.
     */
    private void resetColor(int index){
        switch(index){

            case 0:
                textView10.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                textView9.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                textView8.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 3:
                textView7.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 4:
                textView6.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 5:
                textView5.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 6:
                textView4.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 7:
                textView3.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 8:
                textView2.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 9:
                textView1.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 10:
                textView0.setBackgroundColor(Color.TRANSPARENT);
                layout.setBackgroundResource(R.drawable.handbell02);
                break;
            default:break;

        }
    }


    /**
     * Vibrates for 150 ms: API 26 and later use VibrationEffect with the default amplitude, and
     * older versions use the plain duration call.
     */
    public void vibration(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ((Vibrator)getSystemService(VIBRATOR_SERVICE))
                    .vibrate(VibrationEffect.createOneShot(150,VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(150);
        }
    }

    /**
     * Uses the same note-code mapping as the playback screen, and unknown codes return silently.
     * Starting a sound shows the first star image and sets shake; that player's completion
     * releases it, restores the other star image and clears shake.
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
            imageViewStar.setImageResource(R.drawable.star05);
            shake = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                imageViewStar.setImageResource(R.drawable.star04);
                shake = false;
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }



    /**
     * Runs one countdown for a note occurrence on its own thread: 12 steps, one every speed
     * milliseconds, each posted to the UI thread. Step k clears step k-1's view and paints step k,
     * so the hit check at step 11 comes 12 intervals after the note was seen, which is six seconds
     * at 500 ms.
     */
    public void countDown(){

        Thread thread3 = new Thread(){

            // This count belongs to the countdown thread and hides the activity's count field.
            int count = 0;

            @Override
            public void run() {

                try {
                    while(!isInterrupted() && count < 12){
                        Thread.sleep(speed);

                        // The UI step runs later, so it gets this step's number, not count.
                        final int step = count;
                        // The UI step runs later, so it gets this step's number rather than
                        // reading count, which may already have advanced.
                        StartActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetColor(step-1);
                                showColor(step);

                            }
                        });

                        count++;

                    }
                }catch (InterruptedException e){

                }



            }
        };

        thread3.start();


    }

    /**
     * Shows the score with wol as the title. Pressing OK shows the interstitial if it has loaded,
     * then leaves the game and ends the process with System.exit(0).
     */
    private void alertBox(String result, String wol){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(wol);
        alertDialog.setMessage(result);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                if(parentActivity == 1){
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                } else {
                    // Only the challenge path saves progress. The level, default 1, rises by one
                    // when there were fewer than 3 misses, so exactly 3 misses is titled Success
                    // yet leaves the level unchanged. commit writes synchronously before the
                    // process exits.
                    pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    editor = pref.edit();

                    int level = pref.getInt("level", 1);
                    if(point < 3) {
                        editor.putInt("level", level+1);
                        editor.commit();
                    }

                    Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            }
        });

        alertDialog.show();

    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back returns to the screen that opened the game, chosen by parentActivity, and ends the
        // process; other keys get default handling.
        if(key == KeyEvent.KEYCODE_BACK){
            if(parentActivity == 1) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                System.exit(0);
            } else {
                Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        }

        return super.onKeyDown(key, event);
    }

    /**
     * Compares the current time, formatted to whole seconds, with startTime by exact string
     * equality. startOK is set only on a tick that falls inside that second, and startTime must
     * use the same yyyyMMdd_HHmmss pattern to match at all.
     */
    private void checkTime(){

        currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if(!startTime.isEmpty()){

            Log.i(TAG,"Current : " + currentDateandTime +" start : " + startTime);

            if (currentDateandTime.equals(startTime)){

                Toast.makeText(getApplicationContext(), "START NOW", Toast.LENGTH_SHORT).show();

                startOK = true;

            }
        }



    }

    /**
     * Shows a success message in the lyric view and clears it after 1000 ms. The Handler is
     * created on the UI thread, where showColor runs, so the clearing runs there too.
     */
    private void rightShake(){

        textViewLyric.setText("Success Shake!!");


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textViewLyric.setText("");
            }
        }, 1000);


    }
}
