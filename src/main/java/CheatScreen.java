/*
 * Cheat menu built from ConfigLoader.cheatLabels: entries 0 to 3 call App's full solution, 3x3
 * solution, 1x1 solution and check actions, and -1 does nothing.
 */
import javax.microedition.lcdui.CommandListener;

/**
 * Cheat menu screen.
 */
public final class CheatScreen extends ChoiceList implements CommandListener 
{
	// + Methods

	public CheatScreen(App app)
	{
		super(app, ConfigLoader.cheatLabels);
	}

	public final void onSelect(final int index)
	{
		switch (index)
	    {
		    case -1:
		    	return;
		    case 0:
		    	app.showSolution();
		    	return;
		    case 1:
		    	app.showSolution3x3();
		    	return;
		    case 2:
		    	app.showSolution1x1();
		    	return;
			case 3:
				app.checkCurrent();
				break;
	    }
	}
}
