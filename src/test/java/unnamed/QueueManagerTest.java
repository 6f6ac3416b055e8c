/*
 * Robolectric tests of how QueueManager plays vibration: load takes segments separated by ";",
 * each written as timings ":" amplitudes, and seekToSegment starts from one of them. Each test
 * idles the main looper after seeking and then reads the pattern that ShadowVibrator recorded
 * last. Timing is driven by advancing the looper clock, so a segment change shows up only once the
 * clock passes a 5000 ms boundary.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The rules the vibration rests on: 5000 ms segments, the delay shift and the amplitudes. */
@RunWith(RobolectricTestRunner.class)
public class QueueManagerTest {

    private Context context;
    private ShadowVibrator vibrator;
    private QueueManager queue;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        queue = new QueueManager(context, 1);
    }

    @Test
    public void segmentsStartEvery5000msFromTheSeekedOne() {
        assertEquals(0, queue.segmentAt(4999));
        assertEquals(1, queue.segmentAt(5000));
        // 17300 / 5000 = 3.46, so the time falls in segment 3, counting from 0.
        assertEquals(3, queue.segmentAt(17300));

        queue.load("1000,500:0,255;200,300:0,150;0,400:0,80");
        // Segment 1 is the second one, whose timings are 200,300.
        queue.seekToSegment(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[]{200, 300}, vibrator.getPattern());

        // The next segment starts exactly 5000 ms after the seek: at 4999 ms the pattern is
        // unchanged, and one more millisecond brings in {0, 400}.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertArrayEquals(new long[]{200, 300}, vibrator.getPattern());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertArrayEquals(new long[]{0, 400}, vibrator.getPattern());

        // No segment recorded yet (-1) starts from the first one
        queue.seekToSegment(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[]{1000, 500}, vibrator.getPattern());
    }

    @Test
    public void resetStopsTheVibrationAndTheSegmentsStillToCome() {
        queue.load("0,100:0,255;0,200:0,255");
        queue.seekToSegment(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vibrator.isVibrating());

        queue.reset();
        assertFalse(vibrator.isVibrating());
        // Idling past the next 5000 ms boundary leaves the last pattern at {0, 100}, which shows
        // the second segment never started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertArrayEquals(new long[]{0, 100}, vibrator.getPattern());
    }

    @Test
    public void delayShiftsEveryTimeAndStopsAtTheStart() {
        // A delay of +250 adds 250 to each time: 1000 becomes 1250.
        assertEquals("1250,1750,5250,5500", queue.shiftTimes("1000,1500,5000,5250", 250));
        // With -300, 100 would become -200 and is held at 0; 500 becomes 200, 5000 becomes 4700
        // and 5250 becomes 4950.
        assertEquals("0,200,4700,4950", queue.shiftTimes("100,500,5000,5250", -300));
    }

    @Test
    public void amplitudesAreHeldToWhatTheVibratorTakes() throws Exception {
        queue.load("0,100,100,100,100,100:0,-1,0,300,0,80");
        queue.seekToSegment(0);
        shadowOf(Looper.getMainLooper()).idle();
        // -1 stays as the default marker, 300 is held to 255, which records as 1f, and 80 records
        // as 80/255.
        assertArrayEquals(new float[]{0f, -1f, 0f, 1f, 0f, 80 / 255f}, VibrationTestSupport.lastAmplitudes(), 0.001f);
    }
}
