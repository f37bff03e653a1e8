/*
 * Holds a bitmap with its draw position, a row, a column and a name. compareTo orders sprites by
 * row ascending, then by column descending.
 */
package jp.co.telladex.prankhouse;

import android.graphics.Bitmap;

final class Sprite implements Comparable {
	private PrankHouse house;
	private float x;
	private float y;
	private Bitmap bitmap;
	private int row;
	private int column;
	private String name;
	
	public Sprite(PrankHouse house, Bitmap bitmap, float x, float y, int row, int column, String name) {
		this.house = house;
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.row = row;
		this.column = column;
		this.name = name;
	}
	
	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	// 行の昇順、同じ行なら列の降順
	public final int compareTo(Object obj) {
		int result = 1;
		Sprite sprite = (Sprite) obj;
		
		result = (new Integer(row)).compareTo(new Integer(sprite.getRow()));
		if (result == 0) {
		      // In the same row, the higher column sorts first, so column 5 comes before column 2.
		      // Equal columns return 1.
		      result = (new Integer(column)).compareTo(new Integer(sprite.getColumn())) > 0 ? -1 : 1;
		}
		return result;
	}

	public final int getRow() {
		return row;
	}
	
	public final int getColumn() {
		return column;
	}
	
	public final String getName() {
		return name;
	}
}
