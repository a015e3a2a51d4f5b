/*
 * Hosts the animal sound list and plays one sound at a time. onCreate wires the controllers and
 * has ListController fill the bound ListView; each row's play and share buttons call onClick,
 * which reads the button's tag, a title, to find the sound. One MediaPlayer and one row
 * ProgressBar are shared across rows: playSound swaps the player, and a runnable polls its
 * position every 100 ms until the onCompletion flag is set or playback stops. Back presses show
 * the rating dialog until a stored preference turns it off.
 */
package com.galtania.animals;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {



    private MediaPlayer mediaPlayer;
    private ImageButton btnPlay;
    public static final String TAG = "MainActivity";
    private int duration;
    private ProgressBar progressBar;
    private boolean onCompletion;
    private ListController listController;
    private ShareController shareController;
    private RatingController ratingController;
    @BindView(R.id.listview)
    ListView listView;

    /**
     * Reposts itself on the progress bar every 100 ms while the player is playing; setting
     * onCompletion to true, or playback stopping, ends the chain after at most one more run.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (!onCompletion) {
                if(progressBar != null) {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                }

                if (mediaPlayer.isPlaying()) {
                    progressBar.postDelayed(onEverySecond, 100);
                    updateTime();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The Facebook controller is built first because RatingController needs it to log the
        // rating event.
        FacebookController facebookController = new FacebookController(this);
        ratingController = new RatingController(this, facebookController);
        listController = new ListController(this);
        shareController = new ShareController(this);

        // The list view must be set before addSoundsToList, which configures it right away.
        listController.setListView(listView);
        listController.addSoundsToList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The flag defaults to true, so back shows the rating dialog instead of leaving until one
        // of the dialog's choices stores false; after that back behaves normally.
        boolean isRatingAllowed = prefs.getBoolean("keyRatingAllowed", true);
        if (isRatingAllowed) {
            ratingController.showRatingDialog("keyRatingAllowed");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.action_share:
                shareController.shareApp(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        Log.d(TAG, "onClick");
        // The previous row's bar is cleared before the tapped row's bar is taken, as the first
        // child of the button's RelativeLayout parent; a row layout with another parent type or
        // child order breaks this cast.
        RelativeLayout parent = (RelativeLayout) v.getParent();
        if(progressBar != null) {
            progressBar.setProgress(0);
        }
        progressBar = (ProgressBar) parent.getChildAt(0);

        switch (v.getId()) {
            case R.id.btn_play:
                Log.d(TAG, "onClick, btn_play");
                playSound(v);
                break;
            case R.id.btn_share:
                // The tag is the sound title set by StableArrayAdapter, turned here into the raw
                // resource name used for the shared file.
                String animalName = (String) v.getTag();
                String fileName = listController.getResourceName(animalName);
                Log.d(TAG, "onClick, btn_share, fileName: " + fileName);
                shareController.createShareIntent(fileName);
                break;
        }
    }

    /**
     * true shows the pause icon for a playing row; false shows the play icon, empties the current
     * bar and sets onCompletion, which stops the polling runnable.
     */
    public void switchBtnPlayStop(ImageButton button, boolean setAsPlay) {
        if (setAsPlay) {
            button.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_pause_selector));
        } else {
            button.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_play_selector));
            progressBar.setProgress(0);
            onCompletion = true;

        }
    }

    void playSound(View v) {

        Log.d(TAG, "playSound");


        String title = (String) v.getTag();
        int resId = listController.getResourceIdByName(title);

        if (resId != -1) {
            // A tap while a sound plays always pauses it and resets its button; if the tap came
            // from that same button this acts as stop, otherwise playback moves on to the new
            // sound.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.d(TAG, "playSound2");
                mediaPlayer.pause();
                switchBtnPlayStop(btnPlay, false);
                if (btnPlay == v) {
                    Log.d(TAG, "playSound");
                    return;
                } else {
                    Log.d(TAG, "playSound");
                }
            }
            // The old player is released before a new one is created, so only one player holds
            // audio resources at a time.
            if (mediaPlayer != null) {
                Log.d(TAG, "playSound3");
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, resId);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "onCompletion");
                    onCompletion = true;
                    switchBtnPlayStop(btnPlay, false);

                }
            });

            // create() has already prepared the player, so the prepared step runs here at once.
            new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {

                    // btnPlay is only updated here, so the completion listener above and the next
                    // tap act on the button that started this sound.
                    btnPlay = (ImageButton) v;
                    switchBtnPlayStop(btnPlay, true);
                    onCompletion = false;
                    duration = mediaPlayer.getDuration();
                    // The bar's max is the duration in milliseconds, the same unit as
                    // getCurrentPosition, so a 3000 ms sound at 1500 ms shows half full.
                    progressBar.setMax(duration);

                    // Updating progress bar
                    progressBar.postDelayed(onEverySecond, 100);
                }
            }.onPrepared(mediaPlayer);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the polling runnable before the player that it reads is released.
        onCompletion = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Walks the raw fields to the one at position and looks up its id by name; a position past the
     * end leaves -1.
     */
    private int getResourceId(int position) {
        Field[] fields = R.raw.class.getFields();
        int resourceId = -1;
        for (int count = 0; count < fields.length; count++) {
            if (position == count) {
                String fileName = fields[count].getName();
                resourceId = getResources().getIdentifier(fileName, "raw", getPackageName());
                break;
            }
        }
        return resourceId;
    }

    public static int convertPixelsToDensityPixels(Context context, int pixels) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by the screen density and adds 0.5 before the int cast to round, so 3 px at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (pixels * scale + 0.5f);
    }

    private void updateTime() {
        boolean doing = true;
        while (doing) {
            int currentPosition = mediaPlayer.getCurrentPosition();

            progressBar.setProgress(currentPosition);
            try {
                if (progressBar.getProgress() >= 100) {
                    doing = false;
                }
            } catch (Exception e){
            }
            if (progressBar.getProgress() > 100) {
                doing = false;
            }
        }
    }

}
