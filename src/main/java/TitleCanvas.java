/*
 * Draws the title screen (a logo, a soft key bar labelled Options and Exit, and the stored high
 * score) and maps the two soft keys to the menu and to quitting.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleCanvas extends FullCanvas {

	private final RapiddoBattle game;

	private int sw;

	private int sh;

	private Image image = null;

	private Font font;

	private String softKey;

	public TitleCanvas(RapiddoBattle root) {
		this.game = root;

		this.font = RapiddoBattle.smallFont;
		this.sw = getWidth();
		this.sh = getHeight();

		try {
			this.image = Image.createImage("/l.png");
		} catch (IOException ex) {
		}
	}

	public final void releaseLogo() {
		image = null;
		System.gc();
	}

	public final void paint(Graphics g) {
		try {
			g.setColor(0x000000);
			g.fillRect(0, 0, sw, sh);
			g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			int hf = g.getFont().getHeight();
			g.setColor(0xffffff);
			// The bar is one pixel taller than the font and sits on the bottom edge; with a
			// 14-pixel font on a 208-pixel screen it spans y 193 to 207, and the labels start at y
			// 194.
			g.fillRect(0, sh - (hf + 1), sw, hf + 1);
			g.setColor(0x000000);
			softKey = "Options";
			g.drawString(softKey, 2, sh - hf, Graphics.LEFT | Graphics.TOP);
			softKey = "Exit";
			int sm = g.getFont().stringWidth(softKey);
			g.drawString(softKey, sw - sm - 2, sh - hf, Graphics.LEFT | Graphics.TOP);
			
			g.setFont(font);
			g.setColor(0xffffff);
			String label = "Hi-score";
			label += " ";
			label += game.getHiScore();
			g.drawString(label, sw / 2, sh / 2 + 18, Graphics.HCENTER | Graphics.BASELINE);
		} catch (Exception ex) {
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			// -6 and -7 are the FullCanvas left and right soft key codes, matching the Options and
			// Exit labels.
			case -6:
				game.showMenu();
				break;
			case -7:
				game.quitFromTitle();
				break;
		}
	}
}
