/*
 * Checks the game as it first comes up and the parts of the main menu that do not play a puzzle:
 * the starting board, the help and about alerts, Back from each list, the parser for menu.txt, and
 * exiting with a save. The exit test ends the MIDlet, starts it again in the same emulator and
 * walks to the board anew. It then expects the puzzle, the digits, the level, the input mode and
 * the clock all to come back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class StartTest extends GameTest
{
@Test
public void startShowsBoardWithPuzzle() throws Exception
{
	int givens = 0;
	for (int r = 0; r < 9; ++r)
		for (int c = 0; c < 9; ++c)
			if (controller.board.isFixed(r, c))
			{
				++givens;
				assertEquals('k', shown(r, c).charAt(0));
			}
			else
				assertEquals(controller.board.getValue(r, c) == 0, shown(r, c).isEmpty());
	// A real puzzle has at least one given and at least one free cell.
	assertTrue(givens > 0 && givens < 81);
	assertFalse(controller.board.isSolved());
}

@Test
public void helpShowsHelpText() throws Exception
{
	menu(0);
	final String help = ((Alert) current()).getString();
	assertTrue(help.startsWith("Fill every row, column and 3x3 box"));
	assertTrue(help.contains("The # key opens the cheat list.\n"));
}

@Test
public void aboutShowsTitleAndAbout() throws Exception
{
	menu(2);
	final String about = ((Alert) current()).getString();
	assertTrue(about.startsWith("M-SuDoKu-LE\n\nM-SuDoKu-LE v0.1.0"));
	assertTrue(about.endsWith("Sudoku for MIDP 2.0 phones\nPress Menu > Help for the keys"));
}

@Test
public void backOnEveryListReturnsToBoard() throws Exception
{
	command("Menu");
	command("Back");
	assertSame(canvas, current());
	// The level, input and cheat lists each return straight to the board on Back, not to the main
	// menu.
	for (int item : new int[] {1, 3, 5})
	{
		menu(item);
		assertTrue(current() instanceof List);
		command("Back");
		assertSame(canvas, current());
	}
}

@Test
public void parseMenuRefusesMalformedLines() throws Exception
{
	final String[] lines = ConfigLoader.splitLines(ConfigLoader.readResource("menu.txt", App.getInstance()));
	assertEquals(9, lines.length);
	for (int i = 0; i < lines.length; ++i)
	{
		final String[] broken = lines.clone();
		broken[i] = "x";
		// Each line in turn is replaced by a malformed one; every replacement must be refused with
		// 1, except the one at index 7, which is still accepted.
		assertEquals("line " + i, i == 7 ? 0 : 1, ConfigLoader.parseMenu(App.getInstance(), broken));
	}
	assertEquals(0, ConfigLoader.parseMenu(App.getInstance(), lines));
}

@Test
public void exitSavesAndNextStartResumes() throws Exception
{
	menu(1, 1);
	menu(3, 1);
	moveToCell(false);
	key(canvas.getKeyCode(Canvas.FIRE));
	final byte[] puzzle = controller.board.encodePuzzle();
	final byte[] state = controller.board.encodeState();
	// Over a second of play, so the resumed clock must read at least 1000 ms.
	Thread.sleep(1100);
	command("Menu");
	((List) current()).setSelectedIndex(7, true);
	// Exit is picked directly rather than through select(), since its sync would wait on the
	// display of the MIDlet that is ending.
	access().commandAction(List.SELECT_COMMAND, current());
	// Waits up to 100 × 20 ms = 2 s for the emulator to drop the MIDlet's context.
	for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(App.getInstance()) != null; ++i)
		Thread.sleep(20);
	assertNull(MIDletBridge.getMIDletContext(App.getInstance()));

	((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	// The restarted MIDlet reads the saved game from the in-memory record store, which this JVM
	// still holds.
	reachBoard();
	assertArrayEquals(puzzle, controller.board.encodePuzzle());
	assertArrayEquals(state, controller.board.encodeState());
	assertEquals(1, controller.level);
	assertEquals(1, controller.inputMode);
	assertTrue(controller.elapsedTime() >= 1000);
}
}
