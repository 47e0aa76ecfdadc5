/*
 * A titled implicit List serves as the base for menus whose items come from a comma-separated
 * string. A Back command returns to the board through App, and any other command hands the
 * selected index to the subclass's onSelect. When built with a selection index of 0 or more, it
 * also keeps the labels and prefixes the chosen one with "[x] ", which setSelected redraws.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public abstract class ChoiceList extends List implements CommandListener {
	public App app;
	public Command backCommand;
	public int selected = -1;
	public String[] items = null;

	public ChoiceList(App app, int selected) {
		super("M-SuDoKu-LE", List.IMPLICIT);
		this.app = app;
		this.selected = selected;
	}
	
	public ChoiceList(App app, String items, int selected) {
		this(app, selected);
		appendItems(items);
		addBackCommand();
		setCommandListener(this);
	}

	public ChoiceList(App app, String items) {
		this(app, items, -1);
	}
	
	// splits a comma separated list; with a selection, keeps the labels and marks the selected one
	public final void appendItems(String items) {
		// Example: "a,b" with selected 1 stores ["a","b"] and shows "a" and "[x] b"; k moves to
		// the character after each comma.
		int i = 1, j, k = 0;
		if (selected >= 0){
			this.items = new String[ConfigLoader.countChar(',', items) + 1];
		    i = 0;
		    k = 0;
		}
		for (; k < items.length(); k = j + 1) {
			j = items.indexOf(',', k);
			if (j < 0) {
				// The last label runs to the end of the string.
				j = items.length();
			}
			String str = items.substring(k, j);
			if (selected >= 0){
			    this.items[i] = str;
			    append(((this.selected == i) ? "[x] " : "") + str, null);
			    i++;
			  } else {
			    append(str, null);
			  }
		}
	}

	private void addBackCommand() {
		backCommand = new Command(ConfigLoader.menuLabels[1], Command.OK, 1);
		addCommand(backCommand);
	}
	
	public final void setSelected(int selected) {
		this.selected = selected;
		// This needs the items array, which appendItems only builds when selected was 0 or more.
		for (int i = 0; i < items.length; i++) {
			set(i, (this.selected == i ? "[x] " : "") + items[i], null);
		}
	}
	
	public abstract void onSelect(int i);
	
	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.backCommand) {
			app.showBoard();
		}
		else {
			// On an IMPLICIT List, choosing an item delivers the list's select command here, so
			// any command other than Back counts as a selection.
			onSelect(getSelectedIndex());
		}
	}
	
}
