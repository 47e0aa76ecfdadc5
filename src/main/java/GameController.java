import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Game logic: the puzzle, the cursor, the keys and the clock; draws into the BoardCanvas.
 */
public final class GameController
{
// + Variables

private final App			app;
private final BoardCanvas	canvas;
private final GameStore		store;
private final Random		random = new Random();

Board				board;

public byte				level = 0;
public byte				inputMode = 0;

		// Cursor
int					row = 0;
int					column = 0;

		// Clock: time saved before, and when this puzzle was started or resumed
private long			savedTime = 0;
private long			startTime;

// + Methods

public GameController(App app, BoardCanvas canvas, GameStore store)
{
	this.app = app;
	this.canvas = canvas;
	this.store = store;
	canvas.controller = this;

	// Resumes a saved game with its level, input mode and time instead of drawing a new puzzle.
	if (store.field != null)
	{
		// resume the saved game
		board = Board.fromSaved(store.field, store.solution);
		level = store.level;
		inputMode = store.inputMode;
		savedTime = store.elapsedTime;
	}
	else
		newPuzzle();
	startTime = System.currentTimeMillis();
	refresh();
}

public long elapsedTime()
{
	// Milliseconds: 60000 saved and resumed 5000 ms ago gives 65000.
	return savedTime + System.currentTimeMillis() - startTime;
}

public void save()
{
	store.save(level, store.dim, board.encodePuzzle(), board.encodeState(), elapsedTime(), inputMode);
}

	// Puzzles _________________________________________________________

// A random complete grid, of which a level-dependent number of cells stay as givens
private void newPuzzle()
{
	final int[] digits = shuffled(9);
	final int[] rows = shuffled(3);
	final int[] columns = shuffled(3);
	final byte[] puzzle = new byte[81];
	// Levels 0, 1 and 2 keep 40, 32 and 24 givens.
	int givens = 40 - 8 * level;
	for (int i = 0; i < 81; ++i)
	{
		final int r = rows[i / 9];
		// (3r + r/3 + c) mod 9 is a valid grid: rows 0 to 3 start at 0, 3, 6, 1. Shuffling rows
		// within bands, columns within stacks, and the digits keeps it valid.
		puzzle[i] = (byte) ('0' + 1 + digits[(r * 3 + r / 3 + columns[i % 9]) % 9]);
		// Each cell is kept with chance remaining givens over remaining cells, which picks exactly
		// that many. Once the two are equal, every cell left is kept.
		if (random.nextInt(81 - i) < givens)
		{
			// Lifts a given clear of '1'..'9'.
			puzzle[i] += 10;
			--givens;
		}
	}
	board = Board.fromPuzzle(puzzle);
}

// A permutation of 0..8 that moves each value only within its group of span
private int[] shuffled(final int span)
{
	final int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	for (int i = 8; i > 0; --i)
	{
		// j runs from i - i % span to i. Span 9 is a full shuffle, and with span 3, 5 swaps only
		// with 3, 4 or 5.
		final int j = i - random.nextInt(i % span + 1);
		final int tmp = order[i];
		order[i] = order[j];
		order[j] = tmp;
	}
	return order;
}

public void loadGame(BoardCanvas canvas)
{
	newPuzzle();
	startNewGame(canvas);
}

public void startLevel(BoardCanvas canvas, byte level)
{
	this.level = level;
	loadGame(canvas);
}

public void startNewGame(BoardCanvas canvas)
{
	board.clearEntries();
	savedTime = 0;
	startTime = System.currentTimeMillis();
	refresh();
}

public void setInputMode(byte inputMode)
{
	this.inputMode = inputMode;
}

	// Keys ____________________________________________________________

public void onKey(int keyCode)
{
	if (inputMode == 0 && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
	{
		enter(keyCode - Canvas.KEY_NUM0);
		return;
	}
	final int action = canvas.getGameAction(keyCode);
	// A step of 8 is one back modulo 9, so up and left wrap. In joystick mode FIRE steps 9 on to
	// 0.
	if (inputMode == 1 && action == Canvas.FIRE)
		enter((board.getValue(row, column) + 1) % 10);
	else
		move(action == Canvas.DOWN ? 1 : action == Canvas.UP ? 8 : 0,
			 action == Canvas.RIGHT ? 1 : action == Canvas.LEFT ? 8 : 0);
}

private void enter(final int value)
{
	if (board.isFixed(row, column))
		return;
	board.setValue((byte) row, (byte) column, (byte) value);
	drawCell(row, column);
	if (board.isSolved())
		app.notifySolved(level, inputMode, elapsedTime());
}

// Moves the cursor by the given steps, wrapping at the edges
private void move(final int down, final int right)
{
	if (down + right == 0)
		return;
	final int oldRow = row;
	final int oldColumn = column;
	// Moved before drawing, so flags() clears the cursor from the old cell.
	row = (row + down) % 9;
	column = (column + right) % 9;
	drawCell(oldRow, oldColumn);
	drawCell(row, column);
}

	// Drawing _________________________________________________________

// bit 4: cursor cell, bit 8: given or marked digit
private byte flags(final int r, final int c, final boolean given)
{
	return (byte) ((r == row && c == column ? 4 : 0) | (given ? 8 : 0));
}

private void drawCell(final int r, final int c)
{
	canvas.drawCellRepaint(c, r, board.getValue(r, c), flags(r, c, board.isFixed(r, c) || board.isMarked(r, c)));
}

// Draws a square of cells with the player's digits or the solution
private void draw(final int top, final int left, final int size, final boolean solution)
{
	// Repaints once for the whole square.
	for (int r = top; r < top + size; ++r)
		for (int c = left; c < left + size; ++c)
			canvas.drawCell(c, r, solution ? board.getSolution(r, c) : board.getValue(r, c),
							flags(r, c, board.isFixed(r, c) || !solution && board.isMarked(r, c)), false);
	canvas.repaint();
}

public void refresh()
{
	draw(0, 0, 9, false);
}

public void showSolution()
{
	draw(0, 0, 9, true);
}

public void showSolution3x3()
{
	draw(row - row % 3, column - column % 3, 3, true);
}

public void showSolution1x1()
{
	draw(row, column, 1, true);
}

// Shows the player's digits that differ from the solution in the error style
public void checkCurrent()
{
	for (int r = 0; r < 9; ++r)
		for (int c = 0; c < 9; ++c)
		{
			final int v = board.getValue(r, c);
			// Skips givens and empty cells; 0x10 is the error style.
			if (!board.isFixed(r, c) && v > 0 && v != board.getSolution(r, c))
				canvas.drawCell(c, r, v, (byte) (flags(r, c, false) | 0x10), false);
		}
	canvas.repaint();
}
}
