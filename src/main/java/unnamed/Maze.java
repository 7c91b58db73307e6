package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The board: the level grid drawn as square cells. It starts with its bottom row at the bottom of
 * its height and moves down on every paint, so the level passes the player from top to bottom.
 */
public class Maze {
	public static Maze board;

	// A colour per cell value: 1 star, 2 +40, 3 life, 4 speed down, 5, 6, 8, 9 and 10 hazards,
	// 7 speed up, 11 to 15 coins.
	private static final int[] COLORS = { 0, 0xFFFF00, 0x00FFFF, 0xFF66CC, 0x3333FF, 0xFF0000,
			0xFF0000, 0x00FF00, 0xFF0000, 0xFF0000, 0xFF0000, 0xFFCC00, 0xFFCC00, 0xFFCC00,
			0xFFCC00, 0xFFCC00 };

	private int[][] cells;
	private int height;
	private int columnWidth;
	private int rowHeight;
	private int originX;
	private int originY;
	private int stepCount = 4;
	private int paintCount;

	public Maze(int width, int height, int[][] grid) {
		cells = grid;
		this.height = height;
		columnWidth = width / grid[0].length;
		rowHeight = columnWidth;
		originX = (width - grid[0].length * columnWidth) / 2;
		originY = height - grid.length * rowHeight;
		board = this;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Paints a one-cell move of the player takes.
	 */
	public int getStepCount() {
		return stepCount;
	}

	public int[][] getCells() {
		return cells;
	}

	public void setCell(int column, int row, int value) {
		cells[row][column] = value;
	}

	public void paint(Graphics g) {
		paintCount++;
		if (MazeCanvas.speedUpActive) {
			originY += 2;
		} else if (!MazeCanvas.speedDownActive || paintCount % 2 == 0) {
			originY++;
		}
		int first = Math.max(0, -originY / rowHeight);
		int last = Math.min(cells.length, (height - originY) / rowHeight + 1);
		for (int row = first; row < last; row++) {
			for (int column = 0; column < cells[row].length; column++) {
				int value = cells[row][column];
				if (value != 0) {
					g.setColor(COLORS[value]);
					g.fillRect(originX + column * columnWidth, originY + row * rowHeight,
							columnWidth, rowHeight);
				}
			}
		}
	}
}
