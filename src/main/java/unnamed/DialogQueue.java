package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/** Queue of dialogs to display one after the other. */
public class DialogQueue {

    public static interface DialogQueueListener {
        /** Called when the dialog queue is empty. */
        void onQueueEmpty();

        /** Called when a dialog is finished.
         *  @param successful True if the dialog was dismissed, false if it failed and
         *                    the queue went on with the next dialog. */
        void onDialogFinished(TapTarget dialog, boolean successful);

        /** Called when a dialog failed and the queue does not go on. */
        void onDialogFailed(TapTarget dialog);
    }

    private final Activity activity;
    private final Dialog dialog;
    private final Queue<TapTarget> pendingDialogs;
    private TapTarget current;

    DialogQueueListener listener;
    boolean continueOnError;
    boolean autoDismiss;
    private boolean running;

    /** Creates a DialogQueue which uses an Activity to display dialogs in. */
    public DialogQueue(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        this.activity = activity;
        this.dialog = null;
        this.pendingDialogs = new LinkedList<TapTarget>();
    }

    /** Show the next pending dialog or run the {@link DialogQueueListener#onQueueEmpty()}
     *  callback if all dialogs have been shown and closed. */
    void showNext() {
        try {
            // remove throws on an empty queue, and that exception is what signals the end and
            // triggers onQueueEmpty.
            current = pendingDialogs.remove();
            if (activity != null) {
                TapTargetView.showFor(activity, current, dialogCallback);
            } else {
                TapTargetView.showFor(dialog, current, dialogCallback);
            }
        } catch (NoSuchElementException e) {
            // Call listener when dialog queue is empty.
            if (listener != null) {
                listener.onQueueEmpty();
            }
        }
    }

    private final TapTargetView.Listener dialogCallback = new TapTargetView.Listener() {
        @Override
        public void onOuterCircleClick(TapTargetView dialog) {
            // With autoDismiss, a tap outside the target counts as a cancel, so the queue goes on
            // only if continueOnError is also set.
            if (autoDismiss) {
                onTargetCancel(dialog);
            }
        }

        @Override
        public void onTargetCancel(TapTargetView dialog) {
            super.onTargetCancel(dialog);

            // The settings are read once so the branch and callback use one consistent value.
            final boolean continueQueue = continueOnError;
            final DialogQueueListener l = listener;
            if (continueQueue) {
                // Treat an error as a dismiss to not interrupt the queue:
                if (l != null) {
                    l.onDialogFinished(current, false);
                }
                showNext();
            } else {
                if (l != null) {
                    l.onDialogFailed(current);
                }
            }
        }

        @Override
        public void onTargetClick(TapTargetView dialog) {
            super.onTargetClick(dialog);

            final DialogQueueListener l = listener;
            if (l != null) {
                l.onDialogFinished(current, true);
            }
            // Every dismiss moves on to the next dialog, making the queue strictly one at a time.
            showNext();
        }
    };

    /** Starts showing dialogs in the queue if not already started / running. */
    public void start() {
        // The running flag stays set after the queue empties, so later calls to start do nothing.
        if (!pendingDialogs.isEmpty() && !running) {
            running = true;
            showNext();
        }
    }

    /** Adds all given dialog specs to be shown in the dialog queue.
     *  Uses the order in which they are given in the list. */
    public DialogQueue enqueueAll(List<TapTarget> specs) {
        // Dialogs added after start are shown only if the queue has not emptied yet.
        pendingDialogs.addAll(specs);
        return this;
    }
}
