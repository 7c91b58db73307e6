/*
 * Drives the game end to end by calling the canvas's key, pointer and paint methods directly, then
 * reading its private fields through Host.field and pixels from an off-screen image. Each paint
 * call is one tick that scrolls the board and moves the player, so the helpers loop paints until a
 * state, score or cell changes. Each loop has a cap, so a stuck game fails an assertion instead of
 * hanging. MazeCanvas.state, MazeCanvas.level and Maze.board are static and outlive each call,
 * which is why tests set state directly before sending input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, through MazeCanvas as MazeMidlet builds it in the host. Each test starts at the level
 * select, after Back, with level 1 chosen.
 */
public class GameTest {
	private static MazeCanvas canvas;
	private static Image screen;
	private static Graphics g;
	private static int width;
	private static int height;

	@BeforeClass
	public static void startHost() throws Exception {
		canvas = Host.start(Host.DEVICE);
		width = canvas.getWidth();
		height = canvas.getHeight();
		screen = Image.createImage(width, height);
		g = screen.getGraphics();
	}

	@Before
	public void backToLevelSelect() throws Exception {
		// Back is sent from state 0, from which backResetsToLevelSelect shows it resetting score,
		// lives, level and speed-up.
		MazeCanvas.state = 0;
		canvas.keyPressed(-7);
		Host.hide();
		// Stage.handleKey lowers the chosen level by one per up key and stops at 1, so ten presses
		// bring any level up to 11 back to 1.
		for (int i = 0; i < 10; i++) {
			canvas.keyPressed(-1);
		}
	}

	/** Picks the chosen level and leaves its intro. */
	private static Player play() throws Exception {
		canvas.keyPressed(-5);
		canvas.keyPressed(-5);
		return (Player) Host.field(canvas, "player");
	}

	private static int paintUntil(int state) {
		int paints = 0;
		// The cap turns a state that is never reached into a failed assertion below rather than an
		// endless loop.
		while (paints < 20000 && MazeCanvas.state != state) {
			canvas.paint(g);
			paints++;
		}
		assertEquals(state, MazeCanvas.state);
		return paints;
	}

	private static int get(String name) throws Exception {
		return ((Integer) Host.field(canvas, name)).intValue();
	}

	/** Paints until the score changes. */
	private static void paintUntilChange() throws Exception {
		int score = get("score");
		for (int i = 0; i < 1000 && score == get("score"); i++) {
			canvas.paint(g);
		}
	}

	/** Puts an item two rows above the player and paints until it is taken. */
	private static void take(Player player, int value) {
		int column = player.getColumn();
		// The board moves down a pixel per paint at normal speed, so the player's row number falls
		// by one every row height of paints. The cell two rows up is therefore entered, and its
		// item taken and cleared, after about twice the row height in paints. The cap of 100
		// covers that while rows are under 50 pixels high.
		int row = player.getRow() - 2;
		Maze.board.setCell(column, row, value);
		for (int i = 0; i < 100 && Maze.board.getCells()[row][column] != 0; i++) {
			canvas.paint(g);
		}
		assertEquals(0, Maze.board.getCells()[row][column]);
	}

	@Test
	public void levelSelectPicksAnOpenLevelByKeyOrTapAndDrags() throws Exception {
		canvas.keyPressed(-5);
		assertEquals(-1, MazeCanvas.state);
		assertEquals(1, MazeCanvas.level);
		assertEquals(11, Maze.board.getCells()[290][7]);
		assertEquals(0, Maze.board.getCells()[295][7]); // the player's start, taken by the player

		MazeCanvas.state = -2;
		// The press hits no button but still stores y = 100, so the drag to 60 adds 60 - 100 = -40
		// to the drag offset and every button moves 40 pixels up.
		canvas.pointerPressed(60, 100); // between buttons
		canvas.pointerDragged(60, 60);
		canvas.paint(g);
		assertEquals(0, Host.pixel(screen, 15, 20)); // level 1's button moved up out of there
		canvas.pointerPressed(15, 10);
		assertEquals(-1, MazeCanvas.state);
		canvas.pointerDragged(15, 50);
	}

	@Test
	public void introStartsPlayOnFireOrTap() throws Exception {
		canvas.keyPressed(-5);
		canvas.paint(g);
		assertEquals(0xCC0099, Host.pixel(screen, width / 6 + 1, height / 4 + 1));
		String[] lines = (String[]) Host.field(canvas, "messageLines");
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		assertTrue(lines.length > 1);
		// wrapText lets a word wider than the limit stand alone, so only lines with a space must
		// fit the width less 62 percent of it, for example 240 - 148 = 92 pixels on a 240-pixel
		// screen.
		for (int i = 0; i < lines.length; i++) { // a line wider than the width is one word
			assertTrue(lines[i].indexOf(' ') < 0
					|| font.stringWidth(lines[i]) <= width - ImageUtil.percent(width, 62));
		}
		canvas.keyPressed(-5);
		assertEquals(0, MazeCanvas.state);

		MazeCanvas.state = -1;
		canvas.pointerPressed(width / 2, height / 2);
		assertEquals(0, MazeCanvas.state);
	}

	@Test
	public void playScrollsTheBoardAndMovesThePlayerByKeyOrTap() throws Exception {
		Player player = play();
		int originY = Maze.board.getOriginY();
		canvas.paint(g);
		// With no speed item active, Maze.paint moves the origin exactly one pixel per paint.
		assertEquals(originY + 1, Maze.board.getOriginY());

		int x = player.getX();
		canvas.keyPressed(-4);
		// Player.paint puts the player on its target at the move's last paint, so x ends exactly
		// one column width on, whatever the step leaves over.
		for (int i = 0; i < Maze.board.getStepCount(); i++) {
			canvas.paint(g);
		}
		assertEquals(x + Maze.board.getColumnWidth(), player.getX());
		assertEquals(8, player.getColumn());

		canvas.pointerPressed(width / 2 - 20, height - MazeCanvas.hudHeight - 5); // left arrow
		for (int i = 0; i < Maze.board.getStepCount(); i++) {
			canvas.paint(g);
		}
		assertEquals(x, player.getX());
	}

	@Test
	public void itemsScoreAndChangeThePlay() throws Exception {
		Player player = play();
		paintUntilChange();
		assertEquals(25, get("score")); // the coin 11 in the start column
		assertEquals(0, Maze.board.getCells()[290][7]);
		FloatingText[] texts = (FloatingText[]) Host.field(canvas, "floatingTexts");
		FloatingText text = null;
		for (int i = 0; i < texts.length; i++) {
			// FloatingText.paint draws and then lowers y by one, so a text placed at the player's
			// y reads y - 1 after one paint and y - 2 after two.
			if (texts[i] != null && texts[i].y == player.getY() - 1) {
				text = texts[i];
			}
		}
		canvas.paint(g);
		assertEquals(player.getY() - 2, text.y);
		paintUntilChange(); // coin 12
		paintUntilChange();
		// From 25, coin 12 and the 40 of a value 2 make 85, so coin 12 counts 20.
		assertEquals(85, get("score")); // 2 adds 40

		take(player, 3);
		assertEquals(4, get("lives"));
		take(player, 7);
		assertTrue(MazeCanvas.speedUpActive);
		int originY = Maze.board.getOriginY();
		canvas.paint(g);
		assertEquals(originY + 2, Maze.board.getOriginY());
		for (int i = 0; i < 200; i++) {
			canvas.paint(g);
		}
		assertFalse(MazeCanvas.speedUpActive);

		take(player, 4);
		originY = Maze.board.getOriginY();
		// With speed-down the origin moves only on even paint counts, and two paints in a row hold
		// exactly one of those.
		canvas.paint(g);
		canvas.paint(g);
		assertEquals(originY + 1, Maze.board.getOriginY());

		take(player, 1);
		canvas.paint(g);
		assertEquals(0xFFFF80, Host.pixel(screen, player.getX() + 1, player.getY() + 1));
		take(player, 5); // with the star a hazard is removed and costs nothing
		assertEquals(0, MazeCanvas.state);
		assertEquals(4, get("lives"));
	}

	@Test
	public void hazardCostsALifeAndTheLevelReplays() throws Exception {
		play();
		Maze board = Maze.board;
		canvas.keyPressed(-4); // into the column of the hazard above the start
		paintUntil(3);
		canvas.paint(g);
		assertEquals(0xC08040, Host.pixel(screen, width / 2, height / 2));
		// Lives fall from 3 to 2, and since every new Maze makes itself Maze.board, assertNotSame
		// shows the level was built again.
		paintUntil(0);
		assertEquals(2, get("lives"));
		assertNotSame(board, Maze.board);
	}

	@Test
	public void fourthLossIsGameOverWithTryAgainAndMainMenu() throws Exception {
		Player player = play();
		canvas.keyPressed(-4);
		paintUntil(1); // each replay finds the player under the same hazard
		canvas.paint(g);
		assertEquals(0xC04040, Host.pixel(screen, width / 2, height / 2));
		canvas.keyPressed(-6);
		assertEquals(0, MazeCanvas.state);
		assertEquals(3, get("lives"));

		take(player, 2);
		MazeCanvas.state = 1;
		canvas.pointerPressed(width - 5, height - MazeCanvas.hudHeight); // Main Menu
		assertEquals(-2, MazeCanvas.state);
		assertEquals(0, get("score"));
	}

	@Test
	public void rowThreeCompletesTheLevelAndTheTenthTheGame() throws Exception {
		play();
		paintUntil(3);
		canvas.paint(g);
		assertEquals(0x4040C0, Host.pixel(screen, width / 2, height / 2));
		paintUntil(0);
		assertEquals(2, MazeCanvas.level);

		MazeCanvas.state = -2;
		// Level 2 is open now, so the right key raises the chosen level from 1 to 2 and fire plays
		// it.
		canvas.keyPressed(-4);
		canvas.keyPressed(-5);
		assertEquals(2, MazeCanvas.level); // level 2 is open on the stage

		MazeCanvas.state = -2;
		canvas.keyPressed(-1);
		play();
		// With the level set to 10, this completion is the last, and state 3 leads on to state 4.
		MazeCanvas.level = 10;
		paintUntil(3);
		paintUntil(4);
		assertTrue(get("score") > 0);
		canvas.keyPressed(-7);
		assertEquals(0, get("score"));
	}

	@Test
	public void pauseShowsResumeUntilFireOrTap() throws Exception {
		play();
		canvas.keyPressed(-6);
		assertEquals(3, MazeCanvas.state);
		canvas.paint(g);
		assertEquals(0x4080C0, Host.pixel(screen, width / 2, height / 2));
		canvas.keyPressed(-5);
		paintUntil(0);

		canvas.pointerPressed(5, height - MazeCanvas.hudHeight - 3); // the pause image
		for (int i = 0; i < 300; i++) {
			canvas.paint(g);
		}
		assertEquals(3, MazeCanvas.state);
		canvas.pointerPressed(width / 2, height / 2); // Resume
		paintUntil(0);
	}

	@Test
	public void backResetsToLevelSelect() throws Exception {
		play();
		paintUntilChange();
		MazeCanvas.speedUpActive = true;
		MazeCanvas.level = 2;
		canvas.keyPressed(-7);
		assertEquals(-2, MazeCanvas.state);
		assertEquals(1, MazeCanvas.level);
		assertEquals(0, get("score"));
		assertEquals(3, get("lives"));
		assertFalse(MazeCanvas.speedUpActive);

		Host.hide();
		play();
		canvas.pointerPressed(width - 5, height - MazeCanvas.hudHeight - 3); // the Back image
		assertEquals(-2, MazeCanvas.state);
	}

	@Test
	public void hudKeepsItsStripForTheTextLine() throws Exception {
		play();
		assertTrue(MazeCanvas.hudHeight > 0);
		// Maze sets its origin to its height less 300 row heights, so this holds only when the
		// board gets the screen height minus the strip.
		assertEquals(height - MazeCanvas.hudHeight,
				Maze.board.getOriginY() + 300 * Maze.board.getRowHeight());
		canvas.paint(g);
		boolean text = false;
		// Scans a block 20 pixels wide and as tall as the strip, from the bottom-left corner
		// upwards, for any white pixel.
		for (int i = 0; i < 20 * MazeCanvas.hudHeight; i++) {
			text |= Host.pixel(screen, i % 20, height - 1 - i / 20) == 0xFFFFFF;
		}
		assertTrue(text); // "life3" in the strip
	}

	@Test
	public void levelLinesFillTheirRowsAndShortOrEmptyOnesLeaveZeros() {
		int[][] grid = new LevelLoader().load("/res/level_1.txt", 16, 300);
		assertEquals(300, grid.length);
		assertEquals(0, grid[0][0]); // an empty line
		assertEquals(11, grid[290][7]); // "0,0,0,0,0,0,0,11"
		assertEquals(0, grid[290][8]);
		assertEquals(5, grid[291][8]);
		assertEquals(16, grid[295][7]);
	}

	@Test
	public void lockedLevelsCannotBePicked() {
		Stage stage = new Stage(width, height, 300, 16, 10);
		// Level 2's button is locked, so nothing plays and state stays at the -2 left by the
		// setup.
		stage.handlePointer(70, 15); // level 2's button
		assertEquals(-2, MazeCanvas.state);
		// Right cannot pass the highest open level, so chosen stays 1 and fire plays level 1.
		stage.handleKey(-4);
		stage.handleKey(-5);
		assertEquals(1, MazeCanvas.level);
		stage.setLevel(2);
		stage.handlePointer(70, 15);
		assertEquals(2, MazeCanvas.level);
	}

	@Test
	public void movesStayOnTheGridAndAboveTheStrip() throws Exception {
		Player player = play();
		// handleKey refuses moves that leave the grid, go above the screen top or reach into the
		// strip, so the extra presses at each edge are ignored.
		for (int i = 0; i < 50; i++) {
			if (i == 20) {
				assertTrue(player.getY() >= 0 && player.getY() < Maze.board.getRowHeight());
			}
			canvas.keyPressed(i < 20 ? -1 : i < 40 ? -2 : -3);
			for (int j = 0; j < Maze.board.getStepCount(); j++) {
				canvas.paint(g);
			}
		}
		// Ten left moves exceed the seven columns left of the start column, so the player ends at
		// the board's left edge.
		assertEquals(0, player.getColumn());
		assertEquals(0, player.getX() - Maze.board.getOriginX());
		assertTrue(player.getY() + Maze.board.getRowHeight() <= height - MazeCanvas.hudHeight);
		assertTrue(player.getY() + 2 * Maze.board.getRowHeight() > height - MazeCanvas.hudHeight);
	}
}
