/*
 * Loads the timed lyrics of the current track from an .lrc file next to it. Each tagged line
 * becomes a millisecond time and a text, and both arrays are handed to the lyrics view. After each
 * load the controller registers as the service's position listener, so the view receives every new
 * position. The shown flag drives both the view's visibility and the menu item's check mark, so
 * setMenuItem must be called before toggleLyrics or updateMenuItem.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.LyricsView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the timed lyrics of the playing track (a .lrc file beside it, "[mm:ss.xx]line") in the
 * lyrics view, in step with the service's position, while the lyrics menu item is checked.
 */
public class LyricsController implements PositionListener {

    /**
     * Only lines that start with a tag match. Everything after the first tag, including any
     * further tags, becomes the text.
     */
    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");

    private LyricsView lyricView;
    private MenuItem menuItem;
    private boolean shown = false;

    public LyricsController(LyricsView lyricView) {
        this.lyricView = lyricView;
    }

    public void reset() {
        lyricView.setLyrics(new long[0], new String[0]);
    }

    /** A status other than "reset" follows the new track's info: its lyrics are loaded then. */
    public void handleStatus(String status) {
        Track track = AppState.playerService.getCurrentTrack();
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        String path = track.getPath();
        // Everything after the last dot is replaced, so "/music/song.mp3" becomes
        // "/music/song.lrc". A path with no dot gives just "lrc".
        File file = new File(path.substring(0, path.lastIndexOf('.') + 1) + "lrc");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String text;
            while ((text = reader.readLine()) != null) {
                Matcher m = LINE.matcher(text.trim());
                if (m.matches()) {
                    // For example, "[01:02.50]" gives 1 * 60000 + 2.5 * 1000 = 62500 ms.
                    times.add((long) (Integer.parseInt(m.group(1)) * 60000 + Double.parseDouble(m.group(2)) * 1000));
                    lines.add(m.group(3).trim());
                }
            }
        } catch (Exception e) {
            // A missing file or a failure while reading discards any lines parsed so far and shows
            // a single "no lyrics" line at time 0. A readable file with no matching lines gives
            // empty arrays instead.
            lines.clear();
            times.clear();
            times.add(0L);
            lines.add(lyricView.getResources().getString(R.string.lyrics_none));
        }
        long[] timeArray = new long[times.size()];
        for (int i = 0; i < timeArray.length; i++) timeArray[i] = times.get(i);
        lyricView.setLyrics(timeArray, lines.toArray(new String[0]));
        AppState.playerService.setVisualizerListener(this);
    }

    @Override
    public void onPositionChanged(int position) {
        // The check skips updates that arrive after release has cleared the view.
        if (lyricView != null) lyricView.setPosition(position);
    }

    public void setMenuItem(MenuItem item) {
        menuItem = item;
    }

    public void updateMenuItem() {
        menuItem.setChecked(shown);
    }

    public void toggleLyrics(Activity activity) {
        shown = !shown;
        lyricView.setVisibility(shown ? View.VISIBLE : View.GONE);
        updateMenuItem();
    }

    public void release() {
        lyricView = null;
        menuItem = null;
    }
}
