package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player: an animated sprite at a pixel position on screen. Its grid cell follows from that
 * position and the board's origin, so its row falls as the board moves down.
 */
public class Player {
	private int x;
	private int y;
	private GameEventListener listener;
	private int screenHeight;
	private int columnSpan = 1;
	private int rowSpan = 1;

	private Image sprite;
	private int frameDelay;
	private int frame;
	private int frameTicks;
	private int frameColumns = 1;
	private int frameRows = 1;

	private boolean active;
	private int[][] cells;
	private int step;
	private int stepCount;
	private int columnCount;
	private int rowCount;

	// The move under way: its direction, the paints it has left and where it ends.
	private int moveX;
	private int moveY;
	private int movesLeft;
	private int targetX;
	private int targetY;

	private int lastRow;
	private int lastColumn;
	private Vector touchedCells;

	public Player(int x, int y, int row, int column, GameEventListener listener,
			int screenWidth, int screenHeight) {
		this.x = x;
		this.y = y;
		this.lastRow = row;
		this.lastColumn = column;
		this.listener = listener;
		this.screenHeight = screenHeight;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * The row under the middle of the player's top cell.
	 */
	public int getRow() {
		int rowHeight = Maze.board.getRowHeight();
		return (y + rowHeight / 2 - Maze.board.getOriginY()) / rowHeight;
	}

	public int getColumn() {
		int columnWidth = Maze.board.getColumnWidth();
		return (x + columnWidth / 2 - Maze.board.getOriginX()) / columnWidth;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setSprite(Image sprite, int frameDelay, int frame) {
		this.sprite = sprite;
		this.frameDelay = frameDelay;
		this.frame = frame;
	}

	public void setFrameColumns(int frameColumns) {
		this.frameColumns = frameColumns;
	}

	public void setFrameRows(int frameRows) {
		this.frameRows = frameRows;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCells(int[][] cells) {
		this.cells = cells;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Starts a one-cell move for -1 up, -2 down, -3 left or -4 right, unless a move is under way
	 * or the cell is off the grid or off the screen above the HUD strip.
	 */
	public void handleKey(int keyCode) {
		if (!active || movesLeft > 0) {
			return;
		}
		int dx = keyCode == -3 ? -1 : keyCode == -4 ? 1 : 0;
		int dy = keyCode == -1 ? -1 : keyCode == -2 ? 1 : 0;
		int column = getColumn() + dx;
		int row = getRow() + dy;
		int rowHeight = Maze.board.getRowHeight();
		targetX = x + dx * Maze.board.getColumnWidth();
		targetY = y + dy * rowHeight;
		if (dx == 0 && dy == 0 || column < 0 || column + columnSpan > columnCount || row < 0
				|| row + rowSpan > rowCount || targetY < 0
				|| targetY + rowSpan * rowHeight > screenHeight - MazeCanvas.hudHeight) {
			return;
		}
		moveX = dx;
		moveY = dy;
		movesLeft = stepCount;
	}

	public void paint(Graphics g) {
		if (!active) {
			return;
		}
		if (movesLeft > 0) {
			movesLeft--;
			x += moveX * step;
			y += moveY * step;
			// The last paint of a move lands on the cell, whatever the step leaves over.
			if (movesLeft == 0) {
				x = targetX;
				y = targetY;
			}
		}
		int row = getRow();
		int column = getColumn();
		if (row != lastRow || column != lastColumn) {
			lastRow = row;
			lastColumn = column;
			listener.collectItems();
		}
		if (++frameTicks >= frameDelay) {
			frameTicks = 0;
			frame = (frame + 1) % (frameColumns * frameRows);
		}
		int frameWidth = sprite.getWidth() / frameColumns;
		int frameHeight = sprite.getHeight() / frameRows;
		g.drawRegion(sprite, frame % frameColumns * frameWidth, frame / frameColumns * frameHeight,
				frameWidth, frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Records the non-empty cells that the player's span covers from the given cell; cells off the
	 * grid are skipped.
	 */
	public void checkCell(int column, int row) {
		touchedCells = new Vector();
		for (int r = row; r < row + rowSpan; r++) {
			for (int c = column; c < column + columnSpan; c++) {
				if (r >= 0 && r < rowCount && c >= 0 && c < columnCount && cells[r][c] != 0) {
					touchedCells.addElement(new Cell(r, c, cells[r][c]));
				}
			}
		}
	}

	public Vector getTouchedCells() {
		return touchedCells;
	}
}
