/*
 * Plays three fixed tone sequences and drives the device vibrator during a battle, behind a lazily
 * created singleton. Each public play call goes through a synchronized method that compares a
 * request priority with the priority of the sound last started. The sound listener sets that
 * priority back to 0 once a sound stops, so the next request can start. The sound and vibration
 * flags are volatile and can be switched at any time; when a flag is off, the play or vibrate
 * calls do nothing.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

class BattleHud implements SoundListener {

	public static BattleHud instance;
	
	private volatile boolean soundEnabled = true;
	
	private volatile boolean vibrationEnabled = true;
	
	private Sound soundOne = null;
	
	private Sound soundTwo = null;

	private Sound soundThree = null;
	
	/**
	 * Priority of the sound last started, or 0 once it has stopped or failed; written both by the
	 * play methods and by the listener.
	 */
	private volatile int priority = 0;

	private static byte[] soundDataOne = {
		0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x0f, 0x1c, (byte) 0xcb, 0x6a, 0x27, 0x42,
		0x74, 0x27, 0x40, 0x00 };
	
	private static byte[] soundDataTwo = {
		0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x11, 0x1c, (byte) 0xcb, 0x64, 0x68, 0x6a,
		(byte) 0x87, 0x28, (byte) 0xa2, 0x34, 0x00 };

	private static byte[] soundDataThree = {
		0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x13, 0x1c, (byte) 0xcb, 0x6a, 0x27, 0x42,
		0x54, 0x23, 0x44, (byte) 0x9a, (byte) 0xa0, 0x00 };

	private BattleHud() {
		soundOne = new Sound(soundDataOne, Sound.FORMAT_TONE);
		soundTwo = new Sound(soundDataTwo, Sound.FORMAT_TONE);
		soundThree = new Sound(soundDataThree, Sound.FORMAT_TONE);
		
		soundOne.init(soundDataOne, Sound.FORMAT_TONE);
		soundTwo.init(soundDataTwo, Sound.FORMAT_TONE);
		soundThree.init(soundDataThree, Sound.FORMAT_TONE);

		// With this object as listener, every state change of the three sounds reaches
		// soundStateChanged.
		soundOne.setSoundListener(this);
		soundTwo.setSoundListener(this);
		soundThree.setSoundListener(this);
	}

	public static final BattleHud getInstance() {
		if (instance == null) {
			instance = new BattleHud();
		}
		return instance;
	}

	public final void soundStateChanged(Sound sound, int state) {
		// While sound is disabled, stop events leave the priority unchanged.
		if (this.soundEnabled) {
			if ((sound == soundOne) && state == Sound.SOUND_STOPPED) {
				priority = 0;
			} else if ((sound == soundTwo) &&
			state == Sound.SOUND_STOPPED) {
				priority = 0;
			} else if ((sound == soundThree) && state == Sound.SOUND_STOPPED) {
				priority = 0;
			}
		}
	}

	public final void enableSound() {
		setSoundEnabled(true);
	}

	public final void disableSound() {
		setSoundEnabled(false);
	}

	public final void enableVibration() {
		setVibrationEnabled(true);
	}

	public final void disableVibration() {
		setVibrationEnabled(false);
	}

	public final void stopSounds() {
		if (soundOne.getState() == Sound.SOUND_PLAYING) {
			soundOne.stop();
		}
		if (soundTwo.getState() == Sound.SOUND_PLAYING) {
			soundTwo.stop();
		}
		if (soundThree.getState() == Sound.SOUND_PLAYING) {
			soundThree.stop();
		}
	}

	public final void stopVibration() {
		DeviceControl.stopVibra();
	}

	/**
	 * All three public play methods request priority 3, and priority only ever holds 0 or 3, so
	 * the check 3 >= priority passes and each request plays.
	 */
	public final void playSoundOne() {
		playFirst(3);
	}

	public final void playSoundTwo() {
		playSecond(3);
	}

	public final void playSoundThree() {
		playThird(3);
	}

	public final void vibrate() {
		if (vibrationEnabled) {
			try {
				// Runs the vibrator at level 50 for 100 milliseconds; any exception is swallowed,
				// so a failure here never reaches the caller.
				DeviceControl.startVibra(50, 100);
			} catch (Exception ex) {
			}
		}
	}

	// a sound only starts if its priority is not lower than the one playing
	private synchronized void playFirst(int priority) {
		if (soundEnabled) {
			if (priority >= this.priority) {
				try {
					soundOne.play(1);
					this.priority = priority;
				} catch (Exception ex) {
					// Falling back to 0 keeps a failed play from blocking later requests.
					this.priority = 0;
				}
			}
		}
	}

	private synchronized void playSecond(int priority) {
		if (soundEnabled) {
			if (priority >= this.priority) {
				try {
					soundTwo.play(1);
					this.priority = priority;
				} catch (Exception ex) {
					this.priority = 0;
				}
			}
		}
	}

	private synchronized void playThird(int priority) {
		if (soundEnabled) {
			if (priority >= this.priority) {
				try {
					soundThree.play(1);
					this.priority = priority;
				} catch (Exception ex) {
					this.priority = 0;
				}
			}
		}
	}

	private synchronized void setSoundEnabled(boolean value) {
		this.soundEnabled = value;
	}

	private synchronized void setVibrationEnabled(boolean value) {
		this.vibrationEnabled = value;
	}
}
