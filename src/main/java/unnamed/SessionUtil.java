package unnamed;

import com.google.android.exoplayer2.drm.DrmSession;

public final class SessionUtil {

    /**
     * Acquires the new session (if it exists) and then releases the old session (if it exists).
     * Nothing happens if both are the same.
     *
     * @param oldSession The old session to be released.
     * @param newSession The new session to be acquired.
     */
    public static void replaceSession(DrmSession oldSession, DrmSession newSession) {
        // Acquiring the new session before releasing the old keeps the new session referenced
        // while the old count drops.
        if (oldSession == newSession) {
            return;
        }
        if (newSession != null) {
            newSession.acquire(null);
        }
        if (oldSession != null) {
            oldSession.release(null);
        }
    }
}
