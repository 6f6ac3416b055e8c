/*
 * A track output that takes extracted data and throws it away, keeping no samples, formats or
 * metadata. Stream input is read into one reused 4096-byte scratch buffer that each call
 * overwrites, and in-memory data is just skipped.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class DiscardingTrackOutput implements TrackOutput {

    private final byte[] scratchData;

    public DiscardingTrackOutput() {
        scratchData = new byte[4096];
    }

    @Override
    public void sampleData(ParsableByteArray data, int size) {
        // The interface default forwards to the three-argument overload below, which skips the
        // bytes.
        TrackOutput.super.sampleData(data, size);
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
            throws RawResourceDataSource.RawResourceDataSourceException,
            AssetDataSource.AssetDataSourceException, UdpDataSource.UdpDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource.HttpDataSourceException, EOFException, InterruptedIOException, IOException {
        // Reads at most one buffer's worth per call: asked for 10000 bytes, it reads up to 4096
        // and returns that count, so callers must call again for the rest.
        length = Math.min(scratchData.length, length);
        int bytesRead = input.read(scratchData, /* offset= */ 0, length);
        // At end of input it returns -1 only when the caller allows it; otherwise an EOFException
        // reports a truncated stream.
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
        data.skipBytes(size);
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput)
            throws RawResourceDataSource.RawResourceDataSourceException,
            AssetDataSource.AssetDataSourceException, UdpDataSource.UdpDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource.HttpDataSourceException, EOFException, InterruptedIOException, IOException {
        // The interface default passes this on to the four-argument overload above with the main
        // sample part.
        return TrackOutput.super.sampleData(input, length, allowEndOfInput);
    }
}
