package unnamed;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * Builds the padded views that the app's input and message dialogs show, and sets them on the
 * dialog builder.
 */
public class DialogInputHelper {

    private static LinearLayout createContainer(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        container.setPadding(padding, padding / 2, padding, 0);
        return container;
    }

    /**
     * An edit text for the dialog: mode 1 takes numbers only, any other mode text. The initial
     * text is selected so typing replaces it.
     */
    public static EditText createEditTextView(Context context, AlertDialog.Builder builder, int mode, String initialText, String hint) {
        LinearLayout container = createContainer(context);
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(mode == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        if (hint != null) {
            editText.setHint(hint);
        }
        if (initialText != null) {
            editText.setText(initialText);
            editText.setSelectAllOnFocus(true);
        }
        container.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(container);
        return editText;
    }

    /**
     * A message dialog of three paragraphs under a title; the title goes into the view when
     * titleInView is true, otherwise onto the dialog. Returns the text views for styling.
     */
    public static ArrayList<TextView> createNewsDialogViews(Context context, AlertDialog.Builder builder, int titleRes, int messageOneRes, int messageTwoRes, int messageThreeRes, boolean titleInView) {
        LinearLayout container = createContainer(context);
        ArrayList<TextView> textViews = new ArrayList<>();
        if (titleInView) {
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            container.addView(title);
            textViews.add(title);
        } else {
            builder.setTitle(titleRes);
        }
        for (int messageRes : new int[]{messageOneRes, messageTwoRes, messageThreeRes}) {
            TextView message = new TextView(context);
            message.setText(messageRes);
            message.setPadding(0, container.getPaddingTop(), 0, 0);
            container.addView(message);
            textViews.add(message);
        }
        builder.setView(container);
        return textViews;
    }
}
