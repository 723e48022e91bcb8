/*
 * Checks start-up: a splash screen, then the title drawing its soft-key labels and the hi-score. A
 * score saved straight to the store shows on the title after a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashThenTitleWithSoftKeysAndStoredHiScore() {
		long started = System.currentTimeMillis();
		RapiddoBattle midlet = Emulator.start();
		Emulator.await(midlet, SplashCanvas.class, 2000);
		TitleCanvas title = Emulator.await(midlet, TitleCanvas.class, 10000);
		// At least 2500 ms must pass between starting the emulator and the title.
		assertTrue(System.currentTimeMillis() - started >= 2500);
		assertEquals("Options\nExit\nHi-score 0\n", Emulator.drawn(title));

		HiScoreStore store = new HiScoreStore("capcom.rb.hiscore");
		store.setScore(1234);
		store.saveScores();
		title.keyPressed(-7);
		Emulator.awaitDestroyed(midlet);
		RapiddoBattle again = Emulator.restart(midlet);
		title = Emulator.await(again, TitleCanvas.class, 10000);
		assertEquals("Options\nExit\nHi-score 1234\n", Emulator.drawn(title));
	}
}
