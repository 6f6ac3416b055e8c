package unnamed;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.EOFException;
import java.io.InterruptedIOException;

/**
 * Accepts samples and metadata but keeps none of them. Input is consumed only so the caller can
 * advance.
 */
public final class DiscardingTrackOutput implements TrackOutput {

    private final byte[] scratchData;

    public DiscardingTrackOutput() {
        // One shared buffer is reused by every call and overwritten each time.
        scratchData = new byte[4096];
    }

    @Override
    public void sampleData(ParsableByteArray data, int size) {
        TrackOutputDefaults.sampleData(this, data, size);
    }

    @Override
    public int sampleData(com.google.android.exoplayer2.upstream.j input, int length, boolean allowEndOfInput, int sampleDataPart)
            throws RawResourceDataSource.RawResourceDataSourceException,
            com.google.android.exoplayer2.upstream.f.a, com.google.android.exoplayer2.upstream.f0.a,
            com.google.android.exoplayer2.upstream.i.a, com.google.android.exoplayer2.upstream.x.a,
            com.google.android.exoplayer2.upstream.z.c, EOFException, InterruptedIOException {
        // A request is capped at 4096 bytes, so a 10,000-byte request consumes at most 4096.
        // Callers must loop on the returned count.
        length = Math.min(scratchData.length, length);
        int bytesRead = input.c(scratchData, /* offset= */ 0, length);
        // -1 means end of input: it is returned when allowed, otherwise an EOFException is thrown.
        if (bytesRead == -1) {
            if (allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        return bytesRead;
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, TrackOutput.CryptoData cryptoData) {
        // Do nothing.
    }

    @Override
    public void format(Format format) {
        // Do nothing.
    }

    @Override
    public void sampleData(ParsableByteArray data, int size, int flags) {
        // Skipping advances the array's position as if the bytes had been written.
        data.skipBytes(size);
    }

    @Override
    public int sampleData(com.google.android.exoplayer2.upstream.j input, int length, boolean allowEndOfInput)
            throws RawResourceDataSource.RawResourceDataSourceException,
            com.google.android.exoplayer2.upstream.f.a, com.google.android.exoplayer2.upstream.f0.a,
            com.google.android.exoplayer2.upstream.i.a, com.google.android.exoplayer2.upstream.x.a,
            com.google.android.exoplayer2.upstream.z.c, EOFException, InterruptedIOException {
        return TrackOutputDefaults.sampleData(this, input, length, allowEndOfInput);
    }
}
