import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

	@Test
	public void titlesThenExchangesOnBothSides() {
		RapiddoBattle midlet = Emulator.start();
		BattleCanvas canvas = Emulator.newGame(midlet);
		// State 3 shows the stage title, and state 5 the round title.
		Emulator.awaitMode(canvas, 3000, 3);
		assertTrue(Emulator.drawn(canvas).contains("Stage 1 of 8"));
		Emulator.awaitMode(canvas, 3000, 5);
		assertTrue(Emulator.drawn(canvas).contains("Round 1"));

		int left = 0; // left-side exchanges: a hit taken first, then dodges
		boolean right = false;
		// Loops until at least one blow taken and one dodge on the left and a hit on the right,
		// bounded so the test cannot loop forever.
		for (int i = 0; i < 40 && !(left > 1 && right); i++) {
			int mode = Emulator.awaitTarget(canvas);
			// The stance is 3 or more exactly when the target is on the right side.
			assertEquals(mode == 13, Emulator.getInt(canvas, "stance") >= 3);
			int lhp = Emulator.getInt(canvas, "lhp");
			int rhp = Emulator.getInt(canvas, "rhp");
			int score = Emulator.getInt(canvas, "score");
			int from = Emulator.printed().length();
			if (mode == 13) {
				Emulator.answer(canvas, true);
				// On stage 1 a hit on the right side costs 16.
				assertEquals(rhp - 16, Emulator.getInt(canvas, "rhp"));
				// An answer within the first steps of the 24 scores close to 100.
				assertTrue(Emulator.getInt(canvas, "score") - score > 90);
				right = true;
			} else {
				boolean dodge = left > 0;
				Emulator.answer(canvas, dodge);
				// On stage 1 a blow taken on the left side costs 40.
				assertEquals(dodge ? lhp : lhp - 40, Emulator.getInt(canvas, "lhp"));
				// The rising tone (17 bytes) for a dodge, the falling one (18 bytes) for a hit taken.
				assertTrue(Emulator.printed().substring(from).contains(dodge ? "play 17 tone" : "play 18 tone"));
				left++;
			}
		}
		assertTrue(left > 1 && right);
	}
}
