import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs RapiddoBattle in MicroEmulator's headless host, with record stores in memory
 * and the MIDlet loaded from the test's own class path, and waits on its screens with a bounded
 * poll.
 */
final class Emulator {

	/** The key for each target frame: 1, 4, 7, 3, 6, 9 and, from stage 4, 5. */
	static final int[] KEYS = {Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM7, Canvas.KEY_NUM3, Canvas.KEY_NUM6,
		Canvas.KEY_NUM9, Canvas.KEY_NUM5};

	/** Everything printed while the tests run, the handset stand-ins' lines among it. */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private Emulator() {
	}

	/** Starts the emulator with the MIDlet and returns the MIDlet. */
	static RapiddoBattle start() {
		final PrintStream console = System.out;
		// Each byte goes both to the console and to out. The lock lets the tests read out while
		// game threads print.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (out) {
					out.write(b);
				}
			}
		}, true));
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "RapiddoBattle"});
		// null lets any RapiddoBattle instance count as started.
		return midlet(null);
	}

	/** Starts the MIDlet again in the same emulator, so with the same record stores. */
	static RapiddoBattle restart(RapiddoBattle old) {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return midlet(old);
	}

	private static RapiddoBattle midlet(RapiddoBattle old) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			// Skips the old instance, so a restart waits for the new MIDlet and does not return
			// the destroyed one.
			if (m instanceof RapiddoBattle && m != old) {
				return (RapiddoBattle) m;
			}
			sleep(20);
		}
		throw new AssertionError("the MIDlet did not start");
	}

	static Displayable current(RapiddoBattle midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the current screen is of the given type and returns it. */
	static <T> T await(RapiddoBattle midlet, Class<T> type, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Displayable d = current(midlet);
			if (type.isInstance(d)) {
				return type.cast(d);
			}
			sleep(20);
		}
		throw new AssertionError("no " + type.getName() + " in " + millis + " ms; current: " + current(midlet));
	}

	static void awaitDestroyed(RapiddoBattle midlet) {
		long end = System.currentTimeMillis() + 10000;
		// Done once the bridge's current MIDlet is any other object or null.
		while (MIDletBridge.getCurrentMIDlet() == midlet) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet was not destroyed");
			}
			sleep(20);
		}
	}

	/** From the title: opens the menu, starts a new game and returns its canvas. */
	static BattleCanvas newGame(RapiddoBattle midlet) {
		// -6 is the left soft key. Row 0 of the title's menu is New game.
		await(midlet, TitleCanvas.class, 10000).keyPressed(-6);
		select(await(midlet, MenuList.class, 2000), 0);
		return await(midlet, BattleCanvas.class, 2000);
	}

	/** Waits until the battle is in one of the states and returns it. */
	static int awaitMode(BattleCanvas canvas, long millis, int... modes) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			int mode = getInt(canvas, "mode");
			for (int i = 0; i < modes.length; i++) {
				if (mode == modes[i]) {
					return mode;
				}
			}
			// A state that begins and ends within one 5 ms poll can be missed.
			sleep(5);
		}
		throw new AssertionError("the battle stayed out of those states; mode " + getInt(canvas, "mode"));
	}

	/** Waits for a target (state 9 on the left side, 13 on the right) and returns the state. */
	static int awaitTarget(BattleCanvas canvas) {
		// 30 s leaves room for the stage and round titles between targets.
		return awaitMode(canvas, 30000, 9, 13);
	}

	/** Presses the key of the target shown, or a wrong one, and waits for the exchange's result. */
	static void answer(BattleCanvas canvas, boolean hit) {
		int target = getInt(canvas, "target");
		// (target + 1) % 6 differs from every target 0 to 6, so the key is always wrong. Target 6
		// (key 5) gets key 4.
		canvas.keyPressed(KEYS[hit ? target : (target + 1) % 6]);
		// Every state an exchange can lead to must be listed, or the wait fails after 5 s.
		awaitMode(canvas, 5000, 11, 15, 6, 7, 16, 18, 22, 23, 24, 27);
	}

	/** Chooses a row of a list as the select key does. */
	static void select(List list, int row) {
		list.setSelectedIndex(row, true);
		((javax.microedition.lcdui.CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}

	/** Presses Change on a row of the settings list. */
	static void change(SettingsList list, int row) {
		list.setSelectedIndex(row, true);
		list.commandAction(RapiddoBattle.changeCommand, list);
	}

	/** The best score as the game's record store holds it. */
	static int storedBest() {
		HiScoreStore store = new HiScoreStore("capcom.rb.hiscore");
		// 0 means loaded. A store that was never saved gives 2.
		if (store.loadScores() != 0) {
			throw new AssertionError("the hi-score store did not load");
		}
		return store.getScores()[0];
	}

	static String[] rows(List list) {
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getString(i);
		}
		return rows;
	}

	/** Paints the canvas and returns the strings it drew, one per line. */
	static String drawn(Canvas canvas) {
		Recorder g = new Recorder(canvas.getWidth(), canvas.getHeight());
		try {
			// getMethod finds only public methods, so this works only on canvases that declare
			// paint public.
			Method paint = canvas.getClass().getMethod("paint", Graphics.class);
			paint.invoke(canvas, g);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return g.text.toString();
	}

	static String printed() {
		synchronized (out) {
			return out.toString();
		}
	}

	static int getInt(Object o, String name) {
		return ((Integer) get(o, name)).intValue();
	}

	static Object get(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o.getClass(), name).set(o, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		// Only fields declared in the object's own class are found, not inherited ones.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Calls a method of the object by name, a private one too. */
	static Object call(Object o, String name, Object... args) {
		try {
			// Takes the first declared method with the name, whatever its parameters, so an
			// overloaded name may get the wrong one. Inherited methods are not found.
			Method[] methods = o.getClass().getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name)) {
					methods[i].setAccessible(true);
					return methods[i].invoke(o, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Plays until the game is lost, scoring with the given number of hits on the right side. */
	static void loseGame(BattleCanvas canvas, int hits) {
		// States 22 to 24 end the game, and the others listed are targets. Left-side targets get
		// wrong keys, so Ryu keeps taking blows.
		while (awaitMode(canvas, 30000, 9, 13, 22, 23, 24) < 22) {
			// hits is counted down only on right-side targets, because && stops before it
			// otherwise.
			boolean hit = getInt(canvas, "mode") == 13 && hits-- > 0;
			answer(canvas, hit);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Draws on a real image and keeps each string drawn; a null image fails as on the screen. */
	private static final class Recorder extends Graphics {

		final StringBuffer text = new StringBuffer();

		private final Graphics g;

		Recorder(int width, int height) {
			g = Image.createImage(width, height).getGraphics();
		}

		public void setColor(int rgb) {
			g.setColor(rgb);
		}

		public void setColor(int r, int gr, int b) {
			g.setColor(r, gr, b);
		}

		public void fillRect(int x, int y, int w, int h) {
			g.fillRect(x, y, w, h);
		}

		public void setClip(int x, int y, int w, int h) {
			g.setClip(x, y, w, h);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			g.drawImage(img, x, y, anchor);
		}

		public Font getFont() {
			return g.getFont();
		}

		public void setFont(Font font) {
			g.setFont(font);
		}

		public void drawString(String s, int x, int y, int anchor) {
			g.drawString(s, x, y, anchor);
			// One line per string in drawing order, which the tests compare exactly.
			text.append(s).append('\n');
		}
	}
}
