/*
 * Checks both record formats by reading record 1 of each store as text. The hi-score is written as
 * seven zero-padded digits. The settings are a single digit in which sound is the 2 and vibration
 * the 1. Loading returns 0 on success and 2 when the store does not exist.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record formats of HiScoreStore and SettingsStore, in the emulator's record store. */
public class StoresTest {

	/**
	 * The stores need a running emulator, whose record stores live in memory for the run.
	 */
	@BeforeClass
	public static void startEmulator() {
		Emulator.start();
	}

	private static String record(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		String text = new String(store.getRecord(1));
		store.closeRecordStore();
		return text;
	}

	@Test
	public void hiScoreIsASevenDigitRecordAndAMissingStoreFailsToLoad() throws Exception {
		HiScoreStore store = new HiScoreStore("test.hiscore");
		assertEquals(2, store.loadScores());
		store.setScore(1234);
		assertEquals(0, store.saveScores());
		assertEquals("0001234", record("test.hiscore"));
		store.setScore(98765);
		store.saveScores();

		HiScoreStore loaded = new HiScoreStore("test.hiscore");
		assertEquals(0, loaded.loadScores());
		assertEquals(98765, loaded.getScores()[0]);
		loaded.deleteStore();
		assertEquals(2, loaded.loadScores());
	}

	@Test
	public void settingsKeepSoundInTheTwoAndVibrationInTheOne() throws Exception {
		// Each row starts from one value from 0 to 3, and each call sets or clears one flag. For
		// example, from 1, setSound(true) gives 3 and setVibration(false) gives 0.
		int[][] after = { // from 0..3: setSound(true), setSound(false), setVibration(true), setVibration(false)
			{2, 0, 1, 0}, {3, 1, 1, 0}, {2, 0, 3, 2}, {3, 1, 3, 2}};
		SettingsStore store = new SettingsStore("test.settings");
		for (int from = 0; from < 4; from++) {
			for (int call = 0; call < 4; call++) {
				store.getValues()[0] = from;
				if (call < 2) {
					store.setSound(call == 0);
				} else {
					store.setVibration(call == 2);
				}
				assertEquals("from " + from + ", call " + call, after[from][call], store.getValues()[0]);
			}
		}

		// Nothing has saved test.settings yet, so loading fails with 2 until the first save.
		assertEquals(2, store.loadValues());
		store.getValues()[0] = 2;
		assertEquals(0, store.saveValues());
		assertEquals("2", record("test.settings"));
		SettingsStore loaded = new SettingsStore("test.settings");
		assertEquals(0, loaded.loadValues());
		assertEquals(2, loaded.getValues()[0]);
	}
}
