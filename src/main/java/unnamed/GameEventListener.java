package unnamed;

/**
 * Told by the Player each time it enters a new grid cell.
 */
public interface GameEventListener {
	void collectItems();
}
