import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the game with one resource replaced by a broken one, found first on the MIDlet's class path.
 */
public class BrokenResourceTest
{
static String start(String resource, String text) throws Exception
{
	final File dir = Files.createTempDirectory("broken").toFile();
	Files.write(new File(dir, resource).toPath(), text.getBytes("UTF-8"));
	Headless.main(new String[] {"--appclasspath", dir + File.pathSeparator + "target/classes", "--rms", "memory", "App"});
	DisplayAccess access = null;
	for (int i = 0; i < 200 && !((access = MIDletBridge.getMIDletAccess().getDisplayAccess()).getCurrent() instanceof Form); ++i)
		Thread.sleep(20);
	final Form form = (Form) access.getCurrent();
	final String message = ((StringItem) form.get(0)).getText();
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
}
