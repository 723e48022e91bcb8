/*
 * Stand-in for Nokia's FullCanvas, which no registry serves: a small working replacement written
 * for this project. It is a Canvas that puts itself in full-screen mode, so the whole screen is
 * drawn by the game and the soft keys reach keyPressed (-6 left, -7 right on MicroEmulator).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
