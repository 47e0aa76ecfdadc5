/**
 * Board keeps the 81 cells of a 9x9 grid in one packed short array, indexed row*9+col, holding
 * each cell's entered value, solution digit, marked flag and fixed flag. The factories decode an
 * 81-byte puzzle encoding, and optionally a saved state encoding, into those bits. setValue
 * changes entries and keeps filledCount in step. isSolved uses the count as a gate before checking
 * rows, columns and boxes for duplicates. encodeState and encodePuzzle write the same byte
 * encodings back out, and the puzzle one is cached.
 */
public final class Board {
	/**
	 * Number of cells holding a nonzero value, given cells included; isSolved needs this to reach
	 * 81 before it runs any duplicate check.
	 */
	private byte filledCount = 0;
	
	// per cell: bits 0-3 entered value, bits 4-7 solution, bit 8 marked, bit 9 fixed
	private short[] cells;

	/**
	 * A fresh array is all zeros, so every cell starts with value 0, solution 0 and both flags
	 * cleared.
	 */
	private final void reset() {
		this.cells = new short[81];
		this.filledCount = 0;
	}

	public final byte getValue(final int row, final int col) {
		return (byte)((this.cells[row * 9 + col] & 0xF) >> 0);
	}

	private final void writeValue(final int row, final int col, final int value) {
		// The value must fit in 4 bits (0-15), because it is ORed in without masking and anything
		// larger would spill into the solution bits.
		this.cells[row * 9 + col] = (short)(this.cells[row * 9 + col] & 0xFFFFFFF0 | value << 0);
	}

	public final byte getSolution(final int row, final int col) {
		return (byte)((this.cells[row * 9 + col] & 0xF0) >> 4);
	}

	public final void setSolution(final int row, final int col, final int value) {
		// The solution must fit in 4 bits, for the same reason as in writeValue.
		this.cells[row * 9 + col] = (short)(this.cells[row * 9 + col] & 0xFFFFFF0F | value << 4);
	}

	public final boolean isMarked(final int row, final int col) {
		return (this.cells[row * 9 + col] & 0x100) != 0;
	}

	private final void setMarked(final int row, final int col, final boolean marked) {
		if (marked) {
			this.cells[row * 9 + col] |= 0x100;
		}
		else {
			this.cells[row * 9 + col] &= 0xFFFFFEFF;
		}
	}

	public final boolean isFixed(final int row, final int col) {
		return (this.cells[row * 9 + col] & 0x200) != 0;
	}

	private final void setFixed(final int row, final int col, final boolean fixed) {
		if (fixed) {
			this.cells[row * 9 + col] |= 0x200;
		}
		else {
			this.cells[row * 9 + col] &= 0xFFFFFDFF;
		}
	}

	private Board(final byte[] puzzle) {
		this.puzzleCache = puzzle;
		this.reset();
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				this.setMarked(i, j, false);
				// Each puzzle byte is '0' (48) plus the digit, plus 10 for a given cell: 63 gives
				// 15, so a fixed 5, while 53 gives 5, a blank cell whose solution is 5.
				int digit = puzzle[i * 9 + j] - 48;
				if (digit > 10) {
					digit -= 10;
					this.setFixed(i, j, true);
					this.writeValue(i, j, digit);
					this.setSolution(i, j, digit);
					++this.filledCount;
				}
				else {
					this.setSolution(i, j, digit);
					this.writeValue(i, j, 0);
					this.setFixed(i, j, false);
				}
			}
		}
	}

	private Board(final byte[] puzzle, final byte[] state) {
		this.puzzleCache = puzzle;
		this.reset();
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				// State bytes are 48 plus the entered value, plus 20 when marked: 73 gives 25, so
				// a marked 5, and 52 gives an unmarked 4.
				int value = state[i * 9 + j] - 48;
				if (value >= 20) {
					this.setMarked(i, j, true);
					value -= 20;
					this.writeValue(i, j, value);
				}
				else {
					this.setMarked(i, j, false);
					this.writeValue(i, j, value);
				}
				if (value > 0) {
					++this.filledCount;
				}
				// The fixed flag and the solution always come from the puzzle bytes, never from
				// the state.
				final int digit = puzzle[i * 9 + j] - 48;
				if (digit > 10) {
					this.setFixed(i, j, true);
					this.setSolution(i, j, digit - 10);
				}
				else {
					this.setFixed(i, j, false);
					this.setSolution(i, j, digit);
				}
			}
		}
	}

	private Board() {
		// With no cached encoding, encodePuzzle rebuilds it from the cells the first time it is
		// asked.
		this.puzzleCache = null;
		this.reset();
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 9; ++j) {
				this.writeValue(i, j, 0);
				this.setSolution(i, j, 0);
				this.setFixed(i, j, false);
				this.setMarked(i, j, false);
			}
		}
	}

	public static final Board fromPuzzle(final byte[] puzzle) {
		// A wrong length yields null rather than an exception; the byte contents are not checked.
		if (puzzle.length != 81) {
			return null;
		}
		return new Board(puzzle);
	}

	public static final Board fromSaved(final byte[] puzzle, final byte[] state) {
		if (puzzle.length != 81 || state.length != 81) {
			return null;
		}
		return new Board(puzzle, state);
	}

	public final void setValue(final byte row, final byte col, final byte value) {
		final byte previous = this.getValue(row, col);
		// Entering the same nonzero value a cell already holds sets its mark, and any other entry
		// clears it: a cell holding 4 becomes marked by setValue 4 and unmarked by setValue 7.
		this.setMarked(row, col, value > 0 && this.getValue(row, col) == value);
		this.writeValue(row, col, value);
		if (!this.isFixed(row, col)) {
			// Only moves between empty and filled change the count, so replacing 3 with 7 leaves
			// it unchanged; fixed cells were already counted at construction.
			if (value > 0 && previous == 0) {
				++this.filledCount;
			}
			else if (value == 0 && previous > 0) {
				--this.filledCount;
			}
		}
	}

	public final boolean isSolved() {
		// The duplicate checks below treat two empty cells as equal, so they only give a
		// meaningful answer once every cell is filled.
		if (this.filledCount < 81) {
			return false;
		}
		for (byte i = 0; i < 9; ++i) {
			if (!this.isColumnValid(i)) {
				return false;
			}
			if (!this.isRowValid(i)) {
				return false;
			}
			// i/3 and i%3 map 0..8 onto the nine 3x3 boxes; for example, i=5 gives box row 1, box
			// column 2.
			if (!this.isBoxValid((byte)(i / 3), (byte)(i % 3))) {
				return false;
			}
		}
		return true;
	}

	public final boolean isColumnValid(final byte col) {
		// Compares every pair of cells in the column once (36 pairs): each row up to 7 against all
		// later rows.
		for (byte row = 0; row < 8; ++row) {
			final byte value = this.getValue(row, col);
			for (byte other = (byte)(row + 1); other < 9; ++other) {
				if (value == this.getValue(other, col)) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean isRowValid(final byte row) {
		for (byte col = 0; col < 8; ++col) {
			final byte value = this.getValue(row, col);
			for (byte other = (byte)(col + 1); other < 9; ++other) {
				if (value == this.getValue(row, other)) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean isBoxValid(final byte boxRow, final byte boxCol) {
		for (byte cell = 0; cell < 8; ++cell) {
			// Within a box, cell/3 is the row offset and cell%3 the column offset; box (1,2), cell
			// 4 is row 4, column 7.
			final byte value = this.getValue(boxRow * 3 + cell / 3, boxCol * 3 + cell % 3);
			for (byte other = (byte)(cell + 1); other < 9; ++other) {
				if (value == this.getValue(boxRow * 3 + other / 3, boxCol * 3 + other % 3)) {
					return false;
				}
			}
		}
		return true;
	}

	public final byte[] encodeState() {
		final byte[] state = new byte[81];
		for (byte row = 0; row < 9; ++row) {
			for (byte col = 0; col < 9; ++col) {
				state[row * 9 + col] = (byte)(48 + this.getValue(row, col));
				if (this.isMarked(row, col)) {
					// This matches the state decoding in the two-argument constructor, so the
					// bytes can be passed back to fromSaved.
					state[row * 9 + col] += 20;
				}
			}
		}
		return state;
	}

	// puzzle encoding, kept from construction or built on first request
	private byte[] puzzleCache;

	public final byte[] encodePuzzle() {
		// The encoding is built once and the same array is returned each time, so later solution
		// or fixed-flag changes do not show in it.
		if (this.puzzleCache == null) {
			this.puzzleCache = new byte[81];
			for (byte row = 0; row < 9; ++row) {
				for (byte col = 0; col < 9; ++col) {
					this.puzzleCache[row * 9 + col] = (byte)(48 + this.getSolution(row, col));
					if (this.isFixed(row, col)) {
						puzzleCache[row * 9 + col] += 10;
					}
				}
			}
		}
		return this.puzzleCache;
	}

	public final void clearEntries() {
		for (byte row = 0; row < 9; ++row) {
			for (byte col = 0; col < 9; ++col) {
				// Given cells keep their value and mark, and stay counted in filledCount.
				if (!this.isFixed(row, col)) {
					if (this.getValue(row, col) > 0) {
						--this.filledCount;
					}
					this.writeValue(row, col, 0);
					this.setMarked(row, col, false);
				}
			}
		}
	}
}
