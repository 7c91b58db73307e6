/*
 * Stand-in for the listener of the smapps ad/HUD library, which cannot be had here.
 */
package smapps;

public interface TouchListener {
	void onMenuAction(int action);
}
