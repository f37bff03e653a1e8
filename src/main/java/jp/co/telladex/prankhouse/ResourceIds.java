/*
 * Fixed int ids for four dg_ entries and thirteen se entries, numbered one after another in the
 * order listed.
 */
package jp.co.telladex.prankhouse;

public final class ResourceIds {
	public static final int dg_en = 2130968576;
	public static final int dg_ja = 2130968577;
	public static final int dg_ko = 2130968578;
	public static final int dg_zh = 2130968579;
	
	/**
	 * SoundEffectPlayer and SoundPlayer load their sounds through R.raw ids, not these constants.
	 */
	public static final int se01 = 2130968580;
	public static final int se02 = 2130968581;
	public static final int se03 = 2130968582;
	public static final int se04 = 2130968583;
	public static final int se05 = 2130968584;
	
	public static final int se06 = 2130968585;
	public static final int se07 = 2130968586;
	public static final int se08 = 2130968587;
	public static final int se09 = 2130968588;
	public static final int se10 = 2130968589;
	
	public static final int se11 = 2130968590;
	public static final int se12 = 2130968591;
	public static final int se13 = 2130968592;
}
