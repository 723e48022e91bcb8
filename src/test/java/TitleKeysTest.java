/*
 * Checks the title's soft keys. The left one opens the five-row menu without Continue, and after
 * Back the right one destroys the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TitleKeysTest {

	@Test
	public void leftSoftKeyOpensTheMenuAndRightSoftKeyExits() {
		RapiddoBattle midlet = Emulator.start();
		Emulator.await(midlet, TitleCanvas.class, 10000).keyPressed(-6);
		MenuList menu = Emulator.await(midlet, MenuList.class, 2000);
		assertArrayEquals(new String[] {"New game", "Settings", "Instructions", "About", "Exit"},
				Emulator.rows(menu));

		menu.commandAction(RapiddoBattle.backCommand, menu);
		Emulator.await(midlet, TitleCanvas.class, 2000).keyPressed(-7);
		Emulator.awaitDestroyed(midlet);
	}
}
