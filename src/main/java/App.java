/*
 * MIDlet that builds the whole game while a splash canvas is on screen, then hands control to the
 * board. Construction order matters: menu.txt must load first because the menu command's label
 * comes from ConfigLoader.menuLabels, and background.txt gives the colours BoardCanvas needs
 * before GameController can be built around it. The board carries menuCommand, and commandAction
 * opens the cached MainMenu. The cheat, level and input screens are created on first use and then
 * reused. Showing a full or 3x3 solution swaps menuCommand for okCommand until OK restores it. A
 * fatal configuration error is shown in a form whose OK exits the application.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Midlet driver for M-SuDoKu-LE
public class App extends MIDlet implements CommandListener
{
// + Variables

//       Midlet reference ___________________________________________________
private static App	instance = null;

    // Midlet interface _________________________________________________
private Display display;

		// Commands
private Command	menuCommand;
/**
 * Label is fixed rather than configured; it is added to the board only while a solution is shown,
 * in place of menuCommand.
 */
private Command	okCommand;

		// In game canvas
private BoardCanvas board;
private GameController gameController;

/**
 * Set only when the splash closes; until then startApp repaints the splash instead of showing the
 * board.
 */
private boolean started;

private SplashCanvas splashScreen;

/**
 * Each screen is null until first requested, then kept and reused.
 */
private MainMenu	menuScreen = null;
private LevelScreen	levelScreen = null;
private InputScreen	inputScreen = null;
private CheatScreen	cheatScreen = null;

		// Alert
private Alert		alert = null;

		// Storage
private GameStore store;

		// Text
private String	helpText = null;

// + Methods

    // Midlet interface _________________________________________________
public static App app()
{
    return instance;
}

public App()
{
    // Assigned before anything else so App.app() and getInstance() return this MIDlet to every
    // object built from here on.
    instance = this;
    
    int[] colori = new int[2];
    int c = 0;
    String errore = null;
    display = Display.getDisplay(this);
    System.gc();

	// Splash screen, aids initial wait
    splashScreen = new SplashCanvas(this, 4000);    
	display.setCurrent(splashScreen);

// Load strings
	if (ConfigLoader.loadMenu(this) != 0)
    {
		// With no next displayable, showMessage uses the exit form; returning leaves board null,
		// so startApp keeps repainting the splash.
		showMessage("Error in string file: menu.txt", null);
		return;
    }
    
// Initialize saved game
    store = new GameStore();
    
// Initialize commands retrieving labels from configuration
    menuCommand	= new Command(ConfigLoader.menuLabels[0], Command.OK, 1);
    okCommand	 = new Command("OK", Command.OK, 1);

// Initialize board
// Load the background pattern and determine colours used for all images
String[] l;
c = 0;
// The first content line must hold four comma-separated hex fields, e.g.
// "ff0000,ffffff,dddddd,000000"; lastContentLine returns text to the end of the file, so a
// trailing newline can ride on the last field.
l = ConfigLoader.splitCommas(ConfigLoader.lastContentLine(ConfigLoader.readResource("background.txt", this)));
int thickLines = 0;
if (l.length != 4)
    {
	errore = "background.txt file does not exist or its syntax is not correct.";
    }
    else
    {
		// Only checks that the image exists; the canvas loads it again when it draws its
		// background.
		try
	    {
		// Make sure background.png exists
		Image bkg = Image.createImage("/background.png");
	    }
        catch (IOException ioe)
	    {
		errore = "Unable to load image: background.png";
	    }
		try
	    {
		// Parse the hex colour values
		c = Integer.parseInt(l[0].trim(), 16);
		colori[0] = Integer.parseInt(l[1], 16);
		colori[1] = Integer.parseInt(l[2], 16);
		thickLines = Integer.parseInt(l[3].trim(), 16);
	    }
        catch (NumberFormatException ne)
	    {
			System.out.println(l[0]+","+l[1]+","+l[2]+","+l[3]);
	    	errore = "background.txt file does not exist or its syntax is not correct.";
	    }
		System.gc();
    }
    // Either failure stops construction before the board exists, so later menu actions have
    // nothing to work on.
    if (errore != null)
    {
		showMessage(errore, null);
		return;
    }

	// The board is built first because the controller receives it.
	board = new BoardCanvas(c, colori, thickLines);
	gameController = new GameController(this, board, store);
	board.addCommand(menuCommand);
	board.setCommandListener(this);
	
	System.gc();

	// The splash may be dismissed only now that the board is ready to replace it.
	splashScreen.setDismissable(true);
}

public void startApp()
{
	// Also runs on resume after a pause; the board is shown only once the splash has closed.
	if (board != null && started)
    	display.setCurrent(board);
	else if (splashScreen != null)
		splashScreen.repaint();
}

/**
 * Drops the splash so it can be collected, marks the app started for later startApp calls, and
 * shows the board.
 */
public void notifySplashClose()
{
	// Dealloca per liberare memoria
    splashScreen = null;
    System.gc();
    started = true;
	display.setCurrent(board);	
}

public void pauseApp()
{
}

public void destroyApp(boolean unconditional)
{
	// gameController is null if construction stopped early, so there is then nothing to save.
	if (gameController != null)
		gameController.save();
}

public void commandAction(Command c, Displayable s)
{
	if (c == menuCommand)
	{
		if (menuScreen == null)
			menuScreen	= new MainMenu(this);
		display.setCurrent(menuScreen);
		return;
	}
	// OK ends a solution display: the menu command returns, and refreshBoard redraws from
	// controller state and unlocks keys.
	if (c == okCommand)
	{
		board.removeCommand(okCommand);
		board.addCommand(menuCommand);
		board.refreshBoard();
	    board.repaint();
	}
}

public void showAbout()
{
    // The alert returns to the board when dismissed.
    showMessage(ConfigLoader.title + "\n\n" +
			    ConfigLoader.aboutText, board);
}

public void showHelp()
{
	// Built once and cached, including the fallback text when help.txt is missing or has no
	// content lines.
	if (helpText == null)
    {
		String[] linee;
		if ((linee = ConfigLoader.splitLines(ConfigLoader.readResource("help.txt", this))) == null ||
	    	linee.length <= 0)
	    {
	    	helpText = "Couldn't find help text";
	    }
		else
	    {
		// Sizes the buffer exactly, with one extra character per line for its newline, so the
		// buffer does not need to grow.
		int dim = 0;
		for (int i = 0; i < linee.length; ++i)
	    	dim += linee[i].length() + 1;
		StringBuffer sb = new StringBuffer(dim);
		for (int i = 0; i < linee.length; ++i)
	    {
	    	sb.append(linee[i]);
	    	sb.append("\n");
	    }
		helpText = sb.toString();
	    }
    }
    showMessage(helpText, board);
}

public void showBoard()
{
    display.setCurrent(board);
}

public void showSolution()
{
	// Removing menuCommand leaves OK as the only way out; the board also locks key input while the
	// solution shows.
	board.removeCommand(menuCommand);
	display.setCurrent(board);	
	board.showSolution();
	board.addCommand(okCommand);
}

public void showSolution3x3()
{
	board.removeCommand(menuCommand);
	display.setCurrent(board);	
	board.showSolution3x3();
	board.addCommand(okCommand);
}

public void showSolution1x1()
{
	// Unlike the full and 3x3 views, this keeps the menu command and does not lock keys;
	// serviceRepaints flushes the drawing at once.
	showBoard();	
	board.showSolution1x1();
	board.serviceRepaints();
}

public void checkCurrent()
{
	showBoard();	
	board.checkCurrent();
	board.serviceRepaints();
}

public void showLevel()
{
    if (levelScreen == null)
		levelScreen	= new LevelScreen(this);
    // Preselects the level currently being played.
    levelScreen.setSelectedLevel(gameController.level);
    display.setCurrent(levelScreen);
}

public void showInput()
{
    if (inputScreen == null)
		inputScreen	= new InputScreen(this);
    inputScreen.setSelectedMode(gameController.inputMode);
    display.setCurrent(inputScreen);
}

public void showCheat()
{
    if (cheatScreen == null)
		cheatScreen	= new CheatScreen(this);
    display.setCurrent(cheatScreen);
}

public void restartRequested(byte level)
{
    // Picking the level already in play returns to the board without restarting it.
    if (gameController.level == level)
    {
		display.setCurrent(board);
		return;
    }
	
	// reset redraws an empty grid before the controller fills it; the command and listener are
	// then reattached to the board.
	board.reset();
	gameController.startLevel(board, level);
	board.addCommand(menuCommand);
	board.setCommandListener(this);
    display.setCurrent(board);
}

public void changeInputMode(byte inputMode)
{
    gameController.setInputMode(inputMode);
    display.setCurrent(board);
}

public void restartRequested()
{
	board.reset();
	gameController.startNewGame(board);
	board.addCommand(menuCommand);
	board.setCommandListener(this);
    display.setCurrent(board);
}

/**
 * Reloads the board from the controller, then shows the solved message with the time in an alert
 * that returns to the board.
 */
public void notifySolved(byte level, byte inputMode, long elapsedTime)
{
	board.reset();
	board.addCommand(menuCommand);
	board.setCommandListener(this);
		
	gameController.loadGame(board);
	showMessage(ConfigLoader.solvedMessage + formatTime(elapsedTime, ConfigLoader.timeUnits), board);
}

/**
 * Converts milliseconds using timeUnits in hour, minute, second order, e.g. 3725000 ms gives
 * s=3725 and "5 s", then m=62 gives "2 min 5 s", then h=1 gives "1 h 2 min 5 s"; under a minute
 * only seconds are shown.
 */
public final String formatTime(final long elapsedTime, final String[] timeUnits)
{
    final long	s	= elapsedTime / 1000;	// secondi totali
    String	tmp	= (s % 60) + " " + timeUnits[2];
    if (s < 60)
	return tmp;
    final long	m	= s / 60;	// minuti totali
    tmp	= (m % 60) + " " + timeUnits[1] + " " + tmp;
    if (m < 60)
	return tmp;
    final long	h	= m / 60;	// ore totali
    tmp	= h + " " + timeUnits[0] + " " + tmp;
    return tmp;
}

/**
 * Like notifySolved, but without a message.
 */
public void skip()
{
	board.reset();
	board.addCommand(menuCommand);
	board.setCommandListener(this);
	
	gameController.loadGame(board);
	display.setCurrent(board);
}

public void exitRequested()
{
	destroyApp(true);
    notifyDestroyed();	
}

/**
 * The alert is reused and waits until dismissed; a non-null d follows the alert, while null shows
 * a form whose OK exits the application, which is used for fatal startup errors.
 */
private void showMessage(final String s, final Displayable d)
{
    if (alert == null)
    {
		alert = new Alert("M-SuDoKu-LE");
		alert.setTimeout(Alert.FOREVER);
		alert.setType(AlertType.INFO);
    }    
    alert.setString(s);
	if (d != null)
    {
		display.setCurrent(alert, d);
		return;
    }
	Form messageForm = new Form("");
	messageForm.append(s);
	messageForm.addCommand(new Command("OK", Command.OK, 1));
	messageForm.setCommandListener(new CommandListener()
	    {
			public final void commandAction(Command c, Displayable d)
	    	{
				App.getInstance().destroy();
	    	}
	    });

	display.setCurrent(messageForm);	
}

/**
 * Saves through destroyApp before notifying the platform, the same sequence as exitRequested.
 */
public void destroy()
{
	destroyApp(true);
	notifyDestroyed();	
}

// Utils

public static final App getInstance()
{
    return instance;
}
}
