/*
 * Requests and releases audio focus for music playback, using the stream-based AudioManager calls
 * below API 26 and a prebuilt AudioFocusRequest from API 26 on. The same instance is registered as
 * the focus-change listener on both paths and forwards each change to a FocusListener as either
 * gained or lost. Exceptions from the system are swallowed, so requestFocus reports false and
 * abandonFocus does nothing. On API 26+ one request object is built in the constructor and reused,
 * so abandoning refers to the same request that was granted.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    private AudioManager audioManager;
    private AudioFocusHelper.FocusListener listener;

    private AudioFocusRequest focusRequest;

    private final Object lock = new Object();

    public AudioFocusHelper(AudioManager audioManager, AudioFocusHelper.FocusListener focusListener)
    {
        listener = focusListener;
        this.audioManager = audioManager;

        // Below API 26 focusRequest stays null; every later use of it is behind the same version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = buildFocusRequest();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private AudioFocusRequest buildFocusRequest()
    {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build()
                )
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(this)
                .build();
    }

    private int requestLegacyFocus()
    {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private int requestFocusApi26()
    {
        return audioManager.requestAudioFocus(focusRequest);
    }

    public void abandonFocus()
    {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(this);
            } else {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public boolean requestFocus()
    {
        // Zero equals AUDIOFOCUS_REQUEST_FAILED, so a thrown exception ends as false.
        int result = 0;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                result = requestLegacyFocus();
            } else {
                result = requestFocusApi26();
            }
        } catch (Exception e) {
            // Do nothing
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        synchronized (lock) {
            // Loss codes are negative (LOSS -1, LOSS_TRANSIENT -2, LOSS_TRANSIENT_CAN_DUCK -3) and
            // gains positive, so the sign alone decides; zero also counts as lost. The listener
            // passed to the constructor must be non-null.
            if (focusChange <= 0) {
                listener.onFocusLost();
            } else {
                listener.onFocusGained();
            }
        }
    }

    public interface FocusListener
    {
        void onFocusGained();
        void onFocusLost();
    }
}
