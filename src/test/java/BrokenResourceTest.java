/*
 * Runs the game in the emulator with its own copies of named resource files placed ahead of the
 * built classes, and checks what the player then sees. launch writes the files and waits for the
 * first form or the board. start builds on launch: it reads the form's message, presses the form's
 * first command and waits for the MIDlet to end. One test expects an error form and an ending for
 * each malformed resource. The other expects resources that begin with a byte order mark to load
 * as if the mark were absent.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game with its own resources replaced, found first on the MIDlet's class path.
 */
public class BrokenResourceTest
{
// Starts the game with the given resources (name, text, name, text ...) and returns once a form or the board shows
static DisplayAccess launch(String... files) throws Exception
{
	final File dir = Files.createTempDirectory("broken").toFile();
	// Arguments come as name and text pairs, so f steps by two.
	for (int f = 0; f < files.length; f += 2)
		Files.write(new File(dir, files[f]).toPath(), files[f + 1].getBytes("UTF-8"));
	// The temporary directory comes first on the app class path, so its files are found before
	// those in target/classes; record stores are kept in memory, not on disk.
	Headless.main(new String[] {"--appclasspath", dir + File.pathSeparator + "target/classes", "--rms", "memory", "App"});
	DisplayAccess access = null;
	// Polls for at most 300 × 20 ms = 6 s. The board is matched by class name because the game's
	// classes here come from the given class path, not from the test's own loader. The last access
	// is returned even if neither a form nor the board ever showed.
	for (int i = 0; i < 300 && !((access = MIDletBridge.getMIDletAccess().getDisplayAccess()).getCurrent() instanceof Form
		|| access.getCurrent().getClass().getName().equals("BoardCanvas")); ++i)
		Thread.sleep(20);
	return access;
}

static String start(String resource, String text) throws Exception
{
	final DisplayAccess access = launch(resource, text);
	final Form form = (Form) access.getCurrent();
	final String message = ((StringItem) form.get(0)).getText();
	// Pressing the form's only expected command must end the MIDlet, which the wait below sees as
	// a new display access.
	access.commandAction(((CommandUI) access.getCurrentUI().getCommandsUI().get(0)).getCommand(), form);
	for (int i = 0; i < 100 && MIDletBridge.getMIDletAccess().getDisplayAccess() == access; ++i)
		Thread.sleep(20);
	assertNotSame(access, MIDletBridge.getMIDletAccess().getDisplayAccess());
	return message;
}

@Test
public void brokenResourceShowsMessageAndOkEnds() throws Exception
{
	assertEquals("Error in string file: menu.txt", start("menu.txt", "Help,Level\n"));
	assertEquals("background.txt file does not exist or its syntax is not correct.",
				 start("background.txt", "ffe080,ffffff,d8e0ff\n"));
}

@Test
public void resourcesSavedWithByteOrderMarkLoad() throws Exception
{
	final String menu = new String(Files.readAllBytes(new File("src/main/resources/menu.txt").toPath()), "UTF-8");
	final String background = new String(Files.readAllBytes(new File("src/main/resources/background.txt").toPath()), "UTF-8");
	// menu.txt without its comments, so that the mark stands before its first item
	final DisplayAccess access = launch("menu.txt", "\uFEFF" + menu.replaceAll("(?m)^#.*\n", ""),
		"background.txt", "\uFEFF" + background);
	// No error form showed: both files were read despite the mark and the board came up.
	assertEquals("BoardCanvas", access.getCurrent().getClass().getName());
	access.commandAction(((CommandUI) access.getCurrentUI().getCommandsUI().get(0)).getCommand(), access.getCurrent());
	for (int i = 0; i < 100 && !(access.getCurrent() instanceof List); ++i)
		Thread.sleep(20);
	// The board's first command opens the main menu, and an item reading exactly Help shows that
	// the mark was not kept in front of the first label.
	assertEquals("Help", ((List) access.getCurrent()).getString(0));
}
}
