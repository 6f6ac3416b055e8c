/*
 * Callbacks for actions on Track items in a list, plus hasNext and hasPrevious queries; every
 * method returns a boolean result.
 */
package unnamed;

public interface PlaybackListener {

  boolean onItemDropped(Track item, int position, long time);

  boolean onItemPlayed(Track item);

  boolean onItemSelected(Track item, final int position);

  boolean onItemToggled(Track item, boolean enabled);

  boolean onItemChecked(Track item, boolean checked);

  boolean onItemLongPressed(Track item);

  boolean onItemDeleted(Track item);

  boolean onItemRemoved(Track item);

  boolean hasNext();

  boolean hasPrevious();
}
