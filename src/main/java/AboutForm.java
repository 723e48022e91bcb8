/*
 * Shows a fixed about text with a Back command; Back calls RapiddoBattle.returnFromAbout, which
 * shows the menu again and drops this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutForm extends Form implements CommandListener {

	private final RapiddoBattle game;

	public AboutForm(RapiddoBattle root) {
		super("About");
		this.game = root;

		insertAbout();

		addCommand(RapiddoBattle.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// The shared backCommand instance is compared by identity, so only that exact command
		// returns to the menu.
		if (d == this) {
			if (c == RapiddoBattle.backCommand) {
				game.returnFromAbout();
			}
		}
	}

	private void insertAbout() {
		append("Street Fighter-\n" + "Rapiddo Battle\n" + "Version 1.0.0\n" +
		"\n" + "(C) NORTHWIND GAMES");
	}
}
