// The "Tira Tiles" sample (reference source): a MIDlet that shows a board of tiles.
package tiratiles;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Draws a four-by-four checkerboard and has no commands or key handling.
 */
public class TiraTilesMIDlet extends MIDlet {
	protected void startApp() {
		Display.getDisplay(this).setCurrent(new Canvas() {
			protected void paint(Graphics g) {
				// Tiles are square and sized from the width alone, so the board fills the full
				// width; on a screen taller than wide the area below stays unpainted.
				int size = getWidth() / 4;
				for (int i = 0; i < 16; i++) {
					// Column i % 4 and row i / 4 share parity on alternate tiles: i = 5 is column
					// 1, row 1, so it takes the first color, while i = 1 is column 1, row 0, so it
					// takes the second.
					g.setColor(i % 2 == i / 4 % 2 ? 0x336699 : 0xCCCCCC);
					g.fillRect(i % 4 * size, i / 4 * size, size, size);
				}
			}
		});
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
