/*
 * Declares what a player calls on a track renderer: enabling it with formats and a sample stream,
 * starting, rendering at a position, seeking, replacing streams and disabling, plus state queries.
 * As a PlayerMessage.Target it also receives player messages.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.util.MediaClock;

public interface Renderer extends PlayerMessage.Target {
    void disable();

    /**
     * CompositeMediaClock uses isEnded, isReady and hasReadStreamToEnd to decide when to use its
     * standalone clock instead of this renderer's clock.
     */
    boolean isEnded();

    void reset();

    String getName();

    boolean isReady();

    int getState();

    int getTrackType();

    void setIndex(int index);

    boolean hasReadStreamToEnd();

    void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs, boolean joining, boolean mayRenderStartOfStream,
                long startPositionUs, long offsetUs) throws ExoPlaybackException;

    void render(long positionUs, long elapsedRealtimeUs);

    SampleStream getStream();

    void setPlaybackSpeed(float speed) throws ExoPlaybackException;

    void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs);

    void setCurrentStreamFinal();

    void start();

    void stop();

    void maybeThrowStreamError() throws DrmSession.DrmSessionException;

    long getReadingPositionUs();

    void seekTo(long timeUs) throws ExoPlaybackException;

    boolean isCurrentStreamFinal();

    /**
     * A non-null clock makes CompositeMediaClock follow this renderer; it rejects a second clock
     * while one is already enabled.
     */
    MediaClock getMediaClock();

    RendererCapabilities getCapabilities();

    interface RendererListener {
        void onRendererReady();

        void onRendererWakeup(long timeUs);
    }
}
