/*
 * Checks that Exit ends a running game and keeps its score as the best. Play dodges left-side
 * targets until one right-side target is hit, so the score is positive. Then a soft key opens the
 * in-game menu, whose row 5 is Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitFromTheMenuEndsTheRunningGameAndDestroysTheMidlet() {
		RapiddoBattle midlet = Emulator.start();
		BattleCanvas canvas = Emulator.newGame(midlet);
		while (Emulator.awaitTarget(canvas) != 13) {
			Emulator.answer(canvas, true);
		}
		Emulator.answer(canvas, true);
		canvas.keyPressed(-7);
		Emulator.select(Emulator.await(midlet, MenuList.class, 2000), 5);
		Emulator.awaitDestroyed(midlet);

		assertFalse(((Boolean) Emulator.get(canvas, "running")).booleanValue());
		int score = Emulator.getInt(canvas, "score");
		assertTrue(score > 0);
		assertEquals(score, Emulator.storedBest());
	}
}
