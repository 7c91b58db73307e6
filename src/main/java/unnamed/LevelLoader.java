package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: one text line per grid row, top row first, cell values separated by commas.
 * An empty or short line leaves the rest of its row 0.
 */
public class LevelLoader {

	public int[][] load(String path, int columns, int rows) {
		int[][] grid = new int[rows][columns];
		InputStream in = getClass().getResourceAsStream(path);
		int row = 0;
		int column = 0;
		int value = 0;
		try {
			int c;
			while ((c = in.read()) != -1 && row < rows) {
				if (c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
				} else if (c == ',' || c == '\n') {
					if (column < columns) {
						grid[row][column] = value;
					}
					column++;
					value = 0;
					if (c == '\n') {
						row++;
						column = 0;
					}
				}
			}
			if (row < rows && column < columns) {
				grid[row][column] = value;
			}
			in.close();
		} catch (IOException e) {
		}
		return grid;
	}
}
