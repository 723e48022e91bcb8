/*
 * Shows a logo centered on a solid background while a background thread counts whole seconds, then
 * asks RapiddoBattle to switch to the title screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

	private final RapiddoBattle game;

	private int sw;

	private int sh;

	private Image image = null;

	private int off = 0;

	private Thread loaderThread = null;

	private int secs = 0;

	private int maxSecs = 2;

	public SplashCanvas(RapiddoBattle root) {
		this.game = root;

		this.sw = getWidth();
		this.sh = getHeight();

		try {
			this.image = Image.createImage("/c.png");
		} catch (IOException ex) {
		}
	}

	public final void releaseLogo() {
		image = null;
		System.gc();
	}

	public final void paint(Graphics g) {
		g.setColor(0x000045);
		g.fillRect(0, 0, sw, sh);
		g.drawImage(image, sw / 2, sh / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	final void startLoader() {
		loaderThread = new Thread(this);
		loaderThread.start();
	}

	public final void run() {
		boolean looper = true;

		while (looper) {
			// With maxSecs 2 the loop sleeps three times, as secs becomes 1, 2 and 3, before secs
			// > maxSecs ends it, so the splash stays for about three seconds.
			if (secs > maxSecs) {
				looper = false;
			} else {
				secs++;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					game.showTitle();
				}
			}
		}
		game.showTitle();
	}
}
