public final class Board {
	private byte filledCount = 0;
	
	// per cell: bits 0-3 entered value, bits 4-7 solution, bit 8 marked, bit 9 fixed
	private short[] cells;

	private final void reset() {
		this.cells = new short[81];
		this.filledCount = 0;
	}

	public final byte getValue(final int row, final int col) {
		return (byte)((this.cells[row * 9 + col] & 0xF) >> 0);
	}

	private final void writeValue(final int row, final int col, final int value) {
		this.cells[row * 9 + col] = (short)(this.cells[row * 9 + col] & 0xFFFFFFF0 | value << 0);
	}

	public final byte getSolution(final int row, final int col) {
		return (byte)((this.cells[row * 9 + col] & 0xF0) >> 4);
	}

	public final void setSolution(final int row, final int col, final int value) {
		this.cells[row * 9 + col] = (short)(this.cells[row * 9 + col] & 0xFFFFFF0F | value << 4);
	}

	public final boolean isMarked(final int row, final int col) {
		if ((this.cells[row * 9 + col] & 0x100) != 0x0) {
			return true;
		}
		return false;
	}

	private final void setMarked(final int row, final int col, final boolean b) {
		if (b) {
			this.cells[row * 9 + col] |= 0x100;
		}
		else {
			this.cells[row * 9 + col] &= 0xFFFFFEFF;
		}
	}

	public final boolean isFixed(final int row, final int col) {
		if ((this.cells[row * 9 + col] & 0x200) != 0x0) {
			return true;
		}
		return false;
	}

	private final void setFixed(final int row, final int col, final boolean b) {
		if (b) {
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
				int n2 = puzzle[i * 9 + j] - 48;
				if (n2 > 10) {
					n2 -= 10;
					this.setFixed(i, j, true);
					this.writeValue(i, j, n2);
					this.setSolution(i, j, n2);
					++this.filledCount;
				}
				else {
					this.setSolution(i, j, n2);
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
				int n2 = state[i * 9 + j] - 48;
				if (n2 >= 20) {
					this.setMarked(i, j, true);
					n2 -= 20;
					this.writeValue(i, j, n2);
				}
				else {
					this.setMarked(i, j, false);
					this.writeValue(i, j, n2);
				}
				if (n2 > 0) {
					++this.filledCount;
				}
				final int n3 = puzzle[i * 9 + j] - 48;
				if (n3 > 10) {
					this.setFixed(i, j, true);
					this.setSolution(i, j, n3 - 10);
				}
				else {
					this.setFixed(i, j, false);
					this.setSolution(i, j, n3);
				}
			}
		}
	}

	private Board() {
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

	public static final Board fromPuzzle(final byte[] array) {
		if (array.length != 81) {
			return null;
		}
		return new Board(array);
	}

	public static final Board fromSaved(final byte[] array, final byte[] array2) {
		if (array.length != 81 || array2.length != 81) {
			return null;
		}
		return new Board(array, array2);
	}

	public final void setValue(final byte row, final byte col, final byte value) {
		final byte previous = this.getValue(row, col);
		this.setMarked(row, col, value > 0 && this.getValue(row, col) == value);
		this.writeValue(row, col, value);
		if (!this.isFixed(row, col)) {
			if (value > 0 && previous == 0) {
				++this.filledCount;
			}
			else if (value == 0 && previous > 0) {
				--this.filledCount;
			}
		}
	}

	public final boolean isSolved() {
		if (this.filledCount < 81) {
			return false;
		}
		for (byte b = 0; b < 9; ++b) {
			if (!this.isColumnValid(b)) {
				return false;
			}
			if (!this.isRowValid(b)) {
				return false;
			}
			if (!this.isBoxValid((byte)(b / 3), (byte)(b % 3))) {
				return false;
			}
		}
		return true;
	}

	public final boolean isColumnValid(final byte col) {
		for (byte b2 = 0; b2 < 8; ++b2) {
			final byte value = this.getValue(b2, col);
			for (byte b3 = (byte)(b2 + 1); b3 < 9; ++b3) {
				if (value == this.getValue(b3, col)) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean isRowValid(final byte row) {
		for (byte b = 0; b < 8; ++b) {
			final byte value = this.getValue(row, b);
			for (byte b2 = (byte)(b + 1); b2 < 9; ++b2) {
				if (value == this.getValue(row, b2)) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean isBoxValid(final byte boxRow, final byte boxCol) {
		for (byte b3 = 0; b3 < 8; ++b3) {
			final byte value = this.getValue(boxRow * 3 + b3 / 3, boxCol * 3 + b3 % 3);
			for (byte b4 = (byte)(b3 + 1); b4 < 9; ++b4) {
				if (value == this.getValue(boxRow * 3 + b4 / 3, boxCol * 3 + b4 % 3)) {
					return false;
				}
			}
		}
		return true;
	}

	public final byte[] encodeState() {
		final byte[] array = new byte[81];
		for (byte b = 0; b < 9; ++b) {
			for (byte b2 = 0; b2 < 9; ++b2) {
				array[b * 9 + b2] = (byte)(48 + this.getValue(b, b2));
				if (this.isMarked(b, b2)) {
					array[b * 9 + b2] += 20;
				}
			}
		}
		return array;
	}

	// puzzle encoding, kept from construction or built on first request
	private byte[] puzzleCache;

	public final byte[] encodePuzzle() {
		if (this.puzzleCache == null) {
			this.puzzleCache = new byte[81];
			for (byte b = 0; b < 9; ++b) {
				for (byte b2 = 0; b2 < 9; ++b2) {
					this.puzzleCache[b * 9 + b2] = (byte)(48 + this.getSolution(b, b2));
					if (this.isFixed(b, b2)) {
						puzzleCache[b * 9 + b2] += 10;
					}
				}
			}
		}
		return this.puzzleCache;
	}

	public final void clearEntries() {
		for (byte b = 0; b < 9; ++b) {
			for (byte b2 = 0; b2 < 9; ++b2) {
				if (!this.isFixed(b, b2)) {
					if (this.getValue(b, b2) > 0) {
						--this.filledCount;
					}
					this.writeValue(b, b2, 0);
					this.setMarked(b, b2, false);
				}
			}
		}
	}
}
