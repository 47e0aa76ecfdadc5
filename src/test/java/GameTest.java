import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game in MicroEmulator once for each test class (each runs in its own JVM)
 * and works it as the host does: keys and commands go through the emulator's display.
 */
public abstract class GameTest
{
static BoardCanvas canvas;
static GameController controller;

@BeforeClass
public static void startGame() throws Exception
{
	// The system class loader makes the game's classes the test's own, so instanceof and field
	// access work.
	Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "App"});
	reachBoard();
}

// Waits for the splash, closes it with a key, and returns once the board shows
static void reachBoard() throws Exception
{
	for (int i = 0; i < 200 && !(current() instanceof SplashCanvas); ++i)
		Thread.sleep(20);
	// '5' is pressed again until the splash gives way, for up to 4 s.
	for (int i = 0; i < 200 && !(current() instanceof BoardCanvas); ++i)
	{
		access().keyPressed('5');
		Thread.sleep(20);
	}
	canvas = (BoardCanvas) current();
	controller = canvas.controller;
}

// Each test starts on the board
@Before
public void showBoard() throws Exception
{
	App.getInstance().showBoard();
	sync();
}

static DisplayAccess access()
{
	return MIDletBridge.getMIDletAccess().getDisplayAccess();
}

static Displayable current()
{
	return App.getInstance() == null ? null : Display.getDisplay(App.getInstance()).getCurrent();
}

// Returns once the emulator has handled every event sent before, and those these sent
static void sync() throws Exception
{
	// callSerially runs after events queued before it, and a second round covers the events those
	// queued. The 5 s wait fails the test instead of hanging it.
	for (int round = 0; round < 2; ++round)
	{
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(App.getInstance()).callSerially(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}

static void key(int keyCode) throws Exception
{
	access().keyPressed(keyCode);
	access().keyReleased(keyCode);
	sync();
}

static void command(String label) throws Exception
{
	final Displayable d = current();
	for (Object ui : access().getCurrentUI().getCommandsUI().toArray())
		if (((CommandUI) ui).getCommand().getLabel().equals(label))
			access().commandAction(((CommandUI) ui).getCommand(), d);
	sync();
}

// Opens the main menu and picks an item, then an item of the list that item opens
static void menu(int... items) throws Exception
{
	command("Menu");
	for (int item : items)
		select(item);
}

// The player's digit and the solution in the cursor cell
static int value()
{
	return controller.board.getValue(controller.row, controller.column);
}

static int solution()
{
	return controller.board.getSolution(controller.row, controller.column);
}

static void move(int gameAction, int times) throws Exception
{
	for (int i = 0; i < times; ++i)
		key(canvas.getKeyCode(gameAction));
}

static void moveTo(int row, int column) throws Exception
{
	// Steps forward only, relying on the wrap: row 7 to 2 takes (2 - 7 + 9) % 9 = 4 steps.
	move(Canvas.DOWN, (row - controller.row + 9) % 9);
	move(Canvas.RIGHT, (column - controller.column + 9) % 9);
}

// Moves the cursor to the first cell that is (or is not) a given
static void moveToCell(boolean given) throws Exception
{
	int i = 0;
	// Relies on at least one cell of the kind.
	while (controller.board.isFixed(i / 9, i % 9) != given)
		++i;
	moveTo(i / 9, i % 9);
}

// Picks an item of the list that shows
static void select(int index) throws Exception
{
	final List list = (List) current();
	list.setSelectedIndex(index, true);
	access().commandAction(List.SELECT_COMMAND, list);
	sync();
}

// What the board shows in a cell: the style of its digit (k given or marked, b player, r wrong)
// and the shape of the digit, or "" for an empty cell
static String shown(int row, int column) throws Exception
{
	sync();
	final int w = canvas.getWidth(), h = canvas.getHeight();
	final Image image = Image.createImage(w, h);
	// Paints the canvas offscreen, then reads a (size - 1) square at the cell's origin.
	canvas.paint(image.getGraphics());
	final int size = canvas.computeCellSize(w, h);
	final int x0 = (w - 9 * size - 1) / 2 + canvas.cellOrigin(column);
	final int y0 = Math.max(0, (h - 9 * size - 1) / 2 - 1) + canvas.cellOrigin(row);
	final int[] rgb = new int[(size - 1) * (size - 1)];
	image.getRGB(rgb, 0, size - 1, x0, y0, size - 1, size - 1);
	final StringBuilder shape = new StringBuilder();
	int darkest = 0x80, style = 0;
	for (int p : rgb)
	{
		// Ink is the lower of red and green, so black, blue and red digits all count as dark.
		final int ink = Math.min((p >> 16) & 0xff, (p >> 8) & 0xff);
		shape.append(ink < 0x80 ? '#' : '.');
		if (ink < darkest)
		{
			darkest = ink;
			// The darkest pixel gives the style. No pixel below 0x80 means an empty cell.
			style = (p >> 16 & 0xff) > 0x80 ? 'r' : (p & 0xff) > 0x80 ? 'b' : 'k';
		}
	}
	return style == 0 ? "" : (char) style + shape.toString();
}
}
