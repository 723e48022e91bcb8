/*
 * Stand-in for the handset's tone player (Nokia's Sound), which no registry serves. It plays no
 * audio: it keeps the state a caller reads (playing after play until stop), tells the listener
 * of each change, and reports each play and stop as one line on standard output.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	public static final int SOUND_PLAYING = 0;

	public static final int SOUND_STOPPED = 1;

	private byte[] data;

	private int state = SOUND_STOPPED;

	private SoundListener listener;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public int getState() {
		return state;
	}

	public void play(int loop) {
		System.out.println("sound: play " + data.length + " tone bytes x" + loop);
		changeState(SOUND_PLAYING);
	}

	public void stop() {
		System.out.println("sound: stop");
		changeState(SOUND_STOPPED);
	}

	private void changeState(int newState) {
		state = newState;
		if (listener != null) {
			listener.soundStateChanged(this, newState);
		}
	}
}
