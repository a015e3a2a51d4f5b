/*
 * Runs a two-step rating prompt over MainActivity. Setting a value on the first dialog's rating
 * bar closes it: below 4 the stored flag named by keyRatingAllowed becomes false and a thanks
 * toast appears, while 4 or more opens a second dialog whose button logs a Facebook rating event,
 * clears the flag and opens the app store. The flag is the one MainActivity reads on back press to
 * decide whether to prompt again.
 */
package com.galtania.animals;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

public class RatingController {
    private FacebookController facebookController;
    private MainActivity activity;
    private SharedPreferences prefs;

    public RatingController(MainActivity activity, FacebookController facebookController) {
        prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        this.activity = activity;
        this.facebookController = facebookController;
    }
    void showRatingDialog(final String keyRatingAllowed) {
        Log.d(MainActivity.TAG, "showRatingDialog");
        final Dialog rankDialog = new Dialog(this.activity, R.style.FullHeightDialog);

        rankDialog.setContentView(R.layout.rank_dialog);
        rankDialog.setCancelable(true);

        RatingBar ratingBar = rankDialog.findViewById(R.id.dialog_ratingbar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rankDialog.cancel();

                // For example 3.5 stars counts as low and ends future prompts, while 4.0 goes on
                // to the second dialog.
                if (rating < 4) {
                    prefs.edit().putBoolean(keyRatingAllowed, false).apply();
                    Toast.makeText(activity, activity.getString(R.string.donate_thanks), Toast.LENGTH_LONG).show();
                } else {
                    showRating2Dialog(keyRatingAllowed);
                }
            }
        });

        // Cancel stops future prompts; Later only closes the dialog, so the flag stays true and
        // the next back press prompts again.
        Button btnCancel = rankDialog.findViewById(R.id.btn_rank_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean(keyRatingAllowed, false).apply();
                rankDialog.dismiss();
            }
        });

        Button btnLater = rankDialog.findViewById(R.id.btn_rank_later);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rankDialog.dismiss();
            }
        });

        rankDialog.show();
    }

    private void showRating2Dialog(final String keyRatingAllowed){
        Log.d(MainActivity.TAG, "showRating2Dialog");
        final Dialog rankDialog = new Dialog(activity, R.style.FullHeightDialog);
        rankDialog.setContentView(R.layout.rank_dialog2);
        // Leaving this second dialog any other way writes nothing, so the flag stays true and the
        // prompt returns on a later back press.
        rankDialog.setCancelable(true);

        Button btnRankNow = rankDialog.findViewById(R.id.btn_rank_now);

        btnRankNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                facebookController.logRatingEvent();

                prefs.edit().putBoolean(keyRatingAllowed, false).apply();
                AppUtils.openAppStore(activity);
                rankDialog.dismiss();
            }
        });

        rankDialog.show();
    }

}
