/*
 * Reads the licence text from a raw resource into a text view each time the fragment's view is
 * created, decoding the whole file at once as UTF-8.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.vibeplayerfree.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the licence text that the app ships (res/raw/licenses.txt).
 */
public class LicenseFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        TextView text = view.findViewById(R.id.textview_license);
        text.setText(readLicenses());
        return view;
    }

    /**
     * Reads in 4096-byte chunks until read reports the end of the stream. An IOException yields an
     * empty string, so the view shows no text, and the stream is closed either way.
     */
    private String readLicenses() {
        try (InputStream in = getResources().openRawResource(R.raw.licenses)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            // Decoding only after all bytes are gathered keeps intact a multi-byte UTF-8 character
            // that straddles two chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
