package unnamed;

/**
 * One grid cell and the value it holds.
 */
public class Cell {
	private int row;
	private int column;
	private int value;

	public Cell(int row, int column, int value) {
		this.row = row;
		this.column = column;
		this.value = value;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getValue() {
		return value;
	}
}
