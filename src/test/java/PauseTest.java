/*
 * Checks pausing. The left soft key mid-battle opens a six-row menu led by Continue, ends the
 * battle's stepping thread and clears chr. Continue shows the same canvas, sets chr again and lets
 * the timer count down from where it stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void softKeyShowsContinueWhichResumesTheSameBattle() throws InterruptedException {
		RapiddoBattle midlet = Emulator.start();
		BattleCanvas canvas = Emulator.newGame(midlet);
		Emulator.awaitTarget(canvas);
		canvas.keyPressed(-6);
		MenuList menu = Emulator.await(midlet, MenuList.class, 2000);
		assertArrayEquals(new String[] {"Continue", "New game", "Settings", "Instructions", "About", "Exit"},
				Emulator.rows(menu));
		Thread stepper = (Thread) Emulator.get(canvas, "thread");
		// Allows up to five seconds for the thread to end; isAlive then tells whether the pause
		// stopped it.
		stepper.join(5000);
		assertFalse(stepper.isAlive());
		assertNull(Emulator.get(canvas, "chr"));
		int stopped = Emulator.getInt(canvas, "timer");

		Emulator.select(menu, 0);
		assertSame(canvas, Emulator.await(midlet, BattleCanvas.class, 2000));
		assertNotNull(Emulator.get(canvas, "chr"));
		long end = System.currentTimeMillis() + 5000;
		while (Emulator.getInt(canvas, "timer") >= stopped && System.currentTimeMillis() < end) {
			Emulator.sleep(10);
		}
		int timer = Emulator.getInt(canvas, "timer");
		// The timer must have dropped, but by less than 2000, so it went on from the stopped
		// value.
		assertTrue(timer < stopped && timer > stopped - 2000);
	}
}
