package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MediaClock;
import com.google.android.exoplayer2.util.StandaloneMediaClock;

/**
 * Reports playback position from the enabled renderer's clock when one can be used, and otherwise
 * from a standalone clock that is kept in step with it.
 */
final class CompositeMediaClock implements MediaClock {

    private final PlaybackParametersListener listener;
    private final StandaloneMediaClock standaloneClock;

    private boolean isUsingStandaloneClock;
    private Renderer clockRenderer;
    private MediaClock rendererClock;
    private boolean started;

    public CompositeMediaClock(
            PlaybackParametersListener listener, Clock clock) {
        this.listener = listener;
        standaloneClock = new StandaloneMediaClock(clock);
        isUsingStandaloneClock = true;
    }

    /**
     * The argument is the isReadingAhead flag passed to syncClocks. A renderer that is not ready
     * only forces the fallback when that flag is set or its stream has been read to the end.
     */
    private boolean shouldUseStandaloneClock(boolean isReadingAhead) {
        // We should use the standalone clock if the clock renderer is not set, has ended, or needs
        // to buffer more samples before the standalone clock advances again.
        return clockRenderer == null
                || clockRenderer.isEnded()
                || (!clockRenderer.isReady()
                && (isReadingAhead || clockRenderer.hasReadStreamToEnd()));
    }

    private void syncClocks(boolean isReadingAhead) {
        if (shouldUseStandaloneClock(isReadingAhead)) {
            isUsingStandaloneClock = true;
            if (started) {
                standaloneClock.start();
            }
        } else {
            MediaClock rendererClock = Assertions.checkNotNull(this.rendererClock);
            long rendererClockPositionUs = rendererClock.getPositionUs();
            // When switching to the renderer clock, a renderer still behind the standalone
            // position keeps the standalone clock in use, but stopped, until it catches up.
            if (isUsingStandaloneClock) {
                // Ensure enabling the renderer clock doesn't result in time moving backwards.
                if (rendererClockPositionUs < standaloneClock.getPositionUs()) {
                    standaloneClock.stop();
                    return;
                }
                isUsingStandaloneClock = false;
                if (started) {
                    standaloneClock.start();
                }
            }
            // The standalone clock follows the renderer on every sync, so a later fallback
            // continues from the same position.
            standaloneClock.resetPosition(rendererClockPositionUs);
            PlaybackParameters playbackParameters = rendererClock.getPlaybackParameters();
            if (!playbackParameters.equals(standaloneClock.getPlaybackParameters())) {
                standaloneClock.setPlaybackParameters(playbackParameters);
                // The listener fires only when the renderer's parameters differ from the
                // standalone clock's.
                listener.onPlaybackParametersChanged(playbackParameters);
            }
        }
    }

    /**
     * Notifies the composite clock that a renderer has been disabled.
     *
     * @param renderer The renderer that has been disabled.
     */
    public void onRendererDisabled(Renderer renderer) {
        // Disabling any other renderer leaves the current clock source unchanged.
        if (renderer == clockRenderer) {
            rendererClock = null;
            clockRenderer = null;
            isUsingStandaloneClock = true;
        }
    }

    /**
     * Notifies the composite clock that a renderer has been enabled.
     *
     * @throws ExoPlaybackException If the renderer provides a media clock and another media clock is
     *                         already provided.
     */
    public void onRendererEnabled(Renderer renderer) throws ExoPlaybackException {
        MediaClock mediaClock = renderer.getMediaClock();
        // Re-enabling the renderer that already supplies the clock is a no-op. At most one
        // renderer clock may be active.
        if (mediaClock != null && mediaClock != rendererClock) {
            if (rendererClock != null) {
                throw ExoPlaybackException.createForUnexpected(
                        new IllegalStateException("Multiple renderer media clocks enabled."));
            }
            rendererClock = mediaClock;
            clockRenderer = renderer;
            // A new renderer clock starts with the parameters already in effect.
            rendererClock.setPlaybackParameters(standaloneClock.getPlaybackParameters());
        }
    }

    public void resetPosition(long positionUs) {
        standaloneClock.resetPosition(positionUs);
    }

    /** Starts the standalone fallback clock. */
    public void start() {
        started = true;
        standaloneClock.start();
    }

    /** Stops the standalone fallback clock. */
    public void stop() {
        started = false;
        standaloneClock.stop();
    }

    /**
     * Syncs internal clock if needed and returns current clock position in microseconds.
     */
    public long getPositionUs(boolean isReadingAhead) {
        syncClocks(isReadingAhead);
        return getPositionUs();
    }

    // MediaClock implementation.

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (rendererClock != null) {
            rendererClock.setPlaybackParameters(playbackParameters);
            // The renderer may adjust the requested parameters, so the standalone clock copies
            // what the renderer actually applied.
            playbackParameters = rendererClock.getPlaybackParameters();
        }
        standaloneClock.setPlaybackParameters(playbackParameters);
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return rendererClock != null ? rendererClock.getPlaybackParameters() : standaloneClock.getPlaybackParameters();
    }

    @Override
    public long getPositionUs() {
        // Returns the last chosen source without syncing. Use getPositionUs(boolean) to
        // re-evaluate.
        return isUsingStandaloneClock
                ? standaloneClock.getPositionUs()
                : Assertions.checkNotNull(rendererClock).getPositionUs();
    }

    /** Listener for parameter changes. */
    public interface PlaybackParametersListener {

        /** Called when playback parameters changed. */
        void onPlaybackParametersChanged(final PlaybackParameters playbackParameters);
    }
}
