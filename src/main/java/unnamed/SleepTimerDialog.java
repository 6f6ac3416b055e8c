/*
 * Shows the sleep timer dialog. With no timer active, the user picks minutes and whether to finish
 * the playing track; the choice goes into AppState fields and shared preferences, and the playback
 * service may be asked to stop at the end time. With a timer active, a countdown dialog shows the
 * time left, or the rest of the current track when that runs longer, and can cancel the timer in
 * the service. The countdown only updates the display, and one static CountDownTimer is shared,
 * cancelled before a new one starts or when the dialog closes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.PlaybackService;

import java.text.NumberFormat;

public class SleepTimerDialog {

    /**
     * Null whenever no countdown is running; onFinish and cancelCountDown both clear it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Set by startCountDown when the countdown follows the rest of the current track instead of
     * the end time; read in onFinish.
     */
    private static Boolean endsOnLastTrack;

    public static void open(final Context context, final View view) {
        // The picker sets AppState.sleepTimerActive when it starts a timer, so later opens show
        // the running countdown instead of the picker.
        if (AppState.sleepTimerActive) {
            showCountdownDialog(context, view);
        } else {
            showPickerDialog(context, view);
        }
    }

    private static void showCountdownDialog (final Context context, final View view) {

        // Stops any earlier countdown so that only one timer updates a dialog.
        cancelCountDown();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);

        builder.setTitle(R.string.nav_drawer_sleep_timer);
        builder.setView(View.inflate(context, R.layout.dialog_sleep_timer_count_down, null));

        builder.setPositiveButton(R.string.dialogue_stop, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(final DialogInterface dialog, final int button) {
                final PlaybackService playerService = AppState.playerService;
                if (playerService != null) {
                    playerService.cancelSleepTimer();
                }
                cancelCountDown();
                ThemeSettings.makeSnackbar(view, R.string.sleep_timer_picker_stop_message, Snackbar.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(final DialogInterface dialog, final int button) {
                cancelCountDown();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (final DialogInterface dialog) {
                cancelCountDown();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Started after show(), because the counter view can only be found through the dialog once
        // its content has been set up.
        startCountDown(dialog, view);
    }

    private static void showPickerDialog(final Context context, final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeSettings.alertDialogStyle);

        builder.setTitle(R.string.nav_drawer_sleep_timer);
        builder.setView(View.inflate(context, R.layout.dialog_sleep_timer_picker, null));

        builder.setPositiveButton(R.string.dialogue_start, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                AlertDialog dialogView = ((AlertDialog)dialog);

                EditText minutesView = (EditText)dialogView.findViewById(R.id.sleep_timer_picked_time);
                CheckBox finishLastTrackView = (CheckBox)dialogView.findViewById(R.id.sleep_timer_finish_track);

                String minutesStr = "";
                int timerMinutes;
                if (minutesView != null) {
                    minutesStr = minutesView.getText().toString();
                }

                timerMinutes = SafeIntParser.parseOrZero(minutesStr);

                if (timerMinutes > 0) {

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();

                    long currentTime = System.currentTimeMillis();

                    // A missing checkbox counts as finishing the last track.
                    AppState.sleepTimerFinishLastTrack = (finishLastTrackView==null || finishLastTrackView.isChecked());
                    AppState.sleepTimerStartTime = currentTime;
                    // End time in milliseconds: for 15 minutes it is 15 * 60 * 1000 = 900000 ms
                    // after now, computed as a long.
                    AppState.sleepTimerEndTime = currentTime + (timerMinutes * 60 * 1000L);
                    AppState.sleepTimerMinutes = timerMinutes;
                    AppState.sleepTimerActive = true;

                    editor.putInt("pref_sleep_timer_picked_time_minutes", timerMinutes);
                    editor.putBoolean("pref_sleep_timer_finish_last_track_enabled", AppState.sleepTimerFinishLastTrack);
                    editor.apply();

                    final PlaybackService playerService = AppState.playerService;

                    // Only while playing with finish-last-track off: if the full duration of the
                    // current track would run past the end time, the service is scheduled to stop
                    // then; e.g. a 300000 ms track with 120000 ms on the timer schedules 120000
                    // ms.
                    if (playerService != null && playerService.isPlaying() && AppState.sleepTimerFinishLastTrack==false) {

                        Track current = AppState.playerService.getCurrentTrack();

                        if (current != null) {
                            if((current.getDuration() + currentTime) > AppState.sleepTimerEndTime) {
                                AppState.playerService.scheduleSleepTimer(AppState.sleepTimerEndTime - currentTime);
                            }
                        }
                    }

                    ThemeSettings.makeSnackbar(view, R.string.sleep_timer_picker_success_message, Snackbar.LENGTH_LONG).show();
                } else {
                    // Any value of zero or below lands here and leaves the stored timer unchanged.
                    ThemeSettings.makeSnackbar(view, R.string.sleep_timer_picker_fail_message, Snackbar.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Do nothing.
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        EditText minutesView = (EditText)dialog.findViewById(R.id.sleep_timer_picked_time);
        CheckBox finishLastTrackView = (CheckBox)dialog.findViewById(R.id.sleep_timer_finish_track);

        if(minutesView != null) {
            // Prefills the last chosen minutes with the cursor at the end; with none stored, the
            // field stays as inflated.
            if (AppState.sleepTimerMinutes > 0) {
                minutesView.setText("" + AppState.sleepTimerMinutes);
                minutesView.setSelection(minutesView.getText().length());
            }
            ThemeSettings.styleEditText(minutesView);
        }

        if(finishLastTrackView != null) {
            finishLastTrackView.setChecked(AppState.sleepTimerFinishLastTrack);
            ThemeSettings.styleCheckBox(finishLastTrackView);
        }
    }

    private static String formatTime(final long millis) {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumIntegerDigits(2);

        // For example 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
        // 01:02:05; the hours wrap at 24.
        final long hours = (millis / 1000) / 60 / 60;
        final long minutes = (millis / 1000) / 60 % 60;
        final long seconds = (millis / 1000) % 60;

        return numberFormat.format(hours % 24) + ":" + numberFormat.format(minutes) + ":" + numberFormat.format(seconds);
    }

    private static void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private static void startCountDown(final AlertDialog dialog, final View view) {

        long updateInterval = 1000;
        // One second is held back from the displayed time, and at or below one second left the
        // zero-time text is shown instead.
        final long timeRemaining = 1000;
        final TextView counterView = (TextView)dialog.findViewById(R.id.sleep_timer_counter);

        if (counterView != null) {
            ThemeSettings.styleTextColor(counterView);
        }

        endsOnLastTrack = false;
        long currentTime = System.currentTimeMillis();
        long sleepTimerInterval = AppState.sleepTimerEndTime - currentTime;

        final PlaybackService playerService = AppState.playerService;

        if (playerService != null && playerService.isPlaying() && AppState.sleepTimerFinishLastTrack) {

            Track current = AppState.playerService.getCurrentTrack();

            if (current != null) {

                // With finish-last-track on, the countdown follows the rest of the current track
                // when that ends after the timer: with 60000 ms on the timer and 90000 ms of track
                // left, it counts down 90000 ms.
                long timeUntilLastTrack = current.getDuration() - AppState.playerService.getPlaybackPosition();

                if ((currentTime + timeUntilLastTrack) > AppState.sleepTimerEndTime) {
                    endsOnLastTrack = true;
                    sleepTimerInterval = timeUntilLastTrack;
                }
            }
        }

        // An end time that has already passed becomes a two-second countdown, so the dialog still
        // closes through onFinish.
        if (sleepTimerInterval < 0) {
            sleepTimerInterval = 2000;
        }

        countDownTimer = new CountDownTimer(sleepTimerInterval, updateInterval) {

            @Override
            public void onTick (final long millisUntilFinished) {

                // With 5400 ms left it shows 00:00:04 (4400 ms); with 1800 ms left, 800 is not
                // above 1000, so the zero text is shown.
                if (counterView != null && (millisUntilFinished - timeRemaining) > 1000) {
                    counterView.setText(formatTime(millisUntilFinished - timeRemaining));
                } else if (counterView != null) {
                    counterView.setText(R.string.sleep_timer_zero_time);
                }
            }

            @Override
            public void onFinish() {

                dialog.dismiss();

                final PlaybackService currentService = AppState.playerService;

                // The snackbar appears only when playback is still going with finish-last-track on
                // and the countdown followed the end time rather than the track.
                if (currentService != null && currentService.isPlaying() && AppState.sleepTimerFinishLastTrack && endsOnLastTrack==false) {
                    ThemeSettings.makeSnackbar(view, R.string.sleep_timer_last_track_message, Snackbar.LENGTH_LONG).show();
                }

                countDownTimer = null;
            }

        }.start();
    }
}
