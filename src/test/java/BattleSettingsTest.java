import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleSettingsTest {

	/** Plays until Ryu is hit once and returns what the handset stand-ins printed meanwhile. */
	private static String hitRyu(BattleCanvas canvas) {
		// Marks the current end of standard output, so only lines printed during this hit are
		// returned.
		int from = Emulator.printed().length();
		while (Emulator.awaitTarget(canvas) != 9) {
			// Wrong keys on right-side targets let play run on until a left-side target, state 9,
			// comes up.
			Emulator.answer(canvas, false);
		}
		int lhp = Emulator.getInt(canvas, "lhp");
		Emulator.answer(canvas, false);
		assertTrue(Emulator.getInt(canvas, "lhp") < lhp);
		return Emulator.printed().substring(from);
	}

	@Test
	public void tonesAndVibrationFollowTheSettingsAlsoAfterContinue() {
		RapiddoBattle midlet = Emulator.start();
		BattleCanvas canvas = Emulator.newGame(midlet);
		String handset = hitRyu(canvas);
		assertTrue(handset.contains("sound: play"));
		assertTrue(handset.contains("vibra: start"));

		canvas.keyPressed(-6);
		Emulator.select(Emulator.await(midlet, MenuList.class, 2000), 2);
		SettingsList settings = Emulator.await(midlet, SettingsList.class, 2000);
		// Row 0 is sound and row 1 vibration, both on at first, so one change each turns both off.
		for (int row = 0; row < 2; row++) {
			Emulator.change(settings, row);
		}
		settings.commandAction(RapiddoBattle.backCommand, settings);
		MenuList menu = Emulator.await(midlet, MenuList.class, 2000);
		assertEquals("Continue", menu.getString(0));
		Emulator.select(menu, 0);
		assertSame(canvas, Emulator.await(midlet, BattleCanvas.class, 2000));

		handset = hitRyu(canvas);
		assertFalse(handset.contains("sound: play"));
		assertFalse(handset.contains("vibra: start"));
	}
}
