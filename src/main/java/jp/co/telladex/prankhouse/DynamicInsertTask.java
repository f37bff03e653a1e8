/*
 * Carries the columns of an input-field script line over to the UI thread. The constructor stores
 * them, and run passes all of them with an input type to PrankHouse.drawEditText. The
 * twelve-argument form uses input type 2, which LinesTest reads back from a DIN field. The text
 * subclass calls the thirteen-argument form with 1 instead.
 */
package jp.co.telladex.prankhouse;

/**
 * Posted by the DIN script line: shows an input field for numbers with the line's 11 columns.
 */
class DynamicInsertTask implements Runnable {
	private final PrankHouse house;
	private final int no;
	private final int type;
	private final int x;
	private final int y;
	private final int maxLength;
	private final int red;
	private final int green;
	private final int blue;
	private final boolean reset;
	private final int width;
	private final int height;
	private final int inputType;

	DynamicInsertTask(PrankHouse house, int no, int type, int x, int y, int maxLength, int red,
			int green, int blue, boolean reset, int width, int height) {
		// Defaults the input type to 2; a DIN field's getInputType returns this value.
		this(house, no, type, x, y, maxLength, red, green, blue, reset, width, height, 2);
	}

	DynamicInsertTask(PrankHouse house, int no, int type, int x, int y, int maxLength, int red,
			int green, int blue, boolean reset, int width, int height, int inputType) {
		this.house = house;
		this.no = no;
		this.type = type;
		this.x = x;
		this.y = y;
		this.maxLength = maxLength;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.reset = reset;
		this.width = width;
		this.height = height;
		this.inputType = inputType;
	}

	public final void run() {
		PrankHouse.drawEditText(house, no, type, x, y, maxLength, red, green, blue, reset, width,
				height, inputType);
	}
}
