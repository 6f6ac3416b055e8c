package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Plays the segment code of a vibration pattern in step with the media. The code holds one
 * waveform per 5000 ms of media, separated by ";"; each is "timings:amplitudes", the timings
 * alternating pause and vibration from the start of its segment, e.g. "1000,500:0,255;;0,300:0,80".
 * seekToSegment(i) is called at the moment the media starts at i * 5000 ms and vibrates segment i
 * at once and each later one 5000 ms after the one before.
 */
public class QueueManager {

    private static final long SEGMENT_MS = 5000;

    private final Vibrator vibrator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long[][] segmentTimings = new long[0][];
    private int[][] segmentAmplitudes = new int[0][];

    /**
     * The mode is accepted as the callers pass it (1); playback is the same in every mode.
     */
    public QueueManager(Context context, int mode) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void load(String code) {
        String[] segments = code.split(";", -1);
        segmentTimings = new long[segments.length][];
        segmentAmplitudes = new int[segments.length][];
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].isEmpty()) continue;
            String[] parts = segments[i].split(":");
            String[] timings = parts[0].split(",");
            String[] amplitudes = parts[1].split(",");
            segmentTimings[i] = new long[timings.length];
            segmentAmplitudes[i] = new int[timings.length];
            for (int j = 0; j < timings.length; j++) {
                segmentTimings[i][j] = Long.parseLong(timings[j]);
                segmentAmplitudes[i][j] = toAmplitude(Integer.parseInt(amplitudes[j]));
            }
        }
    }

    /**
     * Stops the vibration and drops the segments that are still scheduled.
     */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        if (vibrator != null) vibrator.cancel();
    }

    public int segmentAt(long positionMs) {
        return (int) (positionMs / SEGMENT_MS);
    }

    /**
     * A negative index (no segment recorded yet) starts from the first segment.
     */
    public void seekToSegment(int index) {
        reset();
        int first = Math.max(index, 0);
        long start = SystemClock.uptimeMillis();
        for (int i = first; i < segmentTimings.length; i++) {
            if (segmentTimings[i] == null) continue;
            final int segment = i;
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    vibrate(segmentTimings[segment], segmentAmplitudes[segment]);
                }
            }, start + (i - first) * SEGMENT_MS);
        }
    }

    /**
     * Shifts every time of a pattern's time list by the stored delay (ms, may be negative); a time
     * shifted before the start of the media becomes 0, so the list keeps its length.
     */
    public String shiftTimes(String times, int delayMs) {
        String[] values = times.split(",");
        StringBuilder shifted = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) shifted.append(",");
            shifted.append(Math.max(0L, Long.parseLong(values[i].trim()) + delayMs));
        }
        return shifted.toString();
    }

    /**
     * -1 is the device's default strength; other values are held to what the vibrator takes.
     */
    private static int toAmplitude(int intensity) {
        if (intensity == -1 || intensity == 0) return intensity;
        return Math.min(Math.max(intensity, 1), 255);
    }

    private void vibrate(long[] timings, int[] amplitudes) {
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            vibrator.vibrate(timings, -1);
        }
    }
}
