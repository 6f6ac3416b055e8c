package unnamed;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

// Callback for applying window insets to a view
public interface InsetsListener {
    /**
     * Returns the insets that remain after the view has used what it needs.
     */
    WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets);
}
