/*
 * Runs the MIDlet and moves the user between its screens: splash, title, menu, settings,
 * instructions, about and the battle canvas. It owns the stores for the high score and for the
 * sound and vibration settings. It loads both stores when it is built and writes them back
 * whenever a setting or the score changes. The screens call back into its public methods, which
 * swap the current Displayable and null out screens no longer shown so their memory can be
 * reclaimed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class RapiddoBattle extends MIDlet {

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public static final Command backCommand = new Command("Back", Command.BACK, 1);
	
	public static final Command changeCommand = new Command("Change", Command.OK, 1);
	
	public static final String[] menuItems = {
		"New game", "Settings", "Instructions", "About", "Exit"};
	
	public static final String[] continueMenuItems = {
		"Continue", "New game", "Settings",
		"Instructions", "About", "Exit"};
	
	/**
	 * The store names are lookup keys, so renaming one means data saved under the old name is no
	 * longer found.
	 */
	private static final HiScoreStore hiScoreStore = new HiScoreStore("capcom.rb.hiscore");
	
	/**
	 * After construction this points at the array owned by hiScoreStore, so getHiScore reads the
	 * store's current value.
	 */
	private static int[] hiScores = new int[1];
	
	private static final SettingsStore settingsStore = new SettingsStore("capcom.rb.sndvib");
	
	private int[] settingsValues = new int[1];
	
	private boolean soundOn = true;
	
	private boolean vibrationOn = true;
	
	private Display display = null;
	
	private MenuList menuList;
	
	private SplashCanvas splashCanvas = new SplashCanvas(this);
	
	private BattleCanvas gameCanvas;
	
	private AboutForm aboutForm;
	
	private InstructionsForm instructionsForm;
	
	private SettingsList settingsList;
	
	private TitleCanvas titleCanvas;

	public RapiddoBattle() {
		display = Display.getDisplay(this);

		// The splash is shown before the stores are read, and its loader thread later calls
		// showTitle on its own.
		display.setCurrent(splashCanvas);
		splashCanvas.startLoader();

		restoreSettings();

		// Any nonzero result, such as a missing or unreadable store, discards the store and falls
		// back to a score of 0.
		if (hiScoreStore.loadScores() != 0) {
			hiScoreStore.deleteStore();
			hiScoreStore.resetScores();
			hiScores = hiScoreStore.getScores();
		} else {
			hiScores = hiScoreStore.getScores();
		}
	}

	public final void startApp() {
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		if (gameCanvas != null) {
			gameCanvas.finishGame(unconditional);
		}
	}

	public final void showTitle() {
		splashCanvas.releaseLogo();
		titleCanvas = new TitleCanvas(this);
		display.setCurrent(titleCanvas);
		splashCanvas = null;
	}

	public final void showMenu() {
		// Requires titleCanvas to be set; showMenu is reached only from a TitleCanvas made by
		// showTitle, showTitleFromGame or exitGameToTitle.
		titleCanvas.releaseLogo();

		// The list is rebuilt only after newGame or continueGame cleared it, so Settings,
		// Instructions and About return to the same list object.
		if (menuList == null) {
			menuList = new MenuList(this);
			menuList.buildMenu(0);
		}
		display.setCurrent(menuList);
		titleCanvas = null;
	}

	public final void quitFromTitle() {
		destroyApp(true);
		notifyDestroyed();
	}

	public final void continueGame() {
		gameCanvas.setHudSound(soundOn);
		gameCanvas.setHudVibration(vibrationOn);
		gameCanvas.loadImages();
		display.setCurrent(gameCanvas);
		gameCanvas.resumeGame();
		menuList = null;
	}

	public final void newGame() {
		if (gameCanvas != null) {
			gameCanvas.reset();
		}
		gameCanvas = null;
		gameCanvas = new BattleCanvas(this);
		gameCanvas.setHudSound(soundOn);
		gameCanvas.setHudVibration(vibrationOn);
		display.setCurrent(gameCanvas);
		gameCanvas.startGame();
		menuList = null;
	}

	public final void showSettings() {
		settingsList = new SettingsList(this);
		display.setCurrent(settingsList);
	}

	public final void showInstructions() {
		instructionsForm = new InstructionsForm(this);
		display.setCurrent(instructionsForm);
	}

	public final void showAbout() {
		aboutForm = new AboutForm(this);
		display.setCurrent(aboutForm);
	}

	public final void quitFromMenu() {
		destroyApp(true);
		notifyDestroyed();
	}

	public final void showTitleFromGame() {
		titleCanvas = new TitleCanvas(this);
		display.setCurrent(titleCanvas);
	}

	public final void showMenuWithContinue() {
		gameCanvas.releaseSprites();

		menuList = new MenuList(this);
		menuList.buildMenu(1);
		display.setCurrent(menuList);
	}

	public final void exitGameToTitle() {
		if (gameCanvas != null) {
			gameCanvas.reset();
		}
		gameCanvas = null;
		titleCanvas = new TitleCanvas(this);
		display.setCurrent(titleCanvas);
	}

	public final void returnFromSettings() {
		// The return methods rely on menuList being set, which holds because these screens are
		// opened only from the menu.
		display.setCurrent(menuList);
		settingsList = null;
	}

	public final void returnFromInstructions() {
		display.setCurrent(menuList);
		instructionsForm = null;
	}

	public final void returnFromAbout() {
		display.setCurrent(menuList);
		aboutForm = null;
	}

	public final void setVibration(boolean value) {
		this.vibrationOn = value;
		settingsStore.setVibration(this.vibrationOn);
		settingsStore.saveValues();
		// The store's array holds the combined code 0 to 3; restoreSettings shows how it maps to
		// the two flags.
		settingsValues = settingsStore.getValues();
	}

	public final void setSound(boolean value) {
		this.soundOn = value;
		settingsStore.setSound(this.soundOn);
		settingsStore.saveValues();
		settingsValues = settingsStore.getValues();
	}

	public final boolean isSoundOn() {
		return soundOn;
	}

	public final boolean isVibrationOn() {
		return vibrationOn;
	}

	public final int getHiScore() {
		return hiScores[0];
	}

	public final void recordScore(int value) {
		hiScoreStore.setScore(value);
		hiScoreStore.saveScores();
		hiScores = hiScoreStore.getScores();
	}

	private void restoreSettings() {
		if (settingsStore.loadValues() != 0) {
			settingsStore.deleteStore();
			settingsStore.resetValues();
			settingsValues = settingsStore.getValues();
		} else {

			settingsValues = settingsStore.getValues();
		}

		// stored value: bit 2 is sound, bit 1 is vibration
		if (settingsValues[0] == 0) {
			soundOn = false;
			vibrationOn = false;
		} else if (settingsValues[0] == 1) {
			soundOn = false;
			vibrationOn = true;
		} else if (settingsValues[0] == 2) {
			soundOn = true;
			vibrationOn = false;
		} else if (settingsValues[0] == 3) {
			soundOn = true;
			vibrationOn = true;
		}
	}
}
