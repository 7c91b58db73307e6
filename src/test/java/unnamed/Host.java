/*
 * start and hide put the canvas on and off screen and wait on isShown. field reads private
 * MazeCanvas fields by reflection, and pixel reads one colour, so tests can check state and
 * drawing.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MazeMidlet in MicroEmulator's headless host in this JVM. A test then hides the canvas,
 * which stops the timer's repaints, and paints it itself on an off-screen image.
 */
class Host {
	static final String DEVICE = "org/microemu/device/default/device.xml";

	static MazeCanvas start(final String device) throws InterruptedException {
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] { "--device", device, "--rms", "memory",
						"--appclassloader", "system", "com.sensiblemobiles.template.MazeMidlet" });
			}
		};
		// As a daemon, the host thread lets the JVM exit when the tests end, even while the
		// emulator still runs.
		host.setDaemon(true);
		host.start();
		// Polls every 10 ms for up to 1000 tries, about ten seconds, until the canvas exists and
		// is shown.
		for (int i = 0; i < 1000 && (MazeCanvas.instance == null || !MazeCanvas.instance.isShown()); i++) {
			Thread.sleep(10);
		}
		return MazeCanvas.instance;
	}

	static void hide() throws InterruptedException {
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form(""));
		for (int i = 0; i < 1000 && MazeCanvas.instance.isShown(); i++) {
			Thread.sleep(10);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		// The field is always looked up on MazeCanvas, whatever owner is passed.
		Field field = MazeCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
