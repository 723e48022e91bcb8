/*
 * Checks that each Change flips one setting, relabels its row, updates the MIDlet and saves at
 * once. It also checks that a restart in the same emulator reads the saved value back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

	private static SettingsList openSettings(RapiddoBattle midlet) {
		Emulator.await(midlet, TitleCanvas.class, 10000).keyPressed(-6);
		Emulator.select(Emulator.await(midlet, MenuList.class, 2000), 1);
		return Emulator.await(midlet, SettingsList.class, 2000);
	}

	/**
	 * Reads the value straight from the record store, as the next start does.
	 */
	private static int stored() {
		SettingsStore store = new SettingsStore("capcom.rb.sndvib");
		assertEquals(0, store.loadValues());
		return store.getValues()[0];
	}

	@Test
	public void changesAreSavedAtOnceAndRestoredAtTheNextStart() {
		RapiddoBattle midlet = Emulator.start();
		SettingsList list = openSettings(midlet);
		assertArrayEquals(new String[] {"Sound on", "Vibration on"}, Emulator.rows(list));

		// The saved value packs sound as 2 and vibration as 1, so both on is 3. Sound off leaves
		// 1, vibration off then leaves 0, and sound on again gives 2.
		Emulator.change(list, 0);
		assertArrayEquals(new String[] {"Sound off", "Vibration on"}, Emulator.rows(list));
		assertFalse(midlet.isSoundOn());
		assertEquals(1, stored());
		Emulator.change(list, 1);
		assertArrayEquals(new String[] {"Sound off", "Vibration off"}, Emulator.rows(list));
		assertFalse(midlet.isVibrationOn());
		assertEquals(0, stored());
		Emulator.change(list, 0);
		assertTrue(midlet.isSoundOn());
		assertEquals(2, stored());

		list.commandAction(RapiddoBattle.backCommand, list);
		MenuList menu = Emulator.await(midlet, MenuList.class, 2000);
		Emulator.select(menu, 4);
		Emulator.awaitDestroyed(midlet);

		// Restart keeps the in-memory record stores, so the new MIDlet must list sound on and
		// vibration off.
		RapiddoBattle again = Emulator.restart(midlet);
		assertArrayEquals(new String[] {"Sound on", "Vibration off"}, Emulator.rows(openSettings(again)));
	}
}
