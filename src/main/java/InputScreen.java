/*
 * Input mode list built from two labels; it preselects the current mode and passes a chosen index
 * of zero or more to App.changeInputMode.
 */
import javax.microedition.lcdui.CommandListener;

/**
 * Input mode selection screen.
 */
public final class InputScreen extends ChoiceList implements CommandListener 
{
// + Methods

public InputScreen(App app)
{
	super(app, ConfigLoader.inputLabels, 0);
}

public final void setSelectedMode(byte inputMode)
{
    setSelected(inputMode);
}

public final void onSelect(int index)
{
	if (index >= 0)
	    app.changeInputMode((byte) index);
}
}
