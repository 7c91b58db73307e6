/*
 * Launches the game on the default device and checks its first screen: the level select state, the
 * first board ending at the strip, and the open, locked and Back colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheLevelSelect() throws Exception {
		MazeCanvas canvas = Host.start(Host.DEVICE);
		assertTrue(canvas.isShown());
		assertEquals(-2, MazeCanvas.state);
		assertEquals(canvas.getHeight() - MazeCanvas.hudHeight, // the first level is laid above the HUD
				Maze.board.getOriginY() + 300 * Maze.board.getRowHeight());
		// Hidden first, so that no timer repaint draws between the test's paint and its reads.
		Host.hide();
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		assertEquals(0x009933, Host.pixel(screen, 15, 15)); // level 1's button, open
		assertEquals(0x555555, Host.pixel(screen, 70, 15)); // level 2's, locked
		assertEquals(0x804000, Host.pixel(screen, canvas.getWidth() - 2,
				canvas.getHeight() - MazeCanvas.hudHeight - 2)); // Back
	}
}
