package jp.co.telladex.prankhouse;

/**
 * Posted by the DIA script line: shows an input field for text with the line's 11 columns.
 */
final class DynamicInsertTextTask extends DynamicInsertTask {
	DynamicInsertTextTask(PrankHouse house, int no, int type, int x, int y, int maxLength, int red,
			int green, int blue, boolean reset, int width, int height) {
		// Input type 1 is InputType.TYPE_CLASS_TEXT, so the field takes letters rather than digits
		// only.
		super(house, no, type, x, y, maxLength, red, green, blue, reset, width, height, 1);
	}
}
