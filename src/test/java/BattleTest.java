import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

	@Test
	public void titlesThenExchangesOnBothSides() {
		RapiddoBattle midlet = Emulator.start();
		BattleCanvas canvas = Emulator.newGame(midlet);
		Emulator.awaitMode(canvas, 3000, 3);
		assertTrue(Emulator.drawn(canvas).contains("Stage 1 of 8"));
		Emulator.awaitMode(canvas, 3000, 5);
		assertTrue(Emulator.drawn(canvas).contains("Round 1"));

		boolean left = false;
		boolean right = false;
		for (int i = 0; i < 40 && !(left && right); i++) {
			int mode = Emulator.awaitTarget(canvas);
			assertEquals(mode == 13, Emulator.getInt(canvas, "hand") >= 3);
			int lhp = Emulator.getInt(canvas, "lhp");
			int rhp = Emulator.getInt(canvas, "rhp");
			int score = Emulator.getInt(canvas, "score");
			if (mode == 13) {
				Emulator.answer(canvas, true);
				assertEquals(rhp - 16, Emulator.getInt(canvas, "rhp"));
				assertTrue(Emulator.getInt(canvas, "score") > score);
				right = true;
			} else {
				Emulator.answer(canvas, left);
				assertEquals(left ? lhp : lhp - 40, Emulator.getInt(canvas, "lhp"));
				left = true;
			}
		}
		assertTrue(left && right);
	}
}
