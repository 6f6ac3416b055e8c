package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.RemoteViews;

/**
 * On Lollipop and later this style hands its settings to the native Notification.MediaStyle. Below
 * that it builds the RemoteViews itself from the templates.
 */
public class MediaNotificationStyle extends androidx.core.app.NotificationCompat.Style
{
    int[] compactActionIndices = null;
    PendingIntent cancelIntent;
    boolean cancelButtonShown;
    MediaSessionCompat.Token sessionToken;

    private RemoteViews createActionView(androidx.core.app.NotificationCompat.Action action)
    {
        // An action whose getActionIntent() is null still shows its icon but gets no click intent.
        boolean tombstone = action.getActionIntent() == null;

        RemoteViews button = new RemoteViews(mBuilder.mContext.getPackageName(),
                androidx.media.R.layout.notification_media_action);

        button.setImageViewResource(androidx.media.R.id.action0, action.getIcon());

        if (!tombstone) {
            button.setOnClickPendingIntent(androidx.media.R.id.action0, action.getActionIntent());
        }

        // The content description is set only on API 15 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            button.setContentDescription(androidx.media.R.id.action0, action.getTitle());
        }

        return button;
    }

    @Override
    public void apply(androidx.core.app.NotificationBuilderWithBuilderAccessor builder)
    {
        // Below Lollipop, a shown cancel button also makes the notification ongoing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder nativeBuilder = builder.getBuilder();

            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();

            configureMediaStyle(mediaStyle);

            nativeBuilder.setStyle(mediaStyle);

        } else if (cancelButtonShown) {
            builder.getBuilder().setOngoing(true);
        }
    }

    @Override
    public RemoteViews makeContentView(androidx.core.app.NotificationBuilderWithBuilderAccessor builder)
    {
        // Returning null on Lollipop and later leaves this view to the native style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        return buildContentView();
    }

    @Override
    public RemoteViews makeBigContentView(androidx.core.app.NotificationBuilderWithBuilderAccessor builder)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        return buildBigContentView();
    }

    /**
     * Apply any necessary additional settings to the native Android API
     * MediaStyle object
     *
     * @param style MediaStyle object to which to apply the settings
     */
    Notification.MediaStyle configureMediaStyle(Notification.MediaStyle style)
    {
        if (compactActionIndices != null) {
            style.setShowActionsInCompactView(compactActionIndices);
        }

        if (sessionToken != null) {
            // The value from p() is cast to the framework token. Any other type would throw a
            // ClassCastException.
            style.setMediaSession((MediaSession.Token) sessionToken.getToken());
        }

        return style;
    }

    /**
     * Build a RemoteViews object showing expanded UI with up to five
     * actions for the notification
     */
    RemoteViews buildContentView()
    {
        // At most five entries of a.b are shown. With six, only the first five appear.
        int numActions = Math.min(mBuilder.mActions.size(), 5);

        RemoteViews view = applyStandardTemplate(
                false,
                chooseBigLayout(numActions),
                false);

        // The action container is emptied so that it holds only the buttons added below.
        view.removeAllViews(androidx.media.R.id.media_actions);

        if (numActions > 0) {
            for (int i = 0; i < numActions; i++) {

                RemoteViews action = createActionView(mBuilder.mActions.get(i));

                view.addView(androidx.media.R.id.media_actions, action);
            }
        }

        if (cancelButtonShown) {
            view.setViewVisibility(androidx.media.R.id.cancel_action, View.VISIBLE);
            // The cancel button alpha comes from an integer resource, not a fixed value.
            view.setInt(
                    androidx.media.R.id.cancel_action,
                    "setAlpha",
                    mBuilder.mContext.getResources().getInteger(
                            androidx.media.R.integer.cancel_button_image_alpha));

            view.setOnClickPendingIntent(androidx.media.R.id.cancel_action, cancelIntent);

        } else {
            view.setViewVisibility(androidx.media.R.id.cancel_action, View.GONE);
        }

        return view;
    }

    /**
     * Build a RemoteViews object showing only the compact actions in
     * the normal UI for the notification
     */
    RemoteViews buildBigContentView()
    {
        // This view shows only the entries chosen by compactActionIndices.
        RemoteViews view = applyStandardTemplate(
                false,
                chooseNormalLayout(),
                true);

        int numActions = mBuilder.mActions.size();
        // At most three indices are used, and any extra are ignored. With no indices set, no
        // action buttons are added.
        int numActionsInCompact = compactActionIndices == null ? 0 :
                Math.min(compactActionIndices.length, 3);

        view.removeAllViews(androidx.media.R.id.media_actions);

        if (numActionsInCompact > 0) {
            for (int i = 0; i < numActionsInCompact; i++) {
                // Throws once the slot counter reaches the number of entries in a.b. For example,
                // two entries with three indices throws at slot 2.
                if (i < numActions) {
                    RemoteViews action = createActionView(mBuilder.mActions.get(
                            compactActionIndices[i]));

                    view.addView(androidx.media.R.id.media_actions, action);
                } else {
                    throw new IllegalArgumentException(String.format(
                            "setShowActionsInCompactView: action %d out of bounds "
                                    + "(max %d)", i, numActions - 1));
                }
            }
        }

        if (cancelButtonShown) {
            // end_padder and the cancel button are swapped, so exactly one of them fills the
            // trailing space.
            view.setViewVisibility(androidx.media.R.id.end_padder, View.GONE);
            view.setViewVisibility(androidx.media.R.id.cancel_action, View.VISIBLE);
            view.setOnClickPendingIntent(androidx.media.R.id.cancel_action, cancelIntent);

            view.setInt(
                    androidx.media.R.id.cancel_action,
                    "setAlpha",
                    mBuilder.mContext.getResources().getInteger(
                            androidx.media.R.integer.cancel_button_image_alpha));

        } else {
            view.setViewVisibility(androidx.media.R.id.end_padder, View.VISIBLE);
            view.setViewVisibility(androidx.media.R.id.cancel_action, View.GONE);
        }

        return view;
    }

    /**
     * Select the correct layout for the expanded view of the notification
     */
    int chooseBigLayout(int numActions)
    {
        // Up to three actions use the narrow template, and four or five use the wide one.
        return (numActions <= 3)
                ? androidx.media.R.layout.notification_template_big_media_narrow
                : androidx.media.R.layout.notification_template_big_media;
    }

    /**
     * Select the correct layout for the normal view of the notification
     */
    int chooseNormalLayout()
    {
        return androidx.media.R.layout.notification_template_media;
    }

    /**
     * Assign an intent to be executed when the cancel button is clicked
     *
     * @param intent Intent to assign
     * @return MediaNotificationStyle object (useful for method chaining)
     */
    public MediaNotificationStyle setCancelIntent(PendingIntent intent)
    {
        cancelIntent = intent;

        return this;
    }

    /**
     * Assign the session token to link to the notification
     *
     * @param token Token to assign
     * @return MediaNotificationStyle object (useful for method chaining)
     */
    public MediaNotificationStyle setSessionToken(MediaSessionCompat.Token token)
    {
        sessionToken = token;

        return this;
    }

    /**
     * Assign indices of media actions explicitly to show
     * in collapsed UI mode
     *
     * @param actionIndices Indices of the actions
     * @return MediaNotificationStyle object (useful for method chaining)
     */
    public MediaNotificationStyle setCompactActionIndices(int... actionIndices)
    {
        compactActionIndices = actionIndices;

        return this;
    }

    /**
     * Set to show or hide a cancellation button for the notification
     * (only takes effect below Lollipop)
     *
     * @param bool Whether to show the button or not
     * @return MediaNotificationStyle object (useful for method chaining)
     */
    public MediaNotificationStyle setCancelButtonShown(boolean bool)
    {
        // On Lollipop and later the flag stays false, so this call has no effect there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cancelButtonShown = bool;
        }

        return this;
    }
}
