package unnamed;

import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

import com.evrorex.vibeplayerfree.R;

/**
 * The playback service's repeat mode as the screens show and change it (repeat all, as the service
 * starts; repeat one; shuffle; no repeat), and the stop of a running vibration.
 */
public class VibrationHelper {

    private static final int REPEAT_ALL = 0;
    private static final int REPEAT_ONE = 1;
    private static final int SHUFFLE = 2;
    private static final int NO_REPEAT = 3;

    private static int repeatMode = REPEAT_ALL;

    public static void stop() {
        if (AppState.playerService != null) AppState.playerService.clearQueueCache();
    }

    /** The menu item may still be null before the options menu is built. */
    public static void updateRepeatIcon(Resources resources, MenuItem item) {
        if (item != null) item.setIcon(ResourcesCompat.getDrawable(resources, iconFor(repeatMode), null));
    }

    public static void toggleRepeat(Resources resources, MenuItem item) {
        nextRepeatMode();
        updateRepeatIcon(resources, item);
    }

    public static void updateRepeatButton(ImageButton button, Resources resources) {
        button.setImageDrawable(ResourcesCompat.getDrawable(resources, iconFor(repeatMode), null));
    }

    public static void cycleRepeatMode(ImageButton button, Resources resources) {
        nextRepeatMode();
        updateRepeatButton(button, resources);
    }

    private static void nextRepeatMode() {
        repeatMode = (repeatMode + 1) % 4;
        if (AppState.playerService == null) return;
        switch (repeatMode) {
            case REPEAT_ALL: AppState.playerService.setRepeatAllMode(); break;
            case REPEAT_ONE: AppState.playerService.setRepeatOneMode(); break;
            case SHUFFLE: AppState.playerService.setShuffleAndRepeat(); break;
            default: AppState.playerService.resetQueueFlags();
        }
    }

    private static int iconFor(int mode) {
        switch (mode) {
            case REPEAT_ALL: return R.drawable.exo_icon_repeat_all;
            case REPEAT_ONE: return R.drawable.exo_icon_repeat_one;
            case SHUFFLE: return R.drawable.exo_icon_shuffle_on;
            default: return R.drawable.exo_icon_repeat_off;
        }
    }
}
