package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The now-playing screen's lyrics view: shows the line of timed lyrics that the playback position
 * has reached.
 */
public class LyricsView extends AppCompatTextView {

    private long[] times = new long[0];
    private String[] lines = new String[0];

    public LyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLyrics(long[] times, String[] lines) {
        this.times = times;
        this.lines = lines;
        setPosition(0);
    }

    public void setPosition(long positionMs) {
        String line = "";
        for (int i = 0; i < times.length && times[i] <= positionMs; i++) line = lines[i];
        setText(line);
    }
}
