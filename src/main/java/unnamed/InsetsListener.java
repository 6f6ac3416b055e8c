package unnamed;

import android.view.View;

// Callback for applying window insets to a view
public interface InsetsListener {
    /**
     * Returns the insets that remain after the view has used what it needs.
     */
    ViewInsets applyInsets(View view, ViewInsets insets);
}
