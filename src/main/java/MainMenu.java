/*
 * The main menu maps positions 0 to 7 of ConfigLoader.menuItems onto App actions, so the order of
 * labels in that string must match the case numbers below.
 */
import javax.microedition.lcdui.CommandListener;

public final class MainMenu extends ChoiceList implements CommandListener {
	
	public MainMenu(App app) {
		super(app, ConfigLoader.menuItems);
	}

	public final void onSelect(int index) {
		switch (index) {
		case 0: // help
			app.showHelp();
			break;
		case 1: // choose level
			app.showLevel();
			break;
		case 2: // about
			app.showAbout();
			break;
		case 3: // input method
			app.showInput();
			break;
		case 4: // restart
			app.restartRequested(); 
			break;
		case 5: // cheat
		    app.showCheat();
			break;
		case 6: // skip
			app.skip();
			break;
		case 7: // exit
			app.exitRequested();
			break;
		}
	}
}
