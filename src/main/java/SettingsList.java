/*
 * Lists the sound and vibration switches and toggles the selected one on Change or on a select
 * action. Each toggle rewrites the item label and calls RapiddoBattle, which saves the new state
 * at once. Back returns to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SettingsList extends List implements CommandListener {

	private final RapiddoBattle game;

	public SettingsList(RapiddoBattle root) {
		super("Settings", List.IMPLICIT);
		this.game = root;

		if (game.isSoundOn()) {
			insert(0, "Sound on", null);
		} else {
			insert(0, "Sound off", null);
		}

		if (game.isVibrationOn()) {
			insert(1, "Vibration on", null);
		} else {
			insert(1, "Vibration off", null);
		}

		addCommand(RapiddoBattle.changeCommand);
		addCommand(RapiddoBattle.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == this) {
			if (c == RapiddoBattle.backCommand) {
				game.returnFromSettings();
			} else {
				switch (getSelectedIndex()) {
					case 0:
						// Deleting and reinserting at the same index keeps sound at 0 and
						// vibration at 1; the new label shows the opposite of the state read just
						// before, and setSelectedIndex keeps the cursor on the changed item.
						delete(0);

						if (game.isSoundOn()) {
							insert(0, "Sound off", null);
							game.setSound(false);
						} else {
							insert(0, "Sound on", null);
							game.setSound(true);
						}
						setSelectedIndex(0, true);
						break;
					case 1:
						delete(1);

						if (game.isVibrationOn()) {
							insert(1, "Vibration off", null);
							game.setVibration(false);
						} else {
							insert(1, "Vibration on", null);
							game.setVibration(true);
						}
						setSelectedIndex(1, true);
						break;
				}
			}
		}
	}
}
