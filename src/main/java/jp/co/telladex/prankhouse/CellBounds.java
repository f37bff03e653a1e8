package jp.co.telladex.prankhouse;

import android.graphics.Bitmap;

/**
 * An item icon's cell in the item bar: the scaled icon, its top left corner and its resource name.
 * The icon's sprite goes on layer 1, column 1 of the bottom layer, as the about icon does.
 */
final class CellBounds {
	private final Bitmap bitmap;
	private final int x;
	private final int y;
	private final String name;

	/**
	 * house is not kept; only the icon, its corner and its name are stored.
	 */
	public CellBounds(PrankHouse house, Bitmap bitmap, int x, int y, String name) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.name = name;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	// The grey-out overlay covers the icon, so the cell's corner is the icon's position.
	public final int getLeft() {
		return x;
	}

	public final int getTop() {
		return y;
	}

	/**
	 * Fixed values: every cell is type 1 and depth 1, the layer and column named above.
	 */
	public final int getType() {
		return 1;
	}

	public final int getDepth() {
		return 1;
	}

	public final String getName() {
		return name;
	}
}
