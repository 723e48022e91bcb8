/*
 * Checks BattleCanvas's round, scoring, damage and timing rules without playing: each test writes
 * the canvas's private fields by reflection, calls one private rule method by name and reads back
 * what it changed. All tests share one canvas that is never shown, so each test sets every field
 * its rule reads.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The round, stage, scoring and damage rules of BattleCanvas, on a canvas that is not running. */
public class BattleRulesTest {

	private static BattleCanvas canvas;

	@BeforeClass
	public static void startEmulator() {
		canvas = new BattleCanvas(Emulator.start());
	}

	private static void set(String field, int value) {
		Emulator.set(canvas, field, Integer.valueOf(value));
	}

	/**
	 * Sets the round being played and each side's round wins. In the knockout cases lwin rises
	 * when the right side falls, so lwin is the left side's count.
	 */
	private static void wins(int round, int lwin, int rwin) {
		set("round", round);
		set("lwin", lwin);
		set("rwin", rwin);
	}

	private static boolean is(String rule) {
		return ((Boolean) Emulator.call(canvas, rule)).booleanValue();
	}

	private static int value(String field) {
		return Emulator.getInt(canvas, field);
	}

	@Test
	public void roundsAreBestOfThreeAndTwoLostRoundsEndTheGame() {
		wins(1, 0, 0);
		assertEquals(false, is("isRoundOver"));
		wins(1, 1, 0);
		assertEquals(true, is("isRoundOver"));
		assertEquals(false, is("isStageDecided"));
		Emulator.call(canvas, "decideWinner");
		assertEquals(Boolean.TRUE, Emulator.get(canvas, "ryuWon"));

		wins(2, 1, 1);
		assertEquals(true, is("isRoundOver"));
		assertEquals(false, is("isStageDecided"));
		Emulator.call(canvas, "decideWinner");
		assertEquals(Boolean.FALSE, Emulator.get(canvas, "ryuWon"));

		wins(2, 0, 2);
		// Two right-side wins decide the stage against the left side even in round 2. Two
		// left-side wins decide it the other way.
		assertEquals(true, is("isStageDecided"));
		assertEquals(true, is("isStageLost"));
		wins(3, 2, 1);
		assertEquals(true, is("isStageDecided"));
		assertEquals(false, is("isStageLost"));
		Emulator.call(canvas, "decideWinner");
		assertEquals(Boolean.TRUE, Emulator.get(canvas, "ryuWon"));
		// Round 3 at one win each is still open. In every case here a round is over once lwin plus
		// rwin reaches the round number.
		wins(3, 1, 1);
		assertEquals(false, is("isRoundOver"));
	}

	@Test
	public void aKnockoutOrTheLowerHpAtTimeOutLosesAndATieGoesToTheOpponent() {
		// Case 3 is a tie at time-out and goes to the right side. Case 4 has time left and no
		// knockout, so neither count moves.
		int[][] cases = { // lhp, rhp, timer, lwin after, rwin after
			{50, 0, 5000, 1, 0}, {0, 50, 5000, 0, 1}, {60, 40, 0, 1, 0}, {40, 40, 0, 0, 1}, {40, 40, 5000, 0, 0}};
		for (int i = 0; i < cases.length; i++) {
			wins(1, 0, 0);
			set("lhp", cases[i][0]);
			set("rhp", cases[i][1]);
			set("timer", cases[i][2]);
			Emulator.call(canvas, "recordRoundResult");
			assertEquals("case " + i, cases[i][3], value("lwin"));
			assertEquals("case " + i, cases[i][4], value("rwin"));
		}
	}

	/** One exchange as states 10 and 14 run it: damage, streak, then score. */
	private static void exchange(int mode, boolean fail, int stepsTaken) {
		set("mode", mode);
		Emulator.set(canvas, "fail", Boolean.valueOf(fail));
		Emulator.call(canvas, "reduceGauge");
		Emulator.call(canvas, "updateStreak");
		// The scoring cases fit 100 minus the steps taken: a right-side hit after 20 steps gives
		// 80, and a left-side dodge after 10 steps gives 90.
		Emulator.call(canvas, "addScore", Integer.valueOf(stepsTaken));
	}

	@Test
	public void scoringFollowsTheSideTheAnswerTimeAndTheStreak() {
		set("stage", 1);
		set("round", 1);
		set("score", 0);
		set("combo", 0);
		exchange(14, true, 20);
		assertEquals(80, value("score"));
		exchange(14, true, 20);
		// The second hit in a row adds a 100 bonus to its 80.
		assertEquals(80 + 80 + 100, value("score"));
		assertEquals(2, value("combo"));
		// A right-side exchange without fail scores nothing and resets the streak.
		exchange(14, false, 20);
		assertEquals(260, value("score"));
		assertEquals(0, value("combo"));
		// On the left side it is reversed: fail false scores, and fail true scores nothing.
		exchange(10, false, 10);
		assertEquals(350, value("score"));
		exchange(10, true, 10);
		assertEquals(350, value("score"));

		set("score", 9999990);
		// 9999990 plus up to 100 stays capped at 9999999, the largest seven-digit score.
		exchange(10, false, 0);
		assertEquals(9999999, value("score"));
	}

	@Test
	public void damageDependsOnSideStageAndRound() {
		// Left damage grows from 40 with stage and round, while right damage falls from 16 to 10.
		int[][] cases = { // stage, round, left damage, right damage
			{1, 1, 40, 16}, {2, 2, 45, 16}, {3, 1, 40, 14}, {5, 1, 40, 12}, {6, 1, 40, 12}, {7, 1, 50, 10},
			{8, 2, 55, 10}};
		for (int i = 0; i < cases.length; i++) {
			set("stage", cases[i][0]);
			set("round", cases[i][1]);
			set("lhp", 100);
			set("rhp", 100);
			exchange(10, false, 0);
			exchange(14, false, 0);
			assertEquals(100, value("lhp"));
			assertEquals(100, value("rhp"));
			exchange(10, true, 0);
			exchange(14, true, 0);
			assertEquals("stage " + cases[i][0], 100 - cases[i][2], value("lhp"));
			assertEquals("stage " + cases[i][0], 100 - cases[i][3], value("rhp"));
		}
	}

	@Test
	public void theAnswerWindowShrinksWithTheStage() {
		// Stage 7 in round 2 already has stage 8's 9 steps, so the round shortens the window too.
		int[][] cases = { // stage, round, steps
			{1, 1, 24}, {2, 1, 18}, {3, 1, 18}, {4, 1, 14}, {5, 1, 14}, {6, 1, 11}, {7, 1, 11}, {7, 2, 9}, {8, 1, 9}};
		for (int i = 0; i < cases.length; i++) {
			set("stage", cases[i][0]);
			set("round", cases[i][1]);
			assertEquals("stage " + cases[i][0], cases[i][2], ((Integer) Emulator.call(canvas, "answerTicks")).intValue());
		}
	}
}
