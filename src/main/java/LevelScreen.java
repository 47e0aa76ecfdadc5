/*
 * Level list built from three labels; a chosen index goes to App.restartRequested, which restarts
 * only if it differs from the current level.
 */
import javax.microedition.lcdui.CommandListener;

/**
 * Level selection screen.
 */
public final class LevelScreen extends ChoiceList implements CommandListener 
{
// + Methods

public LevelScreen(App app)
{
	super(app, ConfigLoader.solutionLabels, 0);
}

public final void setSelectedLevel(byte level)
{
	setSelected(level);
}

public final void onSelect(final int index)
{
	if (index >= 0)
	    app.restartRequested((byte) index);
}
}
