package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level select: a button per level, three to a row. Levels up to the highest one reached are
 * open, the chosen one is marked, and a drag moves the buttons up or down.
 */
public class Stage {
	private static final int BUTTONS_PER_ROW = 3;

	private int width;
	private int height;
	private int rowCount;
	private int columnCount;
	private int levelCount;
	private int openLevel = 1;
	private int chosen = 1;
	private int buttonSize;
	private int gap;
	private int dragOffset;
	private int lastY;

	public Stage(int width, int height, int rowCount, int columnCount, int levelCount) {
		this.width = width;
		this.height = height;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.levelCount = levelCount;
		buttonSize = width / 4;
		gap = buttonSize / 4;
	}

	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		for (int level = 1; level <= levelCount; level++) {
			int x = buttonX(level);
			int y = buttonY(level);
			g.setColor(level <= openLevel ? 0x009933 : 0x555555);
			g.fillRect(x, y, buttonSize, buttonSize);
			g.setColor(0xFFFFFF);
			if (level == chosen) {
				g.drawRect(x - 2, y - 2, buttonSize + 3, buttonSize + 3);
			}
			g.drawString(String.valueOf(level), x + buttonSize / 2,
					y + (buttonSize - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private int buttonX(int level) {
		return (width - BUTTONS_PER_ROW * (buttonSize + gap) + gap) / 2
				+ (level - 1) % BUTTONS_PER_ROW * (buttonSize + gap);
	}

	private int buttonY(int level) {
		return gap + dragOffset + (level - 1) / BUTTONS_PER_ROW * (buttonSize + gap);
	}

	public void handleKey(int keyCode) {
		if ((keyCode == -1 || keyCode == -3) && chosen > 1) {
			chosen--;
		} else if ((keyCode == -2 || keyCode == -4) && chosen < openLevel && chosen < levelCount) {
			chosen++;
		} else if (keyCode == -5) {
			play(chosen);
		}
	}

	/**
	 * A tap on an open level's button plays it. The y is kept for a drag that follows.
	 */
	public void handlePointer(int x, int y) {
		lastY = y;
		for (int level = 1; level <= openLevel && level <= levelCount; level++) {
			if (x >= buttonX(level) && x < buttonX(level) + buttonSize && y >= buttonY(level)
					&& y < buttonY(level) + buttonSize) {
				chosen = level;
				play(level);
				return;
			}
		}
	}

	public void handleDrag(int y) {
		dragOffset += y - lastY;
		lastY = y;
	}

	/**
	 * Opens the levels up to the given one.
	 */
	public void setLevel(int level) {
		if (level > openLevel) {
			openLevel = level;
		}
	}

	private void play(int level) {
		MazeCanvas.instance.placePlayer(new LevelLoader().load("/res/level_" + level + ".txt",
				columnCount, rowCount));
		MazeCanvas.level = level;
		MazeCanvas.state = -1;
	}
}
