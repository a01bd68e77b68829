import javax.microedition.lcdui.Graphics;

/**
 * An abstract GUI widget with a position and a size.
 */
public abstract class Widget {

	/**
	 * the upper left position of this widget
	 */
	int posX, posY;

	/**
	 * the size of this widget
	 */
	int width, height;
	boolean visible;

	/**
	 * Sizes go through the setters, so a negative width or height fails at construction.
	 */
	Widget(int w, int h) {
		visible = true;
		setWidth(w);
		setHeight(h);
	}

	/**
	 * Sets the widget's position.
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 */
	public final void setPosition(int x, int y) {

		posX = x;
		posY = y;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public abstract void paint(Graphics g);

	/**
	 * Zero is accepted; a negative width throws IllegalArgumentException and leaves the old value.
	 */
	final void setWidth(int w) {

		if (w >= 0) {
			width = w;
		} else {
			throw new IllegalArgumentException();
		}
	}

	final void setHeight(int h) {

		if (h >= 0) {
			height = h;
		} else {
			throw new IllegalArgumentException();
		}
	}
}
