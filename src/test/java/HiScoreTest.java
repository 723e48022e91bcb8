/*
 * Checks that a lost game is saved only when it beats the stored best, and that the title shows
 * the best. The first game lands one right-side hit, so it scores above zero. The second lands
 * none and scores 0, which must leave the record and the title unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HiScoreTest {

	/**
	 * Plays to game-over, state 22, checks the banner drawn and waits for the return to the title.
	 */
	private static TitleCanvas lose(RapiddoBattle midlet, BattleCanvas canvas, int hits) {
		Emulator.loseGame(canvas, hits);
		Emulator.awaitMode(canvas, 5000, 22);
		assertTrue(Emulator.drawn(canvas).contains("GAME OVER"));
		return Emulator.await(midlet, TitleCanvas.class, 10000);
	}

	@Test
	public void aLostGameSavesOnlyAScoreAboveTheBest() {
		RapiddoBattle midlet = Emulator.start();
		BattleCanvas canvas = Emulator.newGame(midlet);
		TitleCanvas title = lose(midlet, canvas, 1);
		int best = Emulator.getInt(canvas, "score");
		assertTrue(best > 0);
		assertEquals(best, Emulator.storedBest());
		assertTrue(Emulator.drawn(title).endsWith("Hi-score " + best + "\n"));

		canvas = Emulator.newGame(midlet);
		title = lose(midlet, canvas, 0);
		assertEquals(0, Emulator.getInt(canvas, "score"));
		assertEquals(best, Emulator.storedBest());
		assertTrue(Emulator.drawn(title).endsWith("Hi-score " + best + "\n"));
	}
}
