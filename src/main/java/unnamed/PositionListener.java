package unnamed;

// Listener that receives a position.
public interface PositionListener {
    /**
     * Receives the position that has changed.
     */
    void onPositionChanged(int position);
}
