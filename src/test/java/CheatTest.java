/*
 * Checks the cheat list opened by the # key, with its four entries: the whole solution, the
 * cursor's box, the cursor's cell and a check of the player's digits. Cells are compared by what
 * the canvas draws, read through shown(). Several tests first capture how a correct digit written
 * by the player looks, then compare the cheat's drawing with it. Showing a solution only draws.
 * The tests check that keys leave the board state and the cursor alone while it shows, and that OK
 * brings back the player's own digits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class CheatTest extends GameTest
{
// What the cursor cell shows when the player writes the digit
static String entered(int digit) throws Exception
{
	key(Canvas.KEY_NUM0 + digit);
	final String shown = shown(controller.row, controller.column);
	// Key 0 clears the cell again, so the board is left as it was found.
	key(Canvas.KEY_NUM0);
	return shown;
}

@Test
public void poundKeyOpensCheatList() throws Exception
{
	key('#');
	assertTrue(current() instanceof CheatScreen);
	assertEquals(4, ((List) current()).size());
}

@Test
public void solutionShowsEveryCellLockedUntilOk() throws Exception
{
	moveToCell(false);
	final String right = entered(solution());
	// solution() % 9 + 1 is always a digit other than the solution, e.g. 9 becomes 1 and 4 becomes
	// 5.
	key(Canvas.KEY_NUM0 + solution() % 9 + 1);
	final byte[] state = controller.board.encodeState();
	menu(5, 0);
	assertEquals(right, shown(controller.row, controller.column));
	// The solution view ignores marks: givens draw black and every other cell draws blue.
	for (int i = 0; i < 81; ++i)
		assertEquals(controller.board.isFixed(i / 9, i % 9) ? 'k' : 'b', shown(i / 9, i % 9).charAt(0));
	key(Canvas.KEY_NUM0);
	// Key 0 while the solution shows must not clear the wrong digit underneath.
	assertArrayEquals(state, controller.board.encodeState());
	command("OK");
	assertNotEquals(right, shown(controller.row, controller.column));
	key(Canvas.KEY_NUM0);
	assertEquals("", shown(controller.row, controller.column));
}

@Test
public void boxSolutionShowsOnlyTheCursorBox() throws Exception
{
	moveToCell(false);
	final int row = controller.row, column = controller.column;
	final String right = entered(solution());
	menu(5, 1);
	assertEquals(right, shown(row, column));
	for (int r = 0; r < 9; ++r)
		for (int c = 0; c < 9; ++c)
			assertEquals(r / 3 == row / 3 && c / 3 == column / 3 || controller.board.getValue(r, c) > 0,
						 !shown(r, c).isEmpty());
	key(canvas.getKeyCode(Canvas.DOWN));
	// The cursor must stay put while the box shows.
	assertEquals(row, controller.row);
	command("OK");
	assertEquals("", shown(row, column));
}

@Test
public void cellSolutionShowsDigitWithoutEnteringIt() throws Exception
{
	moveToCell(false);
	final String right = entered(solution());
	menu(5, 2);
	assertEquals(right, shown(controller.row, controller.column));
	assertEquals(0, controller.board.getValue(controller.row, controller.column));
	// Nine steps right wrap back to the same cell, and the redraws replace the shown digit with
	// the empty player cell.
	move(Canvas.RIGHT, 9);
	assertEquals("", shown(controller.row, controller.column));
}

@Test
public void checkShowsWrongDigitsInErrorStyle() throws Exception
{
	moveToCell(false);
	final int row = controller.row, column = controller.column;
	key(Canvas.KEY_NUM0 + solution() % 9 + 1);
	int last = 80;
	// Scans back from cell 80 for the last free cell, which will hold a correct digit.
	while (controller.board.isFixed(last / 9, last % 9))
		--last;
	moveTo(last / 9, last % 9);
	key(Canvas.KEY_NUM0 + solution());
	menu(5, 3);
	assertEquals('r', shown(row, column).charAt(0));
	assertEquals('b', shown(controller.row, controller.column).charAt(0));
}
}
