/*
 * Runs the screen for a scrolling maze game as a state machine driven by the static field state,
 * with paint, keyPressed and pointerPressed each branching on it. Pointer taps on drawn buttons
 * become the same negative key codes that keys send, so keyPressed holds most transition logic. In
 * play, paint moves the background, ends timed effects and flags a finished level. collectItems
 * clears touched cells and sets score, lives and flags, and state 2 then hands these flags to
 * onMenuAction, which picks the next state. placePlayer rebuilds the shared Maze.board and the
 * player for each level load or restart.
 */
package unnamed;

import com.sensiblemobiles.template.InputMode;
import com.sensiblemobiles.template.MazeMidlet;
import smapps.Hud;
import smapps.TouchListener;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MazeCanvas extends Canvas implements CommandListener,
		GameEventListener, TouchListener {
	// Player instance
	private Player player;

	// Screen dimensions
	private int width;
	private int height;

	// Timer for game updates
	private Timer timer;
	private GameTimerTask timerTask;

	// Maze and game grid
	private Maze maze;
	/**
	 * placePlayer scans rowCount by columnCount cells, so every grid given to it must have at
	 * least 300 rows of 16 columns.
	 */
	private int rowCount = 300;
	private int columnCount = 16;
	/**
	 * The grid value that marks the start cell; placePlayer puts the player on the first such cell
	 * it meets and clears it to 0 on the board.
	 */
	private int playerTile = 16;

	// HUD
	private Hud hud;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	// Midlet reference
	private MazeMidlet midlet;

	// Game states
	public static int level = 1;
	/**
	 * Static, so lives and score carry over between levels and are reset only by the try-again and
	 * main-menu paths in keyPressed and by game over in onMenuAction.
	 */
	private static int lives = 3;
	private static int score = 0;

	/**
	 * Set once in the constructor from the HUD and used to shrink the maze area and to place the
	 * touch buttons above the HUD.
	 */
	public static int hudHeight;
	/**
	 * Pending outcomes set during play and consumed by onMenuAction once state 2 is reached.
	 */
	private boolean lostLife = false;
	private boolean levelComplete = false;

	/**
	 * Static, so the value outlives any one canvas; every paint, key and pointer handler branches
	 * on it.
	 */
	public static int state = -2; // -2: Level select, -1: Intro, 0: Game, 1: Game Over,
									// 2: Full screen HUD, 3: Message, 4: Game Complete

    public static boolean unpaused = true;

	// Input field
	private int upHeld;
	/**
	 * Set to 1 after a first down press and cleared by any other key, so a second press in a row
	 * calls hud.navigate with its second argument true.
	 */
	private int downHeld;

	private Image backImage;
	private Image tryAgainImage;
	private Image pauseImage;
	private Image mainMenuImage;
	private Image resumeImage;
	private Image gameOverImage;
	private Image gameCompleteImage;
	private Image lifeDownImage;
	private Image levelCompleteImage;
	private Image leftImage;
	private Image rightImage;
	private Image upImage;
	private Image downImage;
	private Image backgroundImage;
	private Image starPlayerImage;
	private Image playerGlaxImage;

	/**
	 * Top of the first intro line, worked out once in the constructor from the wrapped line count.
	 */
	private int messageY = 0;
	private String[] messageLines;

	private String message = "Agent is romming in street and searching something to eat.";

	private LevelLoader levelLoader;
	private int[][] levelGrid;
	private Stage stage; // Level selection stage

	/**
	 * Each effect timer counts only in state 0 paints, so a pause or message screen stops it from
	 * running down.
	 */
	private int speedUpTimer;
	private int messageTimer;
	private int scrollY;
	private int speedDownTimer;
	private int starTimer;
	/**
	 * backgroundY and scrollY are the tops of two copies of the background that both move down one
	 * pixel per paint.
	 */
	private int backgroundY;

	/**
	 * Holds the most recently built canvas.
	 */
	public static MazeCanvas instance;
	public static boolean speedUpActive;
	public static boolean speedDownActive;
	private static boolean starActive;

	private int maxFloatingTexts = 10;
	/**
	 * Fixed pool of slots; a null slot is free.
	 */
	private FloatingText[] floatingTexts = new FloatingText[maxFloatingTexts];

	/**
	 * Stays 0 until placePlayer finds the start cell and sets it.
	 */
	private int spriteWidth;
	private int spriteHeight;

	private Command backCommand;

	/**
	 * Loads and scales the images, builds the level stage and loader, loads level 1, makes the
	 * HUD, places the player and lays out the intro text.
	 */
	public MazeCanvas(MazeMidlet midlet) {
		this.midlet = midlet;

		setFullScreenMode(true);

		instance = this;

		timer = new Timer();
		timerTask = new GameTimerTask(this);
		// The task starts at once and repeats every 10 ms for as long as the canvas lives.
		timer.schedule(timerTask, 0l, 10l); // Runs every 10ms

		width = this.getWidth();
		height = this.getHeight();

		try {
			backImage = Image.createImage("/game/Back.png");
			// Button images are sized as percentages of the screen, so hit tests in pointerPressed
			// read their sizes back from the images, not from constants.
			backImage = ImageUtil.resize(backImage, ImageUtil.percent(width, 25), ImageUtil.percent(height, 7));

			tryAgainImage = Image.createImage("/game/Tryagain.png");
			tryAgainImage = ImageUtil.resize(tryAgainImage, ImageUtil.percent(width, 25), ImageUtil.percent(height, 10));

			pauseImage = Image.createImage("/game/Pause.png");
			pauseImage = ImageUtil.resize(pauseImage, ImageUtil.percent(width, 25), ImageUtil.percent(height, 7));

			mainMenuImage = Image.createImage("/game/Mainmenu.png");
			mainMenuImage = ImageUtil.resize(mainMenuImage, ImageUtil.percent(width, 25), ImageUtil.percent(height, 10));

			resumeImage = Image.createImage("/game/Resume.png");
			resumeImage = ImageUtil.resize(resumeImage, ImageUtil.percent(width, 25), ImageUtil.percent(height, 7));

			gameOverImage = Image.createImage("/game/Gameover.png");
			gameOverImage = ImageUtil.resize(gameOverImage, ImageUtil.percent(width, 83), ImageUtil.percent(height, 18));

			gameCompleteImage = Image.createImage("/game/Gamecomp.png");
			gameCompleteImage = ImageUtil.resize(gameCompleteImage, ImageUtil.percent(width, 83), ImageUtil.percent(height, 18));

			lifeDownImage = Image.createImage("/game/OpplifeDown.png");
			lifeDownImage = ImageUtil.resize(lifeDownImage, ImageUtil.percent(width, 83), ImageUtil.percent(height, 18));

			levelCompleteImage = Image.createImage("/game/levelcomp.png");
			levelCompleteImage = ImageUtil.resize(levelCompleteImage, ImageUtil.percent(width, 83), ImageUtil.percent(height, 18));

			leftImage = Image.createImage("/keypad/left.png");
			leftImage = ImageUtil.resize(leftImage, ImageUtil.percent(width, 12), ImageUtil.percent(height, 9));

			rightImage = Image.createImage("/keypad/right.png");
			rightImage = ImageUtil.resize(rightImage, ImageUtil.percent(width, 12), ImageUtil.percent(height, 9));

			upImage = Image.createImage("/keypad/up.png");
			upImage = ImageUtil.resize(upImage, ImageUtil.percent(width, 12), ImageUtil.percent(height, 9));

			downImage = Image.createImage("/keypad/down.png");
			downImage = ImageUtil.resize(downImage, ImageUtil.percent(width, 12), ImageUtil.percent(height, 9));

			backgroundImage = Image.createImage("/splash/background.png");
			backgroundImage = ImageUtil.resize(backgroundImage, width, height);

			starPlayerImage = Image.createImage("/game/starPlayer.png");
			playerGlaxImage = Image.createImage("/game/player-glax.png");

			starPlayerImage = ImageUtil.resize(starPlayerImage, spriteWidth, spriteHeight);

		} catch (Exception e) {

		}

		// The stage and loader are made before placePlayer, which needs the level grid loaded
		// here.
		stage = new Stage(width, height, rowCount, columnCount, 10);
		levelLoader = new LevelLoader();
		levelGrid = levelLoader.load("/res/level_1.txt", columnCount, rowCount);

		hud = Hud.create(midlet, width, height, this, this, MazeMidlet.isRFWP);

		// Must come before placePlayer, because the maze is built with height minus hudHeight.
		hudHeight = hud.getHeight();

		placePlayer(levelGrid);

		// Lines are wrapped to the screen width less ImageUtil.percent(width, 62), which keeps
		// them inside the magenta box drawn in state -1.
		messageLines = ImageUtil.wrapText(message, font, width - ImageUtil.percent(width, 62));

		// Only this device gets a BACK command; other devices get a drawn back button instead.
		if (MazeMidlet.isNokiaAsha501()) {
			backCommand = new Command("BACK", Command.BACK, 1);
			addCommand(backCommand);
			setCommandListener(this);
		}

		// Center text vertically
		if (messageLines.length == 1) {
			messageY = height / 2;
		} else {
			// Centres the block on the screen: with 3 lines of font height 14 on a 320-pixel
			// screen, messageY is 160 - 21 = 139.
			messageY = height / 2 - (messageLines.length * font.getHeight()) / 2;
		}
		// The second background copy starts one image height above the screen so it slides in as
		// the first one moves down.
		scrollY = -backgroundImage.getHeight(); // Start off-screen above
	}

	// Player Starting point
	public final void placePlayer(int[][] grid) {
		// Builds a fresh Maze for the grid, then walks the cells row by row while keeping the
		// pixel position of the current cell.
		this.levelGrid = grid;
		// The maze gets the screen less the HUD height, so hudHeight must already be set.
		this.maze = new Maze(width, height - hudHeight, grid);

		// Start from top-left of the maze (X and Y based on cell size)
		int startX = Maze.board.getOriginX(); // Player starting X in pixels
		int startY = Maze.board.getOriginY(); // Player starting Y in pixels
		int thickness = Maze.board.getRowHeight(); // Vertical spacing (row thickness)
		int length = Maze.board.getColumnWidth(); // Horizontal spacing (column length)

		// Traverse the grid to find and place player
		for (int row = 0; row < rowCount; row++) {
			// The grid is read as grid[row][col] while board.setCell takes (col, row).
			for (int col = 0; col < columnCount; col++) {
				if (grid[row][col] == playerTile) {
					// Place player at the correct pixel location
					player = new Player(startX, startY, row, col, this, width,
							height);
					// clear the start cell in the grid
					Maze.board.setCell(col, row, 0);

					// Multiplication runs before the shift, so the sprite sheet is four spans wide
					// and two spans tall: a span of 1 with 20-pixel cells gives 80 by 40, which
					// matches the 4 by 2 frame layout set below.
					spriteWidth = player.getColumnSpan() * Maze.board.getColumnWidth() << 2;
					spriteHeight = player.getRowSpan() * Maze.board.getRowHeight() << 1;

					playerGlaxImage = ImageUtil.resize(playerGlaxImage, spriteWidth, spriteHeight);
					starPlayerImage = ImageUtil.resize(starPlayerImage, spriteWidth, spriteHeight);

				    // Default image
					player.setSprite(playerGlaxImage, 2, 0);
					player.setFrameColumns(4);
					player.setFrameRows(2);
					player.setActive(true);
					player.setCells(Maze.board.getCells());
					// Integer division: a 20-pixel column with 4 steps moves the player 5 pixels a
					// step, and any remainder is lost.
					player.setStep(Maze.board.getColumnWidth() / Maze.board.getStepCount());
					player.setColumnCount(columnCount);
					player.setRowCount(rowCount);
					player.setStep(Maze.board.getColumnWidth() / Maze.board.getStepCount());
					player.setStepCount(Maze.board.getStepCount());

					// Only the first start cell is used; with none, player keeps its earlier
					// value.
					return;
				}
				startX += length; // Move to next column
			}
			startY += thickness; // Move to next row
			// X goes back to the maze origin after each row while Y has moved down one row height.
			startX = Maze.board.getOriginX(); // Reset X at the start of each row
		}
	}

	/**
	 * Draws the screen for the current state and also advances per-frame counters and some state
	 * changes, so how often it is called sets game speed.
	 */
	protected final void paint(Graphics g) {

		g.setFont(font);
		// The level-select screen uses separate if blocks, so state -2 is checked apart from the
		// else-if chain below.
		if (MazeCanvas.state == -2) {
			if (stage != null) {
				stage.paint(g);
			}
		    // Draw HUD
			hud.paint(g, 0, 0);
			hud.setFullScreen(false);
			if (!MazeMidlet.isNokiaAsha501())
			    g.drawImage(backImage, width, height - hud.getHeight(),
					Graphics.RIGHT | Graphics.BOTTOM);
		}

		// Intro screen: three nested outlines 2 pixels apart around a filled box holding the
		// wrapped message.
		if (MazeCanvas.state == -1) {
			g.drawImage(backgroundImage, width / 2, height / 2, Graphics.HCENTER
					| Graphics.VCENTER);

			hud.paint(g, 0, 0);
			hud.setFullScreen(false);

			g.setColor(0xFFFFFF);// white

			g.drawRect(width / 6 - 6, height / 4 - 6, width / 2 + width / 6 + 12,
					height / 2 + 12);
			g.setColor(0x0099FF); // light blue
			g.drawRect(width / 6 - 4, height / 4 - 4, width / 2 + width / 6 + 8,
					height / 2 + 8);
			g.drawRect(width / 6 - 2, height / 4 - 2, width / 2 + width / 6 + 4,
					height / 2 + 4);
			g.setColor(0xCC0099); // magenta
			g.fillRect(width / 6, height / 4, width / 2 + width / 6, height / 2);

			g.setColor(0xFFFFFF); // white text
			int lineY = messageY;
			for (int i = 0; i < messageLines.length; i++) {
				g.drawString(messageLines[i], width / 2, lineY,
						Graphics.TOP | Graphics.HCENTER);
				lineY += font.getHeight() + 2;
			}

			g.setColor(0x0000FF);// blue
			g.drawString("TaP To Continue", width / 2, height / 2 + height / 3,
					Graphics.TOP | Graphics.HCENTER);

		} else if (MazeCanvas.state == 0) {
			// After one image height of paints the upper copy sits at 0 and the lower at the
			// screen height; both are reset to their start positions, giving an endless loop
			// without a visible jump.
			if (scrollY == 0) {
				scrollY = -backgroundImage.getHeight();
				backgroundY = 0;
			}
			g.drawImage(backgroundImage, 0, backgroundY, 0);
			g.drawImage(backgroundImage, 0, scrollY, 0);
			backgroundY++;
			scrollY++;

			Maze.board.paint(g);
			g.setColor(0xffffff);
			g.drawString("life" + lives, 0, hud.getTextY(), Graphics.LEFT
					| Graphics.TOP);
			g.drawString("Score" + score, width / 2, hud.getTextY(),
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("level" + level, width, hud.getTextY(), Graphics.TOP
					| Graphics.RIGHT);

			if (player != null) {
				player.paint(g);
			}
			// Losing the last life drops lives below 0; state 2 then lets onMenuAction send the
			// game to the game-over screen.
			if (lives < 0) {
				MazeCanvas.state = 2;
			}

			// Reaching row 3 counts as finishing the level; the message screen shows next, then
			// state 2 loads the next level.
			if (player.getRow() == 3) {
				levelComplete = true;
				MazeCanvas.state = 3;
			}

			drawFloatingTexts(g);

			// Each effect lasts 200 state 0 paints from pickup and clears its flag and counter
			// itself.
			if (speedUpActive) {
				speedUpTimer++;
				if (speedUpTimer >= 200) {
					speedUpActive = false;
					speedUpTimer = 0;
				}
			}
			if (speedDownActive) {
			    speedDownTimer++;
				if (speedDownTimer >= 200) {
					speedDownActive = false;
					speedDownTimer = 0;
				}
			}
			if (starActive) {
				// Every effect ends after 200 paints, so how long it lasts follows the repaint rate,
				// not a clock.
				starTimer++;
				player.setSprite(starPlayerImage, 2, 0);
				if (starTimer >= 200) {
					starActive = false;
					player.setSprite(playerGlaxImage, 2, 0); 
					starTimer = 0;
				}
			}

			// The HUD is painted after the maze and player so it sits on top of them.
			hud.paint(g, 0, 0);

			// Arrows are drawn only once a touch has been seen; the up arrow sits one down-arrow
			// height above the down arrow, and left and right flank the up arrow.
			if (InputMode.touchEnabled) {
				g.drawImage(upImage, (width / 2),
						height - hudHeight - downImage.getHeight(), Graphics.HCENTER
								| Graphics.VCENTER);
				g.drawImage(downImage, (width / 2), height - hudHeight,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(leftImage, (width / 2) - (upImage.getWidth() / 2),
						height - hudHeight - downImage.getHeight(), Graphics.RIGHT
								| Graphics.TOP);
				g.drawImage(rightImage, (width / 2) + (upImage.getWidth() / 2),
						height - hudHeight - downImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}
			g.setColor(0xffffff);
			g.drawImage(pauseImage, 0, height - hud.getHeight(),
					Graphics.LEFT | Graphics.BOTTOM);
			if (!MazeMidlet.isNokiaAsha501())
			    g.drawImage(backImage, width, height - hud.getHeight(),
					Graphics.RIGHT | Graphics.BOTTOM);
			hud.setFullScreen(false);
		} else if (state == 1) {
			g.drawImage(backgroundImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
			hud.paint(g, 0, 0);
			hud.setFullScreen(false);
			g.drawImage(gameOverImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);

			if (InputMode.touchEnabled)
				g.drawImage(tryAgainImage, 0, height - hudHeight, Graphics.VCENTER
						| Graphics.LEFT);
			else {
				g.setColor(0xffffff);
				g.setFont(font);
				g.drawString("Try Again", 0, height, Graphics.BOTTOM
						| Graphics.LEFT);
			}

			if (!InputMode.touchEnabled)
			    g.drawString("Main Menu", width, height, Graphics.BOTTOM
					| Graphics.RIGHT);
			else
				g.drawImage(mainMenuImage, width, height - hudHeight,
						Graphics.VCENTER | Graphics.RIGHT);

		} else if (state == 2) {
			// When the full-screen HUD reports nothing to show, the skip action is applied at once
			// so the game does not wait on a hidden screen.
			boolean showing = hud.paintFullScreen(g);
			hud.setFullScreen(true);
			if (!showing) {
			    onMenuAction(Hud.skipAction);
			}
		} else if (state == 3) {
			// A message stays for 200 paints, then state 2 hands control to the HUD and
			// onMenuAction. The pause screen stops the count and waits for -5.
			if (messageTimer < 200) {
				if (levelComplete) {
					g.drawImage(levelCompleteImage, width / 2, height / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				}
				if (lostLife) {
					g.drawImage(lifeDownImage, width / 2, height / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				}
				if (!unpaused) {
					g.drawImage(resumeImage, width / 2, height / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				}
			} else {
			    // After 200 paints the message gives way to state 2; a paused message never gets
			    // here because the counter stops.
			    state = 2;
				messageTimer = 0;
			}
			if (unpaused)
				messageTimer++;
		} else if (MazeCanvas.state == 4) {
			g.drawImage(backgroundImage, width / 2, height / 2, Graphics.VCENTER
					| Graphics.HCENTER);
			hud.paint(g, 0, 0);
			hud.setFullScreen(false);
			g.drawImage(gameCompleteImage, width / 2, height / 2,
					Graphics.VCENTER | Graphics.HCENTER);

			if (!InputMode.touchEnabled)
			    g.drawString("Main Menu", width, height, Graphics.BOTTOM
					| Graphics.RIGHT);
			else
				g.drawImage(mainMenuImage, width, height - hudHeight,
						Graphics.VCENTER | Graphics.RIGHT);
		}
	}

    /**
     * Paints every live floating text and frees its slot once its y is above the top quarter of
     * the screen.
     */
    private void drawFloatingTexts(Graphics g) {
        for (int i = 0; i < maxFloatingTexts; i++) {
            if (floatingTexts[i] != null) {
                floatingTexts[i].paint(g);
                if (floatingTexts[i].y < height / 4) {
                    floatingTexts[i] = null;
                }
            }
        }
    }

    /**
     * Puts the text in the first free slot; when all 10 are taken the text is dropped.
     */
    private void addFloatingText(int x, int y, String text, int color) {
        for (int i = 0; i < maxFloatingTexts; i++) {
            if (floatingTexts[i] == null) {
                floatingTexts[i] = new FloatingText(x, y, text, color);
                return;
            }
        }
    }
	/**
	 * Handles keys per state, then always passes the key to the HUD, and in state -2 also to the
	 * stage.
	 */
	public final void keyPressed(int keyCode) {

		if (MazeCanvas.state == -2) {
			if (keyCode == -1) {
				// A first up press calls navigate(false, false); a second up press in a row calls
				// navigate(true, false).
				if (upHeld == 1) {
					hud.navigate(true, false);
				} else {
					upHeld = 1;
					hud.navigate(false, false);
				}
			} else {
				upHeld = 0;
			}
			if (keyCode == -2) {
				if (downHeld == 1) {
					hud.navigate(false, true);
				} else {
					downHeld = 1;
					hud.navigate(false, false);
				}
			} else {
				downHeld = 0;
			}

		}

		if (MazeCanvas.state == -1) {
			// On the intro, only -5 starts play; pointerPressed sends -5 for a tap.
			if (keyCode == -5) {
				MazeCanvas.state = 0;
			}
		} else if (MazeCanvas.state == 0) {
			// In play the player gets every key first; the HUD navigation code below runs too.
			player.handleKey(keyCode);
			if (keyCode == -1) {
				if (upHeld == 1) {
					hud.navigate(true, false);
				} else {
					upHeld = 1;
					hud.navigate(false, false);
				}
			} else {
				upHeld = 0;
			}
			if (keyCode == -2) {
				if (downHeld == 1) {
					hud.navigate(false, true);
				} else {
					downHeld = 1;
					hud.navigate(false, false);
				}
			} else {
				downHeld = 0;
			}
			// Pause game
			if (keyCode == -6) {

				// Pause takes effect only while unpaused is true. onMenuAction sets it back once
				// the game resumes.
				if (unpaused) {
					unpaused = false;
					MazeCanvas.state = 3;
					repaint();
				}
			} else if (keyCode == -7) {
				// Leaving to the main menu resets level, lives, score and effects but does not
				// reload the grid.
				midlet.callMainCanvas();
				MazeCanvas.level = 1;
				lives = 3;
				score = 0;
				MazeCanvas.speedDownActive = false;
				MazeCanvas.speedUpActive = false;
				MazeCanvas.starActive = false;
				MazeCanvas.state = -2;
			}

		} else if (MazeCanvas.state == 1) {
			// Try again keeps the current level and rebuilds it from the stored grid with full
			// lives and zero score.
			if (keyCode == -6) {
				lives = 3;
				MazeCanvas.state = 0;
				score = 0;
				MazeCanvas.speedDownActive = false;
				MazeCanvas.speedUpActive = false;
				MazeCanvas.starActive = false;
				placePlayer(levelGrid);
			} else if (keyCode == -7) {
				midlet.callMainCanvas();
				MazeCanvas.level = 1;
				lives = 3;
				score = 0;
				MazeCanvas.speedDownActive = false;
				MazeCanvas.speedUpActive = false;
				MazeCanvas.starActive = false;
				MazeCanvas.state = -2;
			}
		} else if (MazeCanvas.state == 4) {
			if (keyCode == -7) {
				midlet.callMainCanvas();
				MazeCanvas.level = 1;
				lives = 3;
				score = 0;
				MazeCanvas.speedDownActive = false;
				MazeCanvas.speedUpActive = false;
				MazeCanvas.starActive = false;
				MazeCanvas.state = -2;
			}
		} else if (MazeCanvas.state == 3) {
			// Only a pause message takes a key; life-lost and level-complete messages run out on
			// their own.
			if (!unpaused) {
				if (keyCode == -5) {
					MazeCanvas.state = 2;
					repaint();
				}
			}
		}
		// Runs after the state code, so it sees any state that key just set.
		hud.handleKey(keyCode);

		if (MazeCanvas.state == -2) {
			stage.handleKey(keyCode);
			if (keyCode == -7) {
				midlet.callMainCanvas();
			}
		}

	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * Any tap turns on touch mode, which makes paint draw the arrows and image buttons from then
	 * on.
	 */
	public final void pointerPressed(int x, int y) { 
	    InputMode.touchEnabled = true;
		if (state == -1) {
			// Any tap inside the screen counts as the continue key.
			if (x > 0 && y > 0) {
				keyPressed(-5);
			}
		} else if (state == 0) {
			// The pause button sits at the bottom left, just above the HUD; a tap there acts like
			// the -6 key.
			if (y >= (height - hud.getHeight() - pauseImage.getHeight())
					&& y < (height - hud.getHeight())
					&& x < pauseImage.getWidth()) {
				keyPressed(-6);
			}
			if (!MazeMidlet.isNokiaAsha501()) {
			if (y >= (height - hud.getHeight() - backImage.getHeight())
					&& y < (height - hud.getHeight())
					&& x > width - backImage.getWidth()) {
				keyPressed(-7);
				}
			}
			// The arrow tests form one else-if chain with down first, so a tap moves the player in
			// one direction only.
			if (x > (width / 2) - (downImage.getWidth() / 2)
					&& x < (width / 2) + (downImage.getWidth() / 2)
					&& y > height - (downImage.getHeight() / 2) - hudHeight) {
				player.handleKey(-2);
			} else if (x > (width / 2) - (upImage.getWidth() / 2)
					&& x < (width / 2) + (upImage.getWidth() / 2)
					&& y > height - downImage.getHeight() - hudHeight - (upImage.getHeight() / 2)
					&& y < height - hudHeight - downImage.getHeight() / 2) {
				player.handleKey(-1);
			} else if (x > (width / 2) - upImage.getWidth() - leftImage.getWidth()
					&& x < (width / 2) - (upImage.getWidth() / 2)
					&& y > height - hudHeight - downImage.getHeight() && y < height - hudHeight + downImage.getHeight()) {
				player.handleKey(-3);
			} else if (x > (width / 2) + (upImage.getWidth() / 2)
					&& x < (width / 2) + (upImage.getWidth() / 2) + rightImage.getWidth()
					&& y > height - hudHeight - downImage.getHeight() && y < height - hudHeight + downImage.getHeight()) {
				player.handleKey(-4);
			}
		} else if (state == 1) {
			// Image buttons are drawn centred on height - hudHeight, so each hit box spans half
			// the image height above and below that line.
			if ((y > (height - hudHeight - tryAgainImage.getHeight() / 2))
					&& y < (height - hudHeight + tryAgainImage.getHeight() / 2)
					&& x < tryAgainImage.getWidth()) {
				keyPressed(-6);
			}
			if ((y > (height - hudHeight - mainMenuImage.getHeight() / 2))
					&& y < (height - hudHeight + mainMenuImage.getHeight() / 2)
					&& x > width - mainMenuImage.getWidth()) {
				keyPressed(-7);
			}
		} else if (state == 4) {
			if ((y > (height - hudHeight - mainMenuImage.getHeight() / 2))
					&& y < (height - hudHeight + mainMenuImage.getHeight() / 2)
					&& x > width - mainMenuImage.getWidth()) {
				keyPressed(-7);
			}
		} else if (state == 3) {
			if (x > (width / 2) - (resumeImage.getWidth() / 2)
					&& x < (width / 2) + (resumeImage.getWidth() / 2)
					&& y > (height / 2) - (resumeImage.getHeight() / 2)
					&& y < (height / 2) + (resumeImage.getHeight() / 2)) {
				keyPressed(-5);
			}
		} else if (state == -2) {
			// The back button is checked before the stage gets the tap.
			if (y >= (height - hud.getHeight() - backImage.getHeight())
					&& y < (height - hud.getHeight())
					&& x > width - backImage.getWidth()) {
				keyPressed(-7);
			}
			stage.handlePointer(x, y);
		}
		if (state == -1) {
			if (x > width && y > height) {
				keyPressed(-5);
			}
		}
		// Every tap reaches the HUD last, in any state.
		hud.handlePointer(x, y);

	}

	/**
	 * Only the vertical position is passed on, whatever the state.
	 */
	public final void pointerDragged(int x, int y) {
		stage.handleDrag(y);
	}

	/**
	 * Resolves the outcome flags once state 2 is left with the skip action; the checks run in a
	 * fixed order and later ones override the state set by earlier ones.
	 */
	public final void onMenuAction(int n) {
		if (n == Hud.skipAction) {
			if (MazeCanvas.state == 2) {

				// The stage is told the new level before its grid is loaded.
				if (levelComplete) {
					if (levelComplete) {
						levelComplete = false;
						level++;
						stage.setLevel(MazeCanvas.level);
						// Load next level based on current level
						if (level == 2) {
							// Levels 2 to 10 each load their own file and re-place the player.
							levelGrid = levelLoader.load("/res/level_2.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 3) {
							levelGrid = levelLoader.load("/res/level_3.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 4) {
							levelGrid = levelLoader.load("/res/level_4.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 5) {
							levelGrid = levelLoader.load("/res/level_5.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 6) {
							levelGrid = levelLoader.load("/res/level_6.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 7) {
							levelGrid = levelLoader.load("/res/level_7.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 8) {
							levelGrid = levelLoader.load("/res/level_8.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 9) {
							levelGrid = levelLoader.load("/res/level_9.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else if (level == 10) {
							levelGrid = levelLoader.load("/res/level_10.txt",
									columnCount, rowCount);
							placePlayer(levelGrid);
						} else {
							MazeCanvas.state = 1;
						}
					}
					// A finished level always leaves this block in play unless a later check
					// changes it.
					MazeCanvas.state = 0;
				}
				// The life is taken here, not where the hit happened, and the level restarts from
				// its grid with every effect cleared.
				if (lostLife) {
					lives--;
					lostLife = false;
					MazeCanvas.state = 0;
					speedDownActive = false;
					speedUpActive = false;
					starActive = false;
					placePlayer(levelGrid);
				}
				// Leaving state 2 after a pause resumes play.
				if (!unpaused) {
					unpaused = true;
					MazeCanvas.state = 0;
				}
				// Runs after the decrement above, so losing the last life leads to game over with
				// lives reset.
				if (lives < 0) {
					lives = 3;
					MazeCanvas.state = 1;
				}
				// Checked last: finishing level 10 takes level to 11, and this sets state 4
				// whatever was set above.
				if (MazeCanvas.level > 10) {
					MazeCanvas.state = 4;
				}
			}
		}
	}

	/**
	 * Asks the player to check the cell one row above it and acts on every cell the player reports
	 * as touched.
	 */
	public final void collectItems() {
		int row = player.getRow();
		// The pre-decrement makes the checked row one less than the player's row.
		player.checkCell(player.getColumn(), --row);
		Vector touchedCells = player.getTouchedCells();
		if (touchedCells != null) {
			for (int i = 0; i < touchedCells.size(); i++) {
				Cell cell = (Cell) touchedCells.elementAt(i);
				System.out.println("row " + cell.getRow());
				System.out.println("col " + cell.getColumn());
				System.out.println("value " + cell.getValue());

				// Values 1 to 4 and 7 are pickups: 1 star, 2 forty points, 3 an extra life, 4 slow
				// down, 7 speed up; each is cleared from the board and shows a floating text.
				if ((cell.getValue() > 0 && cell.getValue() <= 4) || cell.getValue() == 7) {
					System.out.println("got power");
					// turn off the image from the grid

					Maze.board.setCell(cell.getColumn(), cell.getRow(), 0);

					if (cell.getValue() == 1) {
						starActive = true;
						 addFloatingText(player.getX(), player.getY(), "star",0xffffff);
					} else if (cell.getValue() == 2) {
						// score
						score += 40;
						 addFloatingText(player.getX(), player.getY(), "+40",0xffffff);
					} else if (cell.getValue() == 3) {
						// life
						lives++;
						addFloatingText(player.getX(), player.getY(), "life",0xffffff);
					} else if (cell.getValue() == 4) {
						speedDownActive = true; 
						addFloatingText(player.getX(), player.getY(), "speed down",0xffffff);
					}
					else if (cell.getValue() == 7) {
						speedUpActive = true;
						addFloatingText(player.getX(), player.getY(), "speed up",0xffffff);
					}

				} else {
					// Values 5 to 10 other than 7 cost a life unless the star is active; a hit
					// leaves the cell on the board, while under the star the cell is cleared
					// below.
					if ((cell.getValue() >= 5 && cell.getValue() <= 10) && cell.getValue() != 7) {
						if (!starActive) {
							lostLife = true;
							MazeCanvas.state = 3;
							continue;
						}
					}else if (cell.getValue() >= 11 && cell.getValue() <= 15) {
						System.out.println("coins");

						// coins
						if (cell.getValue() == 11) {

							// Coin values pay 25 - 5 × (value - 11): 11 pays 25 and 15 pays 5.
							score += 25;
							addFloatingText(player.getX(), player.getY(), "+25",0xffffff);
						}

						else if (cell.getValue() == 12) {

							score += 20;
							addFloatingText(player.getX(), player.getY(), "+20",0xffffff);
						}

						else if (cell.getValue() == 13) {

							score += 15;
							addFloatingText(player.getX(), player.getY(), "+15",0xffffff);
						}

						else if (cell.getValue() == 14) {

							score += 10;
							addFloatingText(player.getX(), player.getY(), "+10",0xffffff);
						}
						else if (cell.getValue() == 15) {
							score += 5;
						 addFloatingText(player.getX(), player.getY(), "+5",0xffffff);	
						}

					} else {
						// Any other value, such as empty cells, is skipped and left unchanged.
						continue;
					}
					// Reached for coins and for harmful cells hit under the star, which removes
					// them from the board.
					Maze.board.setCell(cell.getColumn(), cell.getRow(), 0); 
				}
			}
		}
	}

	/**
	 * The BACK command is only added on one device type and is passed on as the -7 key in every
	 * state from -2 to 4.
	 */
	public final void commandAction(Command command, Displayable d) {
		if (command == backCommand) {
			if (state == -2 ||state == 0 ||state == 1 ||state == 2 ||state == 4) {   
				keyPressed(-7);
			} 
			if (state == -1 || state == 3) {
				keyPressed(-7);
			} 
		}
	}

}
