package unnamed;

/**
 * Callbacks for item events on playback items, plus checks for whether a next or previous item
 * exists.
 */
public interface PlaybackListener {

  boolean onItemDropped(PlaybackItem item, int position, long time);

  boolean onItemPlayed(PlaybackItem item);

  boolean onItemSelected(PlaybackItem item, final int position);

  boolean onItemToggled(PlaybackItem item, boolean enabled);

  boolean onItemChecked(PlaybackItem item, boolean checked);

  boolean onItemLongPressed(PlaybackItem item);

  boolean onItemDeleted(PlaybackItem item);

  boolean onItemRemoved(PlaybackItem item);

  boolean hasNext();

  boolean hasPrevious();
}
