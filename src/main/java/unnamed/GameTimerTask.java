package unnamed;

import java.util.TimerTask;

/**
 * Repaints the canvas on every tick. The game counts paints, so each tick moves it on.
 */
public class GameTimerTask extends TimerTask {
	private MazeCanvas canvas;

	public GameTimerTask(MazeCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		canvas.repaint();
	}
}
