/*
 * Stand-in for the handset's vibrator (Nokia's DeviceControl), which no registry serves and this
 * machine does not have. It does not vibrate: it reports each request as one line on standard
 * output, so a run shows what the handset would do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	private DeviceControl() {
	}

	public static void startVibra(int frequency, long duration) {
		System.out.println("vibra: start " + frequency + " for " + duration + " ms");
	}

	public static void stopVibra() {
		System.out.println("vibra: stop");
	}
}
