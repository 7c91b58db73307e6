/*
 * Stand-in for the smapps ad/HUD library, which cannot be had here. It reserves a strip at the
 * bottom of the screen for the text line, shows no ad and has nothing to show full screen, so a
 * full-screen turn ends at once with skipAction.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Hud {
	public static int skipAction = 0;

	private int screenHeight;
	private int height;

	public static Hud create(MIDlet midlet, int width, int height, Canvas canvas,
			TouchListener listener, boolean rfwp) {
		Hud hud = new Hud();
		hud.screenHeight = height;
		hud.height = height / 10;
		return hud;
	}

	public int getHeight() {
		return height;
	}

	public int getTextY() {
		return screenHeight - height + 2;
	}

	public void paint(Graphics g, int x, int y) {
	}

	public void setFullScreen(boolean fullScreen) {
	}

	public boolean paintFullScreen(Graphics g) {
		return false;
	}

	public void navigate(boolean up, boolean down) {
	}

	public void handleKey(int keyCode) {
	}

	public void handlePointer(int x, int y) {
	}
}
