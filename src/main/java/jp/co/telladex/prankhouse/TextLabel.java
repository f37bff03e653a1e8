package jp.co.telladex.prankhouse;

/**
 * A line of text drawn on the game view: a DM message or a DF flag label, placed at x, y in
 * screen pixels and drawn in the colour r, g, b.
 */
final class TextLabel {
	private final int x;
	private final int y;
	private final int red;
	private final int green;
	private final int blue;
	private final String text;

	/**
	 * house and no are not stored; a label keeps only its place, colour and text.
	 */
	public TextLabel(PrankHouse house, int no, int x, int y, int red, int green, int blue, String text) {
		this.x = x;
		this.y = y;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getRed() {
		return red;
	}

	public final int getGreen() {
		return green;
	}

	public final int getBlue() {
		return blue;
	}
}
