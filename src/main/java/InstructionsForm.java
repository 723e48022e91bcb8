/*
 * Shows a fixed help text on how to play, with a Back command that calls
 * RapiddoBattle.returnFromInstructions to show the menu again and drop this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionsForm extends Form implements CommandListener {

	private final RapiddoBattle game;

	public InstructionsForm(RapiddoBattle root) {
		super("Instructions");
		this.game = root;

		insertInstructions();

		addCommand(RapiddoBattle.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == this && c == RapiddoBattle.backCommand) {
			game.returnFromInstructions();
		}
	}

	/**
	 * The figures in this text (stages, rounds, hit points, timer) live only in this string and
	 * are not read from any field, so editing them changes only what is displayed.
	 */
	private void insertInstructions() {
		append("There are a total " + "of 8 stages, 3 rounds per " +
		"stage. Ryu is required to win " + "2 rounds to clear each stage. " +
		"Control Ryu's attacking and " + "blocking movements by keying in " +
		"the number shown on the screen " + "(shown in the yellow circle).\n" +
		"\n" + "At the beginning of each round, " +
		"both players' health points (HP) start " + "at 100 and time starts " +
		"counting down from 99. " + "Players' HP decreases whenever they " +
		"are hit. The player whose HP " + "reaches zero first loses the round. " +
		"When the time runs out, the player " + "with the higher HP level " + "wins the round. " +
		"Ryu will restart from stage 1 if he fails " + "to clear any of the stages.");
	}
}
