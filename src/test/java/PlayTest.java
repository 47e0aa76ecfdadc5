/*
 * Plays the board through keys and menu commands: writing, marking and clearing digits on the
 * keypad, stepping digits with the fire key, wrapping the cursor, solving, and the level, input,
 * restart and skip items of the main menu. Main menu item 3 opens the input list (0 keypad, 1
 * joystick) and item 1 opens the level list, so many tests begin by choosing an input mode. All
 * tests of the class share one running game, so a level or input mode chosen in one test stays in
 * force for the next.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class PlayTest extends GameTest
{
@Test
public void keypadWritesClearsAndMarks() throws Exception
{
	menu(3, 0);
	moveToCell(false);
	key(Canvas.KEY_NUM5);
	assertEquals(5, value());
	final String player = shown(controller.row, controller.column);
	assertEquals('b', player.charAt(0));
	// Writing the same digit a second time marks it: the digit keeps its shape but draws in the
	// given style.
	key(Canvas.KEY_NUM5);
	assertTrue(controller.board.isMarked(controller.row, controller.column));
	assertEquals("k" + player.substring(1), shown(controller.row, controller.column));
	key(Canvas.KEY_NUM0);
	assertEquals(0, value());
	assertEquals("", shown(controller.row, controller.column));
}

@Test
public void givenRefusesDigits() throws Exception
{
	menu(3, 0);
	moveToCell(true);
	final int given = value();
	// given % 9 + 1 is always a digit other than the given, so a refused write can be told apart
	// from one that went through.
	key(Canvas.KEY_NUM0 + given % 9 + 1);
	key(Canvas.KEY_NUM0);
	assertEquals(given, value());
	menu(3, 1);
	key(canvas.getKeyCode(Canvas.FIRE));
	assertEquals(given, value());
}

@Test
public void cursorWrapsAtEdges() throws Exception
{
	moveTo(0, 0);
	// Up and left from the top-left corner wrap to row 8 and column 8.
	move(Canvas.UP, 1);
	move(Canvas.LEFT, 1);
	assertEquals(8, controller.row);
	assertEquals(8, controller.column);
	move(Canvas.DOWN, 1);
	move(Canvas.RIGHT, 1);
	assertEquals(0, controller.row);
	assertEquals(0, controller.column);
}

@Test
public void joystickMovesAndFireStepsDigit() throws Exception
{
	menu(3, 1);
	moveToCell(false);
	final int row = controller.row;
	move(Canvas.DOWN, 1);
	assertEquals((row + 1) % 9, controller.row);
	move(Canvas.UP, 1);
	final int before = value();
	for (int i = 1; i <= 10; ++i)
	{
		key(canvas.getKeyCode(Canvas.FIRE));
		// Ten presses step through all ten values and back, e.g. from 7: 8, 9, 0, 1 … 7.
		assertEquals((before + i) % 10, value());
	}
}

@Test
public void solvingShowsTimeAndNewPuzzle() throws Exception
{
	menu(3, 0);
	moveToCell(false);
	final byte[] puzzle = controller.board.encodePuzzle();
	// Every other cell is filled straight on the board, without keys, so only the final key press
	// completes the puzzle and raises the solved alert.
	for (int r = 0; r < 9; ++r)
		for (int c = 0; c < 9; ++c)
			if (r != controller.row || c != controller.column)
				controller.board.setValue((byte) r, (byte) c, controller.board.getSolution(r, c));
	key(Canvas.KEY_NUM0 + solution());
	final String message = ((Alert) current()).getString();
	assertTrue(message, message.matches("Well done!\nThe puzzle is solved\nTime: \\d+ seconds"));
	assertFalse(Arrays.equals(puzzle, controller.board.encodePuzzle()));
	assertFalse(controller.board.isSolved());
	// After the alert a new puzzle is loaded with no player digits, so the cursor cell shows
	// something only if it is a given.
	assertEquals(controller.board.isFixed(controller.row, controller.column), !shown(controller.row, controller.column).isEmpty());
}

@Test
public void levelListStartsPuzzleOfOtherLevel() throws Exception
{
	final byte[] puzzle = controller.board.encodePuzzle();
	menu(1);
	final List list = (List) current();
	assertEquals(3, list.size());
	assertEquals("[x] Easy", list.getString(0));
	select(0);
	// Choosing the level already in play keeps the board: encodePuzzle returns the very same
	// array.
	assertSame(puzzle, controller.board.encodePuzzle());
	menu(1);
	select(2);
	assertEquals(2, controller.level);
	assertFalse(Arrays.equals(puzzle, controller.board.encodePuzzle()));
	menu(1);
	// The list object read earlier is shown again and now ticks the newly chosen level.
	assertEquals("[x] Hard", list.getString(2));
}

@Test
public void inputListSwitchesKeys() throws Exception
{
	menu(3);
	final List list = (List) current();
	assertEquals(2, list.size());
	select(1);
	moveToCell(false);
	final int before = value();
	key(canvas.getKeyCode(Canvas.FIRE));
	assertEquals((before + 1) % 10, value());
	menu(3);
	assertEquals("[x] Joystick", list.getString(1));
	select(0);
	key(Canvas.KEY_NUM7);
	assertEquals(7, value());
}

@Test
public void restartClearsDigitsAndTime() throws Exception
{
	menu(3, 0);
	moveToCell(false);
	key(Canvas.KEY_NUM3);
	final byte[] puzzle = controller.board.encodePuzzle();
	Thread.sleep(300);
	menu(4);
	assertEquals(0, value());
	assertSame(puzzle, controller.board.encodePuzzle());
	// After 300 ms of play, restart must set the clock back below 300 ms while keeping the same
	// puzzle.
	assertTrue(controller.elapsedTime() < 300);
	assertEquals("", shown(controller.row, controller.column));
}

@Test
public void skipStartsNewPuzzle() throws Exception
{
	final byte[] puzzle = controller.board.encodePuzzle();
	final byte level = controller.level;
	Thread.sleep(300);
	// Skip, item 6, loads a different puzzle of the same level and restarts the clock.
	menu(6);
	assertFalse(Arrays.equals(puzzle, controller.board.encodePuzzle()));
	assertEquals(level, controller.level);
	assertTrue(controller.elapsedTime() < 300);
}
}
