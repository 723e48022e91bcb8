/*
 * Stand-in for Nokia's SoundListener, which no registry serves: it hears the state changes of a
 * Sound stand-in.
 */
package com.nokia.mid.sound;

public interface SoundListener {

	void soundStateChanged(Sound sound, int event);
}
