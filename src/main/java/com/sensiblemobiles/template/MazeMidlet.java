package com.sensiblemobiles.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MazeCanvas;

/**
 * The start: builds the one MazeCanvas and shows it. The level select on that canvas is the main
 * screen.
 */
public class MazeMidlet extends MIDlet {
	public static boolean isRFWP;

	private MazeCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MazeCanvas(this);
		}
		callMainCanvas();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void callMainCanvas() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public static boolean isNokiaAsha501() {
		String platform = System.getProperty("microedition.platform");
		return platform != null && platform.startsWith("Nokia501");
	}
}
