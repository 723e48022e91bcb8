/*
 * An implicit list that serves as the main menu in one of two layouts: mode 1 puts a Continue
 * entry at the top, and any other mode shows the plain list. A selection is mapped by its index to
 * a RapiddoBattle call, and Back goes to the title screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class MenuList extends List implements CommandListener {

	private RapiddoBattle game;

	private int type = 0;

	public MenuList(RapiddoBattle root) {
		super("Street Fighter-RB", List.IMPLICIT);
		this.game = root;
	}

	/**
	 * Call this once after construction: it appends the items and registers the listener, so a
	 * second call on the same list would append the items again.
	 */
	public final void buildMenu(int mode) {
		this.type = mode;

		if (type == 1) {
			int counter = RapiddoBattle.continueMenuItems.length;

			for (int s = 0; s < counter; s++) {
				append(RapiddoBattle.continueMenuItems[s], null);
			}
		} else {
			int counter = RapiddoBattle.menuItems.length;

			for (int i = 0; i < counter; i++) {
				append(RapiddoBattle.menuItems[i], null);
			}
		}
		addCommand(RapiddoBattle.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == this) {
			if (c == RapiddoBattle.backCommand) {
				game.showTitleFromGame();
			} else {
				int off = getSelectedIndex();

				if (type == 1) {
					// Case numbers follow the order of continueMenuItems; in the plain layout
					// every action sits one index lower because Continue is absent, so both
					// switches must change along with the arrays.
					switch (off) {
						case 0:
							game.continueGame();
							break;
						case 1:
							game.newGame();
							break;
						case 2:
							game.showSettings();
							break;
						case 3:
							game.showInstructions();
							break;
						case 4:
							game.showAbout();
							break;
						case 5:
							game.quitFromMenu();
							break;
					}
				} else {
					switch (off) {
						case 0:
							game.newGame();
							break;
						case 1:
							game.showSettings();
							break;
						case 2:
							game.showInstructions();
							break;
						case 3:
							game.showAbout();
							break;
						case 4:
							game.quitFromMenu();
							break;
					}
				}
			}
		}
	}
}
