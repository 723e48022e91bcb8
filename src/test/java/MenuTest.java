/*
 * Walks the title menu. Back leads to a newly made title canvas. Instructions and About open forms
 * that hold their text, and each form's Back returns to the very same menu object. Exit, the last
 * of the five rows, destroys the MIDlet.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest {

	/**
	 * Both forms are expected to hold their text as a StringItem in their first item.
	 */
	private static String text(Form form) {
		return ((StringItem) form.get(0)).getText();
	}

	@Test
	public void backInstructionsAboutAndExit() {
		RapiddoBattle midlet = Emulator.start();
		TitleCanvas first = Emulator.await(midlet, TitleCanvas.class, 10000);
		first.keyPressed(-6);
		MenuList menu = Emulator.await(midlet, MenuList.class, 2000);
		menu.commandAction(RapiddoBattle.backCommand, menu);
		TitleCanvas second = Emulator.await(midlet, TitleCanvas.class, 2000);
		// Back shows a new TitleCanvas, not the one left before.
		assertNotSame(first, second);

		second.keyPressed(-6);
		menu = Emulator.await(midlet, MenuList.class, 2000);
		Emulator.select(menu, 2);
		InstructionsForm instructions = Emulator.await(midlet, InstructionsForm.class, 2000);
		assertTrue(text(instructions).startsWith("There are a total of 8 stages"));
		instructions.commandAction(RapiddoBattle.backCommand, instructions);
		assertSame(menu, Emulator.await(midlet, MenuList.class, 2000));

		Emulator.select(menu, 3);
		AboutForm about = Emulator.await(midlet, AboutForm.class, 2000);
		assertTrue(text(about).contains("Version 1.0.0"));
		about.commandAction(RapiddoBattle.backCommand, about);
		assertSame(menu, Emulator.await(midlet, MenuList.class, 2000));

		Emulator.select(menu, 4);
		Emulator.awaitDestroyed(midlet);
	}
}
