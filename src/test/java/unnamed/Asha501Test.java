/*
 * Runs the game on the emulator's Nokia 501 profile, where a BACK-type command does the job of the
 * painted Back image: the image's corner above the strip stays black, and the command, sent during
 * play, returns to state -2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class Asha501Test {

	@Test
	public void backCommandStandsForTheBackImage() throws Exception {
		MazeCanvas canvas = Host.start("org/microemu/device/default/nokia501.xml");
		Host.hide();
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		assertEquals(0, Host.pixel(screen, canvas.getWidth() - 2,
				canvas.getHeight() - MazeCanvas.hudHeight - 2));

		// The first fire plays level 1 and the second leaves its intro.
		canvas.keyPressed(-5);
		canvas.keyPressed(-5);
		assertEquals(0, MazeCanvas.state);
		Command back = (Command) Host.field(canvas, "backCommand");
		assertEquals(Command.BACK, back.getCommandType());
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(back, canvas);
		assertEquals(-2, MazeCanvas.state);
	}
}
