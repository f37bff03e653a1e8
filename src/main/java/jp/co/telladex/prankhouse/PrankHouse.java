/*
 * Runs a script-driven game inside one activity. onCreate picks the script locale, sets the screen
 * ratios and builds the view stack. loadScript reads the script resource into scriptBytes and
 * indexes its CRLF rows in rowRanges, noting the rows of N and g labels in labelRows and
 * gosubRows. analyzeScriptLine executes one row's commands, and each command updates shared fields
 * such as flagMap, the hit-area maps, the sprite sets and textLines. handleAreaTouch matches a
 * released tap to a hit area and passes its label to handleJumpLabel or jumpToLabel, which move
 * scriptRow; flags persist in SharedPreferences named after the package, written by saveProgress
 * and read back by restoreFlags.
 */
package jp.co.telladex.prankhouse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrankHouse extends Activity {
	private GameView v_game;
	private static String prefs_name = "";
	SurfaceHolder surfaceHolder;
	RenderThread engine;
	/**
	 * Index into rowRanges of the row being run; jumps assign it and '@' restores it.
	 */
	int scriptRow;
	/**
	 * Each entry holds the byte offset in scriptBytes where a row starts and the row's length
	 * without the CRLF. loadScript fills it and readScriptText reads it, so at most 8191 rows can
	 * be indexed.
	 */
	int[][] rowRanges = new int[8191][2]; // line start point and length
	/**
	 * Indexed by the number after an N label and holding that label's row; these numbers are also
	 * the scene numbers that findSceneIndex returns.
	 */
	int[] labelRows = new int[255]; // label row
	int[] sceneRows = new int[255]; // scene row
	private int[] itemRows = new int[255];
	private int[] pageNos = new int[4];
	private int spareCount = 0;
	private AdView ad_view;
	boolean noLeftScene = true; // true while no left scene is set
	boolean noBackScene = true; // true while no back scene is set
	/**
	 * Jump labels of the left, right and back targets. waitForGame sets them from W arguments and
	 * updateNavButtons turns them into buttons; null means no target.
	 */
	String sceneLeft = null;
	String sceneRight = null;
	String sceneBack = null;
	/**
	 * Indexed by scene number and holding the row of that scene's WL line with arguments, or 0
	 * when none was reached. It decides whether a tap resumes at that row or re-enters the scene.
	 */
	private int[] loopEndRows = new int[255];
	private int lineSkip = 2; // line skip
	private int pendingRow = 0;
	private int[] callStackRows = new int[255]; // z row push
	/**
	 * Indexed by the number after a g label and holding that label's row. sortedGosubRows holds
	 * the same values in ascending order, zeros first; it is built once at the end of loadScript
	 * and gives the group bounds.
	 */
	private int[] gosubRows = new int[255]; // gosub from label
	private int[] sortedGosubRows = new int[255];
	boolean waitingInput = false;
	boolean loopActive = false; // loop exec
	boolean sceneChanged = false;
	private byte[] scriptBytes;
	/**
	 * Row that '@' returns to after a gosub; 0 means no gosub is active, which both '@' and
	 * recordCallRows test.
	 */
	private int prevScriptRow;
	/**
	 * Row of the last bare WL line; an L line jumps back here when the scene has no recorded loop
	 * end.
	 */
	private int loopStartRow;
	private GestureDetector gestureDetector;
	private GestureHandler touchHandler;
	/**
	 * Set by WK14 so that a tap that misses every hit area still counts as a hit with label "0";
	 * it is cleared once a hit is handled.
	 */
	private boolean wasTappedEmpty = false;
	private int lastHotspotNo = 0;
	/**
	 * True while the script waits for a tap; handleAreaTouch ignores taps while it is false.
	 */
	boolean awaitingTap = false;
	/**
	 * Set by each jump and by '@', N and g lines, after scriptRow has been moved.
	 */
	boolean scriptContinue = false;
	int startRow = 1;
	private final int DIR_LEFT = 1;
	private final int DIR_RIGHT = 2;
	private final int DIR_BACK = 3;
	private int barHeightUnit = 120;
	private int designWidth = 250;
	private int hotspotDepth = 200;
	private int barRowHeight = 120;
	private int margin = 76;
	int screenDesignWidth = 480;
	int screenDesignHeight = 360;
	int designScale = 240;
	public float ratioW = 2;
	public float ratioH = 2;
	private float deviceDensity = 1;
	private int fontSize = 14;
	private int tabletMinHeight = 800;
	int itemIconWidth = 0;
	int itemIconHeight = 0;
	int itemOffsetX = 0;
	int itemWidth = 0;
	int itemHeight = 0;
	String itemIconPrefix = "item_icon_";
	private boolean aboutItemEnabled = false;
	private int soundEnabledFlag = 150;
	private int barMaxRow = 150 + 49;
	private int barMaxRow2 = 150 + 50;
	private int flagRowOffset = 49;
	private int flagRowOffset2 = 50;
	private int btnLeftId = 14;
	private int btnRightId = 15;
	private int btnBackId = 16;
	private int itemGroupStart = 17;
	private int itemGroupMin = 18;
	private int itemGroupMax = 24;
	private String r148Key = "g148";
	private String r149Key = "g149";
	private int sceneCountA = 3;
	private int sceneCountB = 3;
	private final int lineHeightA = 19;
	private final int lineHeightB = 25;
	private final int textHeightA = 38;
	private final int textHeightB = 50;
	private final int padSmall = 12;
	private final int padMedium = 16;
	private final int padLarge = 24;
	private final int padXLarge = 32;
	private String localeCode = "en";
	int topOffset = 0;
	int textSizeOffset = 0;
	private final int itemIdSpare1 = 150;
	private final int itemIdSpare2 = 100;
	private int unsetRow = -1;
	/**
	 * Compared against the combined length of both textLines; a tap sets it to that length to
	 * finish the text, and the next tap clears the text.
	 */
	int textCursor = 0;
	/**
	 * Holds the shown text: [0] has the text up to the first '*' and [1] the rest; [0] is null
	 * when no text is shown.
	 */
	volatile String[] textLines = new String[2];
	boolean soundEnabled = true;
	boolean needsRedraw = false;
	public Bitmap backgroundBitmap = null;
	boolean popupOpen = false;
	boolean endingFlag = false;
	/**
	 * Flag values keyed by names such as "R1", "I3" or "F5", all kept as decimal strings so they
	 * can be parsed, compared as text in if lines and written straight to SharedPreferences.
	 */
	public HashMap flagMap = new HashMap();
	/**
	 * Scene hit areas from A lines, keyed by their number as a string. Each value is a String[6]
	 * of x, width, y, height, label and registering row, and resetFlowState clears the map on
	 * every N jump.
	 */
	private HashMap areaMap = new HashMap();
	/**
	 * Same layout as areaMap, but for buttons and item slots that outlive a scene; addHotspotRow
	 * fills it and clearIconLists clears it.
	 */
	public HashMap hotspotMap = new HashMap();
	/**
	 * Maps a depth number to a prefix; C lines set it and PL and PG lines read it.
	 */
	private HashMap imagePrefixMap = new HashMap();
	/**
	 * Both map an image number to {prefix, index}. imageMap comes from PL lines, is cleared per
	 * scene, and its sprites go to topIcons; globalImageMap comes from PG lines, persists, and its
	 * sprites go to bottomIcons.
	 */
	private HashMap imageMap = new HashMap();
	private HashMap globalImageMap = new HashMap();
	private HashMap textMap = new HashMap();
	int flagDepth = 1;
	private Paint textPaint = null;
	final Handler uiHandler = new Handler();
	public HashMap itemIconMap = new HashMap();
	public ArrayList popRows = new ArrayList();
	/**
	 * Scene sprites in topIcons are cleared on every N jump, while bottomIcons keeps buttons, item
	 * icons and global images until clearIconLists runs.
	 */
	public TreeSet topIcons = new TreeSet();
	public TreeSet bottomIcons = new TreeSet();
	/**
	 * TextLabels from DM and DF lines; resetFlowState empties both lists.
	 */
	public ArrayList messageList = new ArrayList();
	public ArrayList drawFlagList = new ArrayList();
	/**
	 * Rectangles as "left,right,top,bottom,number" strings: hitAreaStrings for scene areas,
	 * cleared per scene, and hitAreaRects for hotspots.
	 */
	private ArrayList hitAreaStrings = new ArrayList();
	private ArrayList hitAreaRects = new ArrayList();
	/**
	 * Holds the single rectangle string set by an HM line.
	 */
	public ArrayList aboutRows = new ArrayList();
	public InputFieldManager editTextManager = new InputFieldManager(this);
	OptionView optionView;
	boolean inEditMode = false;
	private AdRequest adRequest = new AdRequest();
	private int adHeight = 0;
	private String mPublisherId = "YOUR_PUBLISHER_ID";
	/**
	 * Indexed by the two-digit number of a z line and holding that line's row; recordCallRows
	 * fills it and z jumps read it.
	 */
	private int[] savedCallRows = new int[255];

	/**
	 * Undoes the density scaling that a default decodeResource applies and applies the screen
	 * ratio instead, then recycles the input. For example, density 2, ratio 1.5 and a
	 * 200-pixel-wide decode give round(1.5 * 200 / 2) = 150.
	 */
	private Bitmap scaleToRatio(Bitmap bitmap) {
		float kw = ratioW;
		float kh = ratioH;
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
				Math.round(kw * bitmap.getWidth() / deviceDensity),
				Math.round(kh * bitmap.getHeight() / deviceDensity), true);
		bitmap.recycle();
		return newBitmap;
	}

	private static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Copies length bytes from start and decodes them with the platform default charset. The range
	 * must lie inside scriptBytes, or the copy throws ArrayIndexOutOfBoundsException.
	 */
	String readScriptText(int start, int length) {
		byte[] buffer = new byte[length];
		for (int i = 0; i < length; i++) {
			buffer[i] = scriptBytes[start + i];
		}

		String text = new String(buffer);
		return text;
	}

	/**
	 * Joins the columns from index icol onward with commas. It returns null when the array is null
	 * or has no column at icol, which is how analyzeScriptLine ends its loop; {"R5=1", "Thi"} with
	 * icol 1 gives "Thi".
	 */
	private static String joinFromIndex(String[] datas, int icol) {
		if ((datas == null) || (datas.length <= icol)) {
			return null;
		}
		int i = 0;
		String[] cs = datas;

		int j = cs.length;
		String ls = "";
		for (int k = 0; k < j; k++) {
			String s = cs[k];
			if (i >= icol) {
				ls = ls + "," + s;
			}

			i++;
		}

		if (ls.equals("")) {
			ls = null;
		} else {
			ls = ls.substring(1);
		}

		return ls;
	}

	/**
	 * Appends the separator after every item and then cuts off the last one, so {"a", "b"} with
	 * "," gives "a,b" and an empty array gives "".
	 */
	private static String joinWithSeparator(String[] datas, String endFlag) {
		StringBuilder joinedText = new StringBuilder();
		String[] arrayOfString = datas;
		int j = arrayOfString.length;
		for (int i = 0; i < j; i++) {
			String text = arrayOfString[i];
			joinedText.append(text).append(endFlag);
		}

		int length = joinedText.length();
		if (length > 0) {
			joinedText.setLength(length - endFlag.length());
		}
		return joinedText.toString();
	}

	/**
	 * Resolves img_no through imageMap first and globalImageMap second, then loads and scales the
	 * bitmap and files the sprite under item_no. Global images go to bottomIcons; scene images
	 * replace any top sprite with the same number.
	 */
	private void addItemIconSet(int item_no, int img_no, int dx, int dy) {
		float fx = dx;
		float fy = dy;
		String file_name = "";
		String img_on_event = "";
		int img_on_no = 0;
		int img_on_type = 0;
		if (imageMap.get(img_no) != null) {
			String[] a_image = (String[]) imageMap.get(img_no);
			img_on_event = a_image[0];
			img_on_no = Integer.parseInt(a_image[1]);
			img_on_type = 0;
		} else if (globalImageMap.get(img_no) != null) {
			String[] a_image = (String[]) globalImageMap.get(img_no);
			img_on_event = a_image[0];
			img_on_no = Integer.parseInt(a_image[1]);
			img_on_type = 1;
		}
		file_name = img_on_event + "_" + img_on_no;
		Bitmap event_on_bitmap = loadNamedBitmap(img_on_event + "_", img_on_no);
		Bitmap newEventBitmap = scaleToRatio(event_on_bitmap);
		event_on_bitmap.recycle();
		Sprite sprite = new Sprite(this, newEventBitmap, fx, fy, 1, item_no,
				file_name);
		if (img_on_type != 0) {
			bottomIcons.add(sprite);
		} else {
			removeTopIcon(item_no);
			topIcons.add(sprite);
			needsRedraw = true;
		}
	}

	private void layoutItemIcons(int start_no, int width, int height,
			int gap_x, int gap_y, int item_w, int item_h) {
		float device_density = getResources().getDisplayMetrics().density;
		itemIconWidth = (itemIconWidth > 0 ? itemIconWidth : Math.round(item_w
				* device_density));
		itemIconHeight = (itemIconHeight > 0 ? itemIconHeight : Math
				.round(item_h * device_density));
		itemOffsetX = (itemOffsetX > 0 ? itemOffsetX : Math
				.round((gap_x * device_density - itemIconWidth) / 2.0F));
		itemWidth = (itemWidth > 0 ? itemWidth : Math.round(gap_x
				* device_density));
		itemHeight = (itemHeight > 0 ? itemHeight : Math.round(gap_y
				* device_density));
		Iterator localIterator = bottomIcons.iterator();

		boolean about_item_icon_exist = false;
		while (localIterator.hasNext()) {
			Sprite ms = (Sprite) localIterator.next();
			if (ms.getName().compareTo("about_item") == 0) {
				about_item_icon_exist = true;
				break;
			}
		}

		// The about icon is added only once, in the eighth column of the second row, with hotspot
		// 200, which handleAreaTouch treats as closing a popup.
		if ((!about_item_icon_exist) && (aboutItemEnabled)) {
			int ac_res_id = getResources().getIdentifier("about_item",
					"drawable", getPackageName());
			BitmapFactory.Options aLoptNoScale = new BitmapFactory.Options();
			Bitmap about_icon_bitmap = scaleBitmap(BitmapFactory.decodeResource(
					getResources(), ac_res_id, aLoptNoScale), itemIconWidth,
					itemIconHeight);
			int about_x = itemWidth * 7;
			int about_y = itemHeight;
			Sprite sprite = new Sprite(this, about_icon_bitmap, about_x,
					about_y, 1, 1, "about_item");
			bottomIcons.add(sprite);
			addHotspotRow(200, about_x, about_y, itemWidth, itemHeight, null);
		}

		int s = start_no % 8;
		int ofs_x = s == 0 ? 0 : Math.round(s * itemWidth);
		int ofs_y = height > 0 ? Math.round(height * device_density) : 0;
		for (int i = 0; i < width; i++) {
			if (i == 0) {
				ofs_x += itemOffsetX;
				ofs_y += itemOffsetX;
			} else {
				ofs_x = itemOffsetX + itemWidth * i;
			}
			String searchKey = "I" + start_no;
			String searchStatus = (String) (flagMap.get(searchKey) == null ? "0"
					: flagMap.get(searchKey));
			int image_idx = Integer.parseInt(searchStatus);

			if (image_idx <= 1)
				image_idx = 0;
			String file_name = itemIconPrefix + start_no + "_"
					+ image_idx;
			String res_name = itemIconPrefix + start_no + "_"
					+ image_idx;
			int ac_res_id = getResources().getIdentifier(res_name, "drawable",
					getPackageName());
			Bitmap ac_bitmap = ac_res_id != 0 ? BitmapFactory
					.decodeResource(getResources(), ac_res_id,
							new BitmapFactory.Options()) : null;
			if (ac_bitmap != null) {
				Bitmap about_icon_bitmap = scaleBitmap(ac_bitmap,
						itemIconWidth, itemIconHeight);

				CellBounds c = new CellBounds(this, about_icon_bitmap, ofs_x,
						ofs_y, file_name);
				itemIconMap.put(c.getName(), c);

				int col = start_no % 8;
				addHotspotRow(start_no + 150,
						col == 0 ? 0 : Math.round(col * itemWidth),
						start_no >= 8 ? itemHeight : 0, itemWidth, itemHeight,
						null);

				start_no++;
			} else {
				start_no++;
			}
		}
	}

	/**
	 * Stores the rectangle under hit_no with the row being run, replacing any earlier entry with
	 * that number, and also records it in hitAreaRects as left,right,top,bottom,number. For
	 * example, hotspot 50 at 400,600 with size 80 by 60 gives "400,480,600,660,50".
	 */
	private void addHotspotRow(int hit_no, int fx, int fy, int fw, int fh,
			String eventLabel) {
		String stradd = Integer.toString(hit_no);
		hotspotMap.put(
				stradd,
				new String[] { Integer.toString(fx), Integer.toString(fw),
						Integer.toString(fy + 0), Integer.toString(fh),
						eventLabel, Integer.toString(scriptRow) });

		String[] value = (String[]) hotspotMap.get(stradd);
		float l = Float.parseFloat(value[0]);
		float t = Float.parseFloat(value[2]);
		float r = Float.parseFloat(value[1]);
		float b = Float.parseFloat(value[3]);
		String str = (int) l + "," + (int) (r + l) + "," + (int) t + ","
				+ (int) (b + t) + "," + hit_no;
		hitAreaRects.add(str);
	}

	/**
	 * Writes only R88; isAutoSaveOn reads it back, and any value above 1 means auto-save is off.
	 * It depends on onCreate having already set prefs_name.
	 */
	public static void saveAutoSaveMode(Context context, int mode) {
		String strMode = Integer.toString(mode);
		SharedPreferences sp = context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("R88", strMode);
		editor.commit();
	}

	/**
	 * Acts on the first letter of a hit label. B, L and R move to the stored navigation target
	 * unless the option panel is open. L and R both test noLeftScene because updateNavButtons
	 * shows the left and right buttons together, and a B tap that closes open input fields does
	 * only that. g starts a gosub whose return row comes from event_script_row for global hits,
	 * and z jumps to a row recorded by recordCallRows.
	 */
	private void handleJumpLabel(String eventLabel, int event_script_row,
			boolean isGlobal) {
		switch (eventLabel.charAt(0)) {
		case 'B': // back
			if ((noBackScene == false) && (sceneBack != null)) {
				if (inEditMode == false) {
					if (!hideEditTexts()) {
						jumpToLabel(sceneBack);
						awaitingTap = false;
					}
				}
			}
			break;
		case 'L': // left
			if ((noLeftScene == false) && (sceneLeft != null)) {
				if (inEditMode == false) {
					jumpToLabel(sceneLeft);
					awaitingTap = false;
				}
			}
			break;
		// Swaps the sound icon near the bottom-right corner: turning sound off shows icon 37 and
		// removes 36, and turning it on does the reverse. soundEnabled flips only after the swap,
		// because the branch tests the old value.
		case 'M': // sound on / off
		{
			boolean newSoundEnabled = !soundEnabled;
			Display dd = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			int dw = dd.getWidth();
			int dh = dd.getHeight();
			int fx = dw - Math.round(99.0F * ratioW);
			int fy = dh - Math.round(39.0F * ratioH) - topOffset;
			if (soundEnabled) {
				addItemIconSet(37, 104, fx, fy);
				removeBottomIcon(36);
			} else {
				addItemIconSet(36, 103, fx, fy);
				removeBottomIcon(37);
			}
			soundEnabled = newSoundEnabled;
			break;
		}
		case 'N': // N
			jumpToLabel(eventLabel);
			break;
		// The option panel is inflated once into layout 224 and then reused. inEditMode makes
		// handleAreaTouch ignore taps until it is cleared, as startNewGame does.
		case 'O': // option
		{
			LinearLayout hmLayout = (LinearLayout) findViewById(224);

			if (optionView == null) {
				optionView = ((OptionView) this.getLayoutInflater().inflate(
						R.layout.option_view, null));

				optionView.setListener(new PrankPanelCallback(this));
				hmLayout.addView(optionView);
			}
			this.inEditMode = true;

			optionView.setVisibility(View.VISIBLE);
			break;
		}
		case 'R': // right
			if ((noLeftScene == false) && (sceneRight != null)) {
				if (inEditMode == false) {
					jumpToLabel(sceneRight);
					awaitingTap = false;
				}
			}
			break;
		// Saves progress, plays sound 7 and raises endingFlag.
		case 'S': // S
			saveProgress();
			playSound(7);
			endingFlag = true;
			break;
		case 'g': // g
		{
			if (isGlobal) {
				prevScriptRow = event_script_row;
			} else {
				prevScriptRow = scriptRow;
			}

			// The current z rows are saved so that "@" can restore them on return. recordCallRows
			// may overwrite savedCallRows while the gosub runs.
			callStackRows = ((int[]) savedCallRows.clone());
			// The number after g indexes gosubRows, so "g149" jumps to the row of label g149.
			int script_row_idx = Integer.parseInt(eventLabel.substring(1));
			int jump_row_no = gosubRows[script_row_idx];
			scriptRow = jump_row_no;
			sceneChanged = true;
			scriptContinue = true;
			awaitingTap = false;
		}
			break;
		case 'z': // z
			scriptRow = savedCallRows[Integer.parseInt(eventLabel.substring(1))];
			awaitingTap = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Runs a hit label as a global one, so a g label returns to event_script_row instead of the
	 * current row.
	 */
	void jumpToLabelGlobal(String event_global_label, int event_script_row) {
		handleJumpLabel(event_global_label, event_script_row, true);
	}

	/**
	 * Finds the range of sceneRows that holds eventScriptRow. A range runs from one entry up to
	 * and including the next, and the last range ends one row before the first gosub label. It
	 * returns the index of the last labelRows entry equal to the range start, or 0 when no range
	 * matches; with entries 10 and 30, row 25 falls in 10..30, and if labelRows[4] is 10 the
	 * result is 4.
	 */
	int findSceneIndex(int eventScriptRow) // scene(START - END)
	{
		int textRowNo = 0;
		int start_no = 0;
		int end_no = 0;
		boolean found = false;
		for (int i = 0; i < sceneRows.length; i++) {
			start_no = sceneRows[i];
			end_no = i + 1 < labelRows.length ? sceneRows[(i + 1)]
					: sceneRows[i];
			if (start_no <= 0) {
				continue;
			}

			if (start_no == end_no) {
				end_no = 0;
				for (int j = 0; j < sortedGosubRows.length; j++) {
					if (sortedGosubRows[j] > 0) {
						end_no = sortedGosubRows[j] - 1;
						break;
					}
				}
			}

			if ((eventScriptRow >= start_no) && (eventScriptRow <= end_no)) {
				found = true;
				break;
			}
		}
		if (!found) {
			start_no = 0;
		}

		if (start_no > 0) {
			for (int i = 0; i < labelRows.length; i++) {
				if ((labelRows[i] > 0) && (start_no == labelRows[i])) {
					textRowNo = i;
				}
			}
		}

		return textRowNo;
	}

	/**
	 * Returns the text from the 'T' after the first ",T" to the end, or "" when there is none, so
	 * "iR1=2,Ta/b" gives "Ta/b". appendSplitValues uses it to put back text that splitArgs cut off
	 * at '/'.
	 */
	private static String extractTrailingText(String text) {
		String result = "";
		String endFlag = ",T";
		if (text.contains(endFlag)) {
			int start_pos = text.indexOf(endFlag) + 1;
			result = text.substring(start_pos, text.length());
		}

		return result;
	}

	/**
	 * Finds the group in sortedGosubRows that holds currentRow, where a group runs from one label
	 * row up to the next and the last one runs to the end. It returns that g label's number, or 0
	 * outside every group; with sorted rows 40 and 90, row 50 falls in 40..89, so the result is
	 * the number whose gosubRows entry is 40.
	 */
	int findGroupIndex(int currentRow) {
		int textRowNo = 0;
		int start_no = 0;
		int end_no = 0;
		boolean found = false;
		for (int i = 0; i < sortedGosubRows.length; i++) {
			start_no = sortedGosubRows[i];
			end_no = i + 1 < gosubRows.length ? sortedGosubRows[(i + 1)]
					: sortedGosubRows[i];
			if (start_no <= 0) {
				continue;
			}

			if (((currentRow >= start_no) && (currentRow < end_no))
					|| ((start_no == end_no) && (currentRow >= start_no))) {
				found = true;
				break;
			}
		}
		if (!found) {
			start_no = 0;
		}

		if (start_no > 0) {
			for (int i = 0; i < gosubRows.length; i++) {
				if ((gosubRows[i] > 0) && (start_no == gosubRows[i])) {
					textRowNo = i;
				}
			}
		}

		return textRowNo;
	}

	/**
	 * R24 = 1 marks that a save exists. R88 keeps the auto-save mode: 2 when off and 1 when on.
	 */
	private void saveProgress() {
		setFlagValue("R24", "1", 0);
		if (!isAutoSaveOn(getApplicationContext())) {
			setFlagValue("R88", "2", 0);
		} else {
			setFlagValue("R88", "1", 0);
		}

		SharedPreferences sp = getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		Set flagMapKeys = flagMap.keySet();
		// Clearing before writing makes storage mirror flagMap, so a flag that is no longer in
		// flagMap also leaves the save. R38, R22 and R39 are never written, and commit writes
		// synchronously.
		editor.clear();
		for (Iterator iteratorFlagMapKeys = flagMapKeys.iterator(); iteratorFlagMapKeys
				.hasNext();) {
			Object keyObj = iteratorFlagMapKeys.next();
			if ((keyObj.toString().compareTo("R38") != 0)
					&& (keyObj.toString().compareTo("R22") != 0)
					&& (keyObj.toString().compareTo("R39") != 0))
				editor.putString(keyObj.toString(), (String) flagMap.get(keyObj));
		}

		editor.commit();
	}

	/**
	 * Lists each public field of ResourceIds whose name starts with "dg_", without that prefix.
	 * onCreate matches these names against the device locale, and loadScript opens "dg_" plus the
	 * chosen code.
	 */
	private static ArrayList collectScriptLocales() {
		ArrayList localArrayList = new ArrayList();
		Class localClass = ResourceIds.class;
		Field[] localFieldsArray;
		int j = (localFieldsArray = localClass.getFields()).length;
		for (int i = 0; i < j; i++) {
			Field f = localFieldsArray[i];
			try {
				if ((f.getName().length() > 3)
						&& (f.getName().substring(0, 3).compareTo("dg_") == 0))
					localArrayList.add(f.getName().substring(3));
			} catch (IllegalArgumentException localIllegalArgumentException) {
			}
		}

		return localArrayList;
	}

	/**
	 * Plays nothing while sound is off.
	 */
	private void playSound(int sound_image_no) {
		if (soundEnabled) {
			SoundEffectPlayer.playSoundEffect(getApplicationContext(), sound_image_no);
		}
	}

	/**
	 * Runs N, g and z labels that come from the script. N reads its number as the scene index, and
	 * for "N000" it first copies a stored R24 of 1 back into flagMap, which startNewGame has
	 * cleared. It then resets the scene state, which clears hit areas and top sprites and sets R1
	 * to -1. Unlike handleJumpLabel, g here leaves awaitingTap as it is.
	 */
	void jumpToLabel(String eventLabel) {
		switch (eventLabel.charAt(0)) {
		case 'N': // N
		{
			int textRowNo1 = findSceneIndex(scriptRow);
			int script_row_idx = Integer.parseInt(eventLabel.substring(1));

			String r38_value_str = "0";
			if (flagMap.get("R38") != null) {
				r38_value_str = (String) flagMap.get("R38");
			}
			int r38_value = Integer.parseInt(r38_value_str);
			if (script_row_idx == 0) {
				Context mContext = getApplicationContext();
				SharedPreferences sp = mContext.getSharedPreferences(
						prefs_name, Context.MODE_PRIVATE);
				String str_r24_value = sp.getString("R24", null);
				int r24_int = 0;
				if (str_r24_value != null) {
					r24_int = Integer.parseInt(str_r24_value);
				}

				if (r24_int == 1) {
					setFlagValue("R24", "1", 0);
				}
			}

			// Leaving scene 50 for another scene restores saved flags when R38 is 5 and adds the
			// option and save buttons, hotspots 49 ("O") and 50 ("S"), in the bottom corners above
			// the ad space. On screens at least tabletMinHeight tall they sit below the play area
			// instead; a 480-wide screen at 160 dpi gives 25 + 120 + 360 + 48 = 553.
			if ((textRowNo1 != script_row_idx) && (textRowNo1 == 50)) {
				if (r38_value == 5) {
					restoreFlags(getApplicationContext());
				}

				Display dd = ((WindowManager) getSystemService("window"))
						.getDefaultDisplay();
				int dWidth = dd.getWidth();
				int dHeight = dd.getHeight();
				int psImgId1 = getResources().getIdentifier("btn_option_01",
						"drawable", getPackageName());
				BitmapFactory.Options bfOption1 = new BitmapFactory.Options();
				Bitmap bitmapPsBtn1 = BitmapFactory.decodeResource(
						getResources(), psImgId1, bfOption1);
				int fy = Math.round(dHeight - bitmapPsBtn1.getHeight()
						- topOffset - adHeight);
				if (dHeight >= tabletMinHeight) {
					fy = Math.round(topOffset + Math.round(120.0F * ratioH)
							+ Math.round(screenDesignHeight * ratioH)
							+ Math.round(textSizeOffset * 3));
				}
				Sprite sprite_option = new Sprite(this, bitmapPsBtn1, 0.0F, fy,
						1, 49, "btn_option_01");
				bottomIcons.add(sprite_option);
				addHotspotRow(49, 0, fy, bitmapPsBtn1.getWidth(),
						bitmapPsBtn1.getHeight(), "O");

				dd = ((WindowManager) getSystemService("window"))
						.getDefaultDisplay();
				dWidth = dd.getWidth();
				dHeight = dd.getHeight();
				int psImgId2 = getResources().getIdentifier("btn_save_01",
						"drawable", getPackageName());
				BitmapFactory.Options bfOption2 = new BitmapFactory.Options();
				Bitmap bitmapPsBtn2 = BitmapFactory.decodeResource(
						getResources(), psImgId2, bfOption2);
				int fx = Math.round(dWidth - bitmapPsBtn2.getWidth());
				fy = Math.round(dHeight - bitmapPsBtn2.getHeight() - topOffset
						- adHeight);
				if (dHeight >= tabletMinHeight) {
					fy = Math.round(topOffset + Math.round(120.0F * ratioH)
							+ Math.round(screenDesignHeight * ratioH)
							+ Math.round(textSizeOffset * 3));
				}
				sprite_option = new Sprite(this, bitmapPsBtn2, fx, fy, 1, 50,
						"btn_save_01");

				bottomIcons.add(sprite_option);
				addHotspotRow(50, fx, fy, bitmapPsBtn2.getWidth(),
						bitmapPsBtn2.getHeight(), "S");
			}
			// Entering scene 70 from another scene clears the navigation targets, auto-saves when
			// allowed and removes both buttons and their hotspots.
			if ((textRowNo1 != script_row_idx) && (script_row_idx == 70)) {
				sceneLeft = null;
				sceneRight = null;
				sceneBack = null;

				if (isAutoSaveOn(getApplicationContext())) {
					saveProgress();
				}
				removeBottomIcon(49);
				hotspotMap.remove(Integer.toString(49));
				removeBottomIcon(50);
				hotspotMap.remove(Integer.toString(50));
			}

			scriptRow = labelRows[script_row_idx];
			sceneChanged = true;
			scriptContinue = true;
			awaitingTap = false;
			resetFlowState();
			break;
		}
		case 'g': // g
		{
			prevScriptRow = scriptRow;
			callStackRows = ((int[]) savedCallRows.clone());
			int script_row_idx = Integer.parseInt(eventLabel.substring(1));
			scriptRow = gosubRows[script_row_idx];
			sceneChanged = true;
			scriptContinue = true;
			break;
		}
		case 'z': // z
			scriptRow = savedCallRows[Integer.parseInt(eventLabel.substring(1))];
			break;
		default:
			break;
		}
	}

	private CellBounds findItemIcon(int item_no) {
		String searchKey = "I" + item_no;
		int status = Integer.parseInt((String) (flagMap.get(searchKey) == null ? "0"
				: flagMap.get(searchKey)));
		int image_idx = status <= 1 ? 0 : status;
		String file_name = itemIconPrefix + item_no + "_" + image_idx;
		return itemIconMap.containsKey(file_name) ? (CellBounds) itemIconMap
				.get(file_name) : null;
	}

	/**
	 * Mode 0 sets, 1 adds, 2 subtracts and 3 multiplies, and a missing flag counts as 0. Both
	 * values are parsed as ints, so non-numeric text throws NumberFormatException. Only mode 0
	 * updates item icons, and only for flags starting with 'I'.
	 */
	private void setFlagValue(String flag_label, String set_value, int cmd_code) {
		int current_value = 0;
		int new_value = Integer.parseInt(set_value);

		if (flagMap.get(flag_label) != null) {
			current_value = Integer.parseInt((String) flagMap.get(flag_label));
		}

		switch (cmd_code) {
		case 0:
			flagMap.put(flag_label, Integer.toString(new_value));
			if (flag_label.charAt(0) == 'I') {
				// An item value below 10 shows the item's icon, except a value of 1 outside a
				// popup; a value of 10 or more puts the item in popRows and clears R3 when R3
				// pointed at it. R3 holds the item number plus one, so setting I4 to 12 while R3
				// is "5" resets R3 to "0".
				if ((new_value != 1) || (popupOpen)) {
					if (new_value < 10) {
						loadItemIcon(Integer.parseInt(flag_label.substring(1)),
								new_value);
					} else {
						String flagStatus = "R3";
						String flagValue = "0";
						if (flagMap.get(flagStatus) != null) {
							flagValue = (String) flagMap.get(flagStatus);
						}
						int current_popup_no = Integer.parseInt(flagValue);

						if (Integer.parseInt(flag_label.substring(1)) == current_popup_no - 1) {
							setFlagValue("R3", "0", 0);
						}
						int current_item_no = Integer.parseInt(flag_label
								.substring(1));
						popRows.add(Integer.valueOf(current_item_no));
					}
				}

				if (new_value < 10) {
					int remove_item_no = Integer.parseInt(flag_label
							.substring(1));
					removePopRow(remove_item_no);
				}
			}
			break;
		case 1: // +
			flagMap.put(flag_label, Integer.toString(current_value + new_value));
			break;
		case 2: // -
			flagMap.put(flag_label, Integer.toString(current_value - new_value));
			break;
		case 3: // *
			flagMap.put(flag_label, Integer.toString(current_value * new_value));
			break;
		default:
			break;
		}
	}

	void setFlag(String flag_label, String set_value) {
		setFlagValue(flag_label, set_value, 0);
	}

	/**
	 * Places a single-line input field in layout 222, using the id that editTextManager gives for
	 * the number in R19, and first removes any view with that id so that redrawing replaces it.
	 * Positions scale by display width over designScale and start below the 120-unit header; a
	 * 480-wide screen gives rate 2 and ratioH 1, so dx 30 and dy 50 land at 60, 220. Input type 1
	 * is text, 2 is numbers, and other values keep the default.
	 */
	static void drawEditText(PrankHouse ph, int no, int type, int dx, int dy,
			int max_len, int r, int g, int b, boolean flg, int item_w,
			int item_h, int input_type) {
		Display dd = ((WindowManager) ph.getSystemService("window"))
				.getDefaultDisplay();
		float rate = (float) dd.getWidth() / ph.designScale;
		LinearLayout ll = (LinearLayout) ph.findViewById(222);
		String searchKey1 = "R19";
		String searchStatus1 = "0";
		if (ph.flagMap.get(searchKey1) != null) {
			searchStatus1 = (String) ph.flagMap.get(searchKey1);
		}
		int edit_view_id = ph.editTextManager
				.getFieldId(Integer.parseInt(searchStatus1));

		EditText ssEditText = (EditText) ph.findViewById(edit_view_id);
		if (ssEditText != null) {
			ll.removeView(ssEditText);
		}
		EditText editview = new EditText(ph.getApplicationContext());
		editview.setId(edit_view_id);
		editview.setSingleLine();
		if (input_type == 1)
			editview.setInputType(InputType.TYPE_CLASS_TEXT);
		else if (input_type == 2) {
			editview.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);

		InputFilter[] inputfilters = new InputFilter[1];

		inputfilters[0] = new InputFilter.LengthFilter(max_len);
		editview.setFilters(inputfilters);
		int dLeft = Math.round(Math.round(dx * rate));
		int dTop = Math
				.round(Math.round(120.0F * ph.ratioH) + Math.round(dy * rate));
		int dWidth = Math.round(item_w * rate);
		int fh = Math.round(rate * item_h);
		int dRight = 0;
		int dBottom = 0;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dWidth, fh);
		layoutParams.setMargins(dLeft, dTop, dRight, dBottom);
		editview.setBackgroundColor(Color.TRANSPARENT);
		editview.setTextColor(Color.rgb(r, g, b));
		editview.setPadding(1, 1, 1, 1);
		editview.setLayoutParams(layoutParams);
		ll.addView(editview);
		editview.requestFocus();

		InputMethodManager inputMethodManager = (InputMethodManager) ph
				.getSystemService("input_method");
		inputMethodManager.showSoftInput(editview, 0);
	}

	/**
	 * Removes the listed scene hit areas; hotspotMap entries stay.
	 */
	private void clearHotspots(int[] area_nos) {
		for (int i = 0; i < area_nos.length; i++) {
			if (areaMap.get(Integer.toString(area_nos[i])) != null) {
				areaMap.remove(Integer.toString(area_nos[i]));
			}
		}
	}

	/**
	 * Starts waiting for a tap and resets the navigation targets. When no popup is shown (R4 below
	 * 0, which is -1 by default), each argument sets one target by its first digit, so "2N012"
	 * makes N012 the right target.
	 */
	private void waitForGame(String[] lineCsvArray) {
		awaitingTap = true;
		sceneLeft = null;
		sceneRight = null;
		sceneBack = null;
		String searchKey = "R4";
		String searchStatus = "-1";
		if (flagMap.get(searchKey) != null) {
			searchStatus = (String) flagMap.get(searchKey);
		}
		int current_popup_no = Integer.parseInt(searchStatus);

		boolean is_pu_shown = current_popup_no >= 0;

		if (!is_pu_shown)
			for (int i = 0; i < lineCsvArray.length; i++) {
				String c = lineCsvArray[i];
				String scene = c.substring(1);
				switch (c.charAt(0)) {
				case '1':
					sceneLeft = scene;
					break;
				case '2':
					sceneRight = scene;
					break;
				case '3':
					sceneBack = scene;
					break;
				default:
					break;
				}
			}
	}

	/**
	 * Auto-save is on unless a stored R88 value is above 1. Every stored value is parsed as an int
	 * during the scan, so a non-numeric saved value throws NumberFormatException.
	 */
	public static boolean isAutoSaveOn(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

		boolean is_auto = true;
		for (String str_key : sp.getAll().keySet()) {
			int stored_value = Integer.parseInt(sp.getString(str_key, null));

			if ((str_key.compareTo("R88") == 0) && (stored_value > 1)) {
				is_auto = false;
				break;
			}
		}

		return is_auto;
	}

	/**
	 * Posting through uiHandler runs the keyboard work on the looper of the thread that built the
	 * activity.
	 */
	private void postHideKeyboard(int field_no) {
		uiHandler.post(new HideKeyboardTask(this, field_no));
	}

	/**
	 * Type 10 removes the item's hotspot, 150 plus the number, and type 1 re-adds the sprite of an
	 * icon that is already laid out. Other positive types first lay out the single slot when no
	 * icon is found for the current flag value, and type 0 or below does nothing. The height is
	 * passed back in dp because layoutItemIcons multiplies by density, so itemHeight 80 at density
	 * 2 becomes 40.
	 */
	void loadItemIcon(int item_no, int type) {
		if ((type > 0)) {
			if (type == 10) {
				int hit_no = item_no + 150;
				hotspotMap.remove(Integer.toString(hit_no));
			} else if (type == 1) {
				CellBounds ss_cb = findItemIcon(item_no);
				if (ss_cb != null) {
					Bitmap event_bitmap = ss_cb.getBitmap();
					int point = ss_cb.getX();
					int point_y = ss_cb.getY();
					int img_layer = ss_cb.getType();
					int img_layer2 = ss_cb.getDepth();
					String file_name = ss_cb.getName();

					Sprite sprite = new Sprite(this, event_bitmap, point,
							point_y, img_layer, img_layer2, file_name);
					bottomIcons.add(sprite);
				}
			} else {
				CellBounds ss_cb = findItemIcon(item_no);

				if (ss_cb == null) {
					String s = "I" + item_no;
					Integer.parseInt((String) (flagMap.get(s) == null ? "0"
							: flagMap.get(s)));

					int point_y = item_no >= 8 ? Math
							.round(itemHeight / deviceDensity) : 0;

					layoutItemIcons(item_no, 1, point_y, itemWidth, itemHeight,
							itemIconWidth, itemIconHeight);
					ss_cb = findItemIcon(item_no);
				}

				if (ss_cb != null) {
					Bitmap cell_bitmap = ss_cb.getBitmap();
					int point = ss_cb.getX();
					int point_y = ss_cb.getY();
					int img_layer = ss_cb.getType();
					int img_layer2 = ss_cb.getDepth();
					String file_name = ss_cb.getName();
					Sprite sprite = new Sprite(this, cell_bitmap, point,
							point_y, img_layer, img_layer2, file_name);
					bottomIcons.add(sprite);
				}
			}
		}
	}

	/**
	 * Replays saved flags except R38, R22 and R39. An item flag is stepped from 1 up to its value,
	 * less 10 when above 10, so each stage's side effects run. Its icon is loaded explicitly at 1
	 * because setFlagValue skips a value of 1 outside a popup, and then the saved value is set; a
	 * saved 13 is thus set as 1, 2, 3 and finally 13.
	 */
	private void restoreFlags(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);

		for (String str_key : sp.getAll().keySet()) {
			String str_value = sp.getString(str_key, null);

			if ((str_key.compareTo("R38") != 0)
					&& (str_key.compareTo("R22") != 0)
					&& (str_key.compareTo("R39") != 0)) {
				if (str_key.substring(0, 1).equals("I")) {
					int item_no = Integer.parseInt(str_key.substring(1));
					int saved_value = Integer.parseInt(str_value);
					int loopNumOfTimes = saved_value;

					if (loopNumOfTimes > 10)
						loopNumOfTimes -= 10;
					if (loopNumOfTimes > 0) {
						for (int i = 1; i <= loopNumOfTimes; i++) {
							setFlagValue(str_key, Integer.toString(i), 0);
							if (i == 1) {
								loadItemIcon(item_no, i);
							}
						}

						setFlagValue(str_key, Integer.toString(saved_value), 0);
					}
				} else {
					setFlagValue(str_key, str_value, 0);
				}

			}
		}
	}

	/**
	 * Splits a command's arguments at commas and returns null for an empty string or a lone comma.
	 * With fewer than seven columns, anything after '/' is cut off; then whitespace is dropped
	 * unless it comes before a letter, '.', ':' or '"'. For example, "1, 2,N005 /note" becomes "1,
	 * 2,N005 " and then {"1", "2", "N005"}.
	 */
	static String[] splitArgs(String lineStr) {
		String[] lineDataArray = null;
		String delim = ",";

		int columnLength = lineStr.split(delim).length;
		boolean enableIconEventLabel = columnLength >= 7;
		if ((lineStr != null) && (!lineStr.equals(""))) {
			if (lineStr.substring(0, 1).equals(",")) {
				lineStr = lineStr.substring(1);
				if (lineStr.length() == 0)
					return lineDataArray;
			}
			String lineDatas = null;
			if (enableIconEventLabel) {
				lineDatas = lineStr;
			} else {
				lineDatas = lineStr.split("/")[0];
			}

			lineDatas = lineDatas.replaceAll("\\s(?![a-zA-Z.:\"]+)", "");
			lineDatas = lineDatas.replaceAll("\t", "");

			lineDataArray = lineDatas.split(delim);
		}

		return lineDataArray;
	}

	/**
	 * Writes the pieces of columnLine over the last slots of lineDataArray, and the array never
	 * grows. Commas are counted from index 2 onward, and with none the whole text replaces the
	 * last slot, so {"R1=2", "Ta"} with "Ta/b" becomes {"R1=2", "Ta/b"}.
	 */
	private static String[] appendSplitValues(String[] lineDataArray,
			String columnLine) {
		String delim = ",";
		int c = 0;
		int ifrom = 1;
		while (ifrom >= 0) {
			ifrom++;
			ifrom = columnLine.indexOf(delim, ifrom);
			if (ifrom > 0) {
				c++;
			}
		}

		if (c > 0) {
			String[] plusDatas = columnLine.split(delim);
			int page = 0;
			int plus_length = lineDataArray.length - plusDatas.length;
			while (page < plusDatas.length) {

				lineDataArray[plus_length] = plusDatas[page];
				plus_length++;
				page++;
			}
		} else {
			int plus_length = lineDataArray.length - 1;
			lineDataArray[plus_length] = columnLine;
		}

		return lineDataArray;
	}

	/**
	 * Both tasks are queued on the UI thread in this order.
	 */
	final void showHowToPlay() {
		runOnUiThread(new ShowHowToPlayTask(this));
		runOnUiThread(new StartHowToPlayTask(this));
	}

	/**
	 * Matches by exact sprite name; updateNavButtons uses it so that each button is added only
	 * once.
	 */
	private boolean hasBottomIconNamed(String icon_name) {
		boolean hasIcon = false;
		for (Iterator localIterator = bottomIcons.iterator(); localIterator
				.hasNext();) {
			Sprite ms = (Sprite) localIterator.next();
			int ss = ms.getName().compareTo(icon_name);
			if (ss == 0) {
				hasIcon = true;
				break;
			}
		}

		return hasIcon;
	}

	/**
	 * Removes every top sprite whose getColumn equals the number, through the iterator so that the
	 * set can change during the walk; needsRedraw is set only when a sprite is removed.
	 */
	private void removeTopIcon(int removeImg_event) {
		Sprite ms = null;
		for (Iterator iter = topIcons.iterator(); iter.hasNext();) {
			ms = (Sprite) iter.next();
			int event_img_on = ms.getColumn();
			if (event_img_on == removeImg_event) {
				needsRedraw = true;
				iter.remove();
			}
		}
	}

	/**
	 * The loop exits only when a blank string clears the buffer, or when no text is shown.
	 * textLines[0] never changes inside the loop, so non-blank text given while text is displayed
	 * loops until another thread clears it; textLines is volatile, so the loop sees the clear.
	 */
	private void drawText(String str) {
		// a new text waits here until the text on screen has been dismissed
		do {
			str = str.trim();
			if (str.length() <= 0) {
				// A new array of nulls clears both lines with a single write.
				textLines = ((String[]) new String[textLines.length].clone());
				textCursor = 0;
				return;
			}
		} while (textLines[0] != null);

		// Text before the first '*' becomes the first line and the trimmed rest the second, so
		// "Hello*  World" gives "Hello" and "World".
		int start_no = str.indexOf("*");
		boolean containFlag = start_no != -1;
		if (containFlag) {
			String ss = str.substring(0, start_no);
			String next_str = str.substring(start_no + 1).trim();
			textLines[0] = ss;
			textLines[1] = next_str;
		} else {
			textLines[0] = str;
		}
	}

	/**
	 * Drops from editTextManager every input field whose view is still present and hides the
	 * keyboard for it, but the views stay in the layout. It returns true when any field was found,
	 * which makes a B tap close the fields instead of navigating.
	 */
	private boolean hideEditTexts() {
		HashMap hm = editTextManager.getFieldIds();
		int count = 0;
		for (Iterator localIterator = hm.entrySet().iterator(); localIterator
				.hasNext();) {
			Map.Entry ms = (Map.Entry) localIterator.next();
			int key_no = Integer.parseInt(ms.getKey().toString());
			int eid = editTextManager.getFieldId(key_no);
			EditText editText = (EditText) findViewById(eid);
			if (editText != null) {
				editTextManager.removeField(key_no);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
				inputMethodManager.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				count++;
			}
		}
		boolean hasEdit = false;
		if (count > 0) {
			hasEdit = true;
		}
		return hasEdit;
	}

	private void removeBottomIcon(int removeImg_event) {
		Sprite ms = null;
		for (Iterator iter = bottomIcons.iterator(); iter.hasNext();) {
			ms = (Sprite) iter.next();
			int event_img_on = ms.getColumn();
			if (event_img_on == removeImg_event) {
				needsRedraw = true;
				iter.remove();
			}
		}
	}

	/**
	 * This returns true when any answer is wrong or no inputs exist. Only when every input matches
	 * is a hide-keyboard task posted for each input.
	 */
	private boolean checkPasswordInputs() {
		int err_count = 0;
		boolean err = false;
		HashMap hm = editTextManager.getFieldIds();
		for (Iterator localIterator = hm.entrySet().iterator(); localIterator
				.hasNext();) {
			Map.Entry ms = (Map.Entry) localIterator.next();
			int key_no = Integer.parseInt(ms.getKey().toString());
			int eid = editTextManager.getFieldId(key_no);
			// A field whose view is gone is checked as "".
			EditText editText = (EditText) findViewById(eid);
			String input_password = editText != null ? editText.getText()
					.toString() : "";

			boolean is_password_correct = editTextManager.hasOption(key_no,
					input_password);
			if (!is_password_correct) {
				err_count++;
			}

		}

		if (err_count > 0) {
			err = true;
		} else if (hm.size() > 0) {
			for (Iterator localIterator = hm.entrySet().iterator(); localIterator
					.hasNext();) {
				Map.Entry ms = (Map.Entry) localIterator.next();
				int key_no = Integer.parseInt(ms.getKey().toString());

				postHideKeyboard(key_no);
			}
		} else {
			err = true;
		}
		return err;
	}

	/**
	 * Clears everything tied to the current scene, blanks the text and sets R1 to -1, the same
	 * default that if lines use for a missing R1.
	 */
	private void resetFlowState() {
		areaMap.clear();
		imageMap.clear();
		topIcons.clear();
		hitAreaStrings.clear();
		messageList.clear();
		drawFlagList.clear();

		drawText("");
		setFlagValue("R1", "-1", 0);
	}

	/**
	 * Removes only the first matching entry and stops at once, so the list never changes while the
	 * iterator is still in use.
	 */
	private void removePopRow(int popRowNo) {
		int idx = 0;
		for (Iterator localIterator = popRows.iterator(); localIterator
				.hasNext();) {
			int ms = ((Integer) localIterator.next()).intValue();
			if (popRowNo == ms) {
				popRows.remove(idx);
				break;
			}
			idx++;
		}
	}

	/**
	 * Clears the state that outlives scenes: hotspots, bottom sprites, about rows and popRows.
	 */
	private void clearIconLists() {
		hotspotMap.clear();
		bottomIcons.clear();
		aboutRows.clear();
		popRows.clear();
		Runtime.getRuntime().freeMemory();
	}

	/**
	 * Full reset for a new game or an SS line; the scene-local maps are left for resetFlowState.
	 */
	private void resetAllState() {
		flagMap.clear();
		clearIconLists();
		editTextManager.clearAll();
	}

	/**
	 * Tries the name with "_" and localeCode appended unless the locale is ja, and falls back to
	 * the plain name when no such drawable exists; prefix "bg_", index 3 and locale en try
	 * "bg_3_en" and then "bg_3". The decode uses default options, so the result is density-scaled.
	 */
	public final Bitmap loadNamedBitmap(String prefix, int index) {
		String img_name = prefix + index;
		if (localeCode != "ja") {
			img_name = img_name + "_" + localeCode;
		}
		int ac_res_id = getResources().getIdentifier(img_name, "drawable",
				getPackageName());

		if (ac_res_id == 0) {
			img_name = prefix + index;
			ac_res_id = getResources().getIdentifier(img_name, "drawable",
					getPackageName());
		}

		BitmapFactory.Options options = new BitmapFactory.Options();

		Bitmap event_img_on_bitmap = BitmapFactory.decodeResource(
				getResources(), ac_res_id, options);
		return event_img_on_bitmap;
	}

	/**
	 * The no* fields are true when there is no target. Buttons are added once per name and
	 * removed when the target disappears.
	 */
	public final void updateNavButtons() {
		noLeftScene = sceneLeft == null;
		noBackScene = sceneBack == null;

		if (!noLeftScene) {
			if (!hasBottomIconNamed("btn_left_01")) {
				int ssImgId = getResources().getIdentifier("btn_left_01",
						"drawable", getPackageName());
				BitmapFactory.Options bfOption = new BitmapFactory.Options();
				Bitmap ss_bitmap = BitmapFactory.decodeResource(
						getResources(), ssImgId, bfOption);

				// The left and right buttons are centred vertically in the play area, which starts
				// 120 units down and is screenDesignHeight tall; at ratio 1, a 60-pixel bitmap
				// sits at 120 + 180 - 30 = 270. The right button is flush with the right edge, and
				// the back button is centred at the bottom of the play area.
				int ptl = Math.round(120.0F * ratioH
						+ screenDesignHeight * ratioH / 2.0F
						- ss_bitmap.getHeight() / 2);
				Sprite sprite = new Sprite(this, ss_bitmap, 0.0F, ptl, 1,
						btnLeftId, "btn_left_01");
				bottomIcons.add(sprite);
				addHotspotRow(btnLeftId, 0, ptl, ss_bitmap.getWidth(),
						ss_bitmap.getHeight(), "L");
			}

			if (!hasBottomIconNamed("btn_right_01")) {
				int psBtnImgId1 = getResources().getIdentifier("btn_right_01",
						"drawable", getPackageName());
				BitmapFactory.Options bfOption = new BitmapFactory.Options();
				Bitmap bitmapPsBtn = BitmapFactory.decodeResource(
						getResources(), psBtnImgId1, bfOption);

				int px = Math.round(screenDesignWidth * ratioW
						- bitmapPsBtn.getWidth());
				int py = Math.round(120.0F * ratioH
						+ screenDesignHeight * ratioH / 2.0F
						- bitmapPsBtn.getHeight() / 2);
				Sprite sprite = new Sprite(this, bitmapPsBtn, px, py, 1,
						btnRightId, "btn_right_01");
				bottomIcons.add(sprite);
				addHotspotRow(btnRightId, px, py, bitmapPsBtn.getWidth(),
						bitmapPsBtn.getHeight(), "R");
			}
		} else {
			removeBottomIcon(btnLeftId);
			removeBottomIcon(btnRightId);
		}

		if ((!noBackScene)) {
			if (!hasBottomIconNamed("btn_back_01")) {
				int psBtnImgId1 = getResources().getIdentifier("btn_back_01",
						"drawable", getPackageName());
				BitmapFactory.Options bfOption = new BitmapFactory.Options();
				Bitmap bitmapPsBtn = BitmapFactory.decodeResource(
						getResources(), psBtnImgId1, bfOption);

				int px = Math.round(screenDesignWidth * ratioW / 2.0F
						- bitmapPsBtn.getWidth() / 2);
				int py = Math.round(120.0F * ratioH
						+ (screenDesignHeight * ratioH - bitmapPsBtn.getHeight()));
				Sprite sprite = new Sprite(this, bitmapPsBtn, px, py, 1,
						btnBackId, "btn_back_01");
				bottomIcons.add(sprite);
				addHotspotRow(btnBackId, px, py, bitmapPsBtn.getWidth(),
						bitmapPsBtn.getHeight(), "B");
			}
		} else {
			removeBottomIcon(btnBackId);
		}
	}

	/**
	 * Scans forward from the row after event_start_pos and stores the row of each z line under the
	 * first two digits of its number, so "z03" sets savedCallRows[3]. The scan stops at the first
	 * '@', E or N line, and at a g line unless a gosub is running; empty rows are passed over.
	 */
	public final void recordCallRows(int event_start_pos) {
		int row_no = event_start_pos + 1;
		boolean loop = true;
		do {
			String tmpStr = readScriptText(rowRanges[row_no][0], rowRanges[row_no][1]);
			tmpStr = tmpStr.trim();

			if (!tmpStr.equals("")) {
				switch (tmpStr.charAt(0)) {
				case '@':
				case 'E':
				case 'N':
					loop = false;
					break;
				case 'g': // g
					loop = prevScriptRow > 0;
					break;
				case 'z': // z
					String[] argArray = splitArgs(tmpStr.substring(1));
					savedCallRows[Integer.parseInt(argArray[0].substring(0, 2))] = row_no;
					break;
				default:
					break;
				}
			}
			row_no++;
		} while (loop);
	}

	/**
	 * Interprets one row by its leading letters. A dataCount of 255 ends the row, 0 runs all of
	 * the command's arguments as the next commands, and a null lineArray also ends the row.
	 */
	public final void analyzeScriptLine(String line_str) {
		String str = line_str.trim();

		if (str.equals("")) {
			return;
		}

		// each command consumes dataCount columns; the rest of the line is analyzed next
		String[] lineArray = null;
		int dataCount = 0;
		do {
			switch (str.charAt(0)) {
			case '@': // return from gosub
			{
				// Returns to prevScriptRow and steps one row back when that row starts with "W,";
				// then it restores savedCallRows from the copy made when the gosub began. Without
				// an active gosub, it only sets scriptContinue.
				scriptContinue = true;
				if (prevScriptRow > 0) {
					scriptRow = prevScriptRow;
					String rowStr = readScriptText(rowRanges[scriptRow][0],
							rowRanges[scriptRow][1]);
					if ((rowStr.charAt(0) == 'W') && (rowStr.charAt(1) == ',')) {
						scriptRow--;
					}
					prevScriptRow = 0;
					savedCallRows = ((int[]) callStackRows.clone());
				}
				dataCount = 255;
			}
				break;
			case 'A': // A
			{
				// AC with no arguments clears all scene hit areas. Otherwise its leading numeric
				// columns name the areas to clear, and the first non-numeric column starts the
				// next command, so "AC3,5,Tbye" clears 3 and 5 and then shows "bye".
				if (str.substring(1, 2).equals("C")) {
					lineArray = splitArgs(str.substring(2));

					if (lineArray == null) {
						dataCount = 255;
						areaMap.clear();

					} else {
						int areaNoCount = 0;
						for (int col_idx = 0; col_idx < lineArray.length; col_idx++) {
							try {
								Integer.parseInt(lineArray[col_idx]);
							} catch (Exception exc) {
								break;
							}
							areaNoCount++;
						}
						int[] area_nos = new int[areaNoCount];
						for (int i = 0; i < area_nos.length; i++) {
							area_nos[i] = Integer.parseInt(lineArray[i]);
						}
						dataCount = areaNoCount;
						clearHotspots(area_nos);
					}
				} else if (str.substring(1, 2).equals("G")) {
					// AG adds a hotspot that outlives the scene, in raw pixels: number, x, y,
					// width, height and label.
					lineArray = splitArgs(str.substring(2));
					dataCount = 255;

					int p1 = Integer.parseInt(lineArray[0]);
					int p2 = Integer.parseInt(lineArray[1]);
					int p3 = Integer.parseInt(lineArray[2]);
					int p4 = Integer.parseInt(lineArray[3]);
					int p5 = Integer.parseInt(lineArray[4]);
					String hit_label = lineArray[5];
					addHotspotRow(p1, p2, p3, p4, p5, hit_label);
				} else {
					// A adds a scene hit area in design units, scaled by display width over
					// designScale and pushed below the 120-unit header; with five columns its
					// label is "0". On a 480-wide screen, "A5,10,20,30,40,N003" gives x 20, y 40 +
					// 120 = 160, width 60 and height 80.
					lineArray = splitArgs(str.substring(1));
					dataCount = 255;

					int p1 = Integer.parseInt(lineArray[0]);
					int p2 = Integer.parseInt(lineArray[1]);
					int p3 = Integer.parseInt(lineArray[2]);
					int p4 = Integer.parseInt(lineArray[3]);
					int p5 = Integer.parseInt(lineArray[4]);
					String hit_label = null;
					if (lineArray.length == 5) {
						hit_label = Integer.toString(0);
					} else {
						hit_label = lineArray[5];
					}
					Display dd = ((WindowManager) getSystemService("window"))
							.getDefaultDisplay();
					float ratio = (float) dd.getWidth() / designScale;
					int fx = Math.round(p2 * ratio);
					int fy = Math.round(p3 * ratio);
					int fw = Math.round(p4 * ratio);
					int fh = Math.round(ratio * p5);
					int viewY = Math.round(120.0F * ratioH);
					String stradd = Integer.toString(p1);
					areaMap.put(
							stradd,
							new String[] { Integer.toString(fx),
									Integer.toString(fw), Integer.toString(fy + viewY),
									Integer.toString(fh), hit_label,
									Integer.toString(scriptRow) });

					String[] value = (String[]) areaMap.get(stradd);
					float l = Float.parseFloat(value[0]);
					float t = Float.parseFloat(value[2]);
					float r = Float.parseFloat(value[1]);
					float b = Float.parseFloat(value[3]);

					int ileft = Math.round(l);
					int iright = Math.round(r + ileft);
					int itop = Math.round(t);
					int ibottom = Math.round(b + itop);
					String infoStr = ileft + "," + iright + "," + itop + ","
							+ ibottom + "," + p1;
					hitAreaStrings.add(infoStr);
				}
			}
				break;
			case 'C': {
				// C assigns an image prefix to a depth number for later PL and PG lines, so
				// "C1,bg" makes depth 1 use "bg".
				lineArray = splitArgs(str.substring(1));
				int p1 = Integer.parseInt(lineArray[0]);
				String p2 = lineArray[1];
				dataCount = 2;

				imagePrefixMap.put(p1, p2);
			}
				break;
			case 'D': // D
			{
				if (str.substring(1, 2).equals("F")) {
					if (str.substring(2, 3).equals("C"))
					{ // no Flag label
						lineArray = splitArgs(str.substring(3));
						dataCount = 1;

						Integer.parseInt(lineArray[0]);

						drawFlagList.clear();
					} else // show Flag label
					{
						// DF shows the value of flag F plus the first number as a label. Its
						// position is scaled like an A area, moved down by topOffset and raised by
						// half of textSizeOffset.
						lineArray = splitArgs(str.substring(2));
						dataCount = 6;

						int p1 = Integer.parseInt(lineArray[0]);
						int p2 = Integer.parseInt(lineArray[1]);
						int p3 = Integer.parseInt(lineArray[2]);
						int p4 = Integer.parseInt(lineArray[3]);
						int p5 = Integer.parseInt(lineArray[4]);
						int p6 = Integer.parseInt(lineArray[5]);

						Display dd = ((WindowManager) getSystemService("window"))
								.getDefaultDisplay();
						float ratioStandard = (float) dd.getWidth() / designScale;
						int viewY = Math.round(120.0F * ratioH);
						p2 = Math.round(p2 * ratioStandard);
						p3 = Math.round(ratioStandard * p3 + (topOffset + viewY)
								- Math.round(textSizeOffset / 2));

						String searchKey = "F" + p1;
						String searchStatus = flagMap.get(searchKey) == null ? ""
								: (String) flagMap.get(searchKey);

						TextLabel tl = new TextLabel(this, p1, p2, p3, p4, p5,
								p6, searchStatus);
						drawFlagList.add(tl);
					}

				} else if (str.substring(1, 2).equals("R")) {
					if (str.substring(2, 3).equals("C")) {
						lineArray = splitArgs(str.substring(3));
						dataCount = 1;
						Integer.parseInt(lineArray[0]);
					} else {
						lineArray = splitArgs(str.substring(2));
						dataCount = 6;

						Integer.parseInt(lineArray[0]);
						Integer.parseInt(lineArray[1]);
						Integer.parseInt(lineArray[2]);
						Integer.parseInt(lineArray[3]);
						Integer.parseInt(lineArray[4]);
						Integer.parseInt(lineArray[5]);
					}
				} else if (str.substring(1, 2).equals("I")) {
					if (str.substring(2, 3).equals("A"))
					{
						lineArray = splitArgs(str.substring(3));
						dataCount = 11;
						int p1 = Integer.parseInt(lineArray[0]);
						int p2 = Integer.parseInt(lineArray[1]);
						int p3 = Integer.parseInt(lineArray[2]);
						int p4 = Integer.parseInt(lineArray[3]);
						int p5 = Integer.parseInt(lineArray[4]);
						int p6 = Integer.parseInt(lineArray[5]);
						int p7 = Integer.parseInt(lineArray[6]);
						int p8 = Integer.parseInt(lineArray[7]);
						boolean p9 = lineArray[8].equals("1");
						int p10 = Integer.parseInt(lineArray[9]);
						int p11 = Integer.parseInt(lineArray[10]);

						// DIA and DIN post the input-field work to uiHandler with their eleven
						// numbers; the ninth is read as a boolean that is true only for "1".
						uiHandler.post(new DynamicInsertTextTask(this, p1, p2, p3, p4,
								p5, p6, p7, p8, p9, p10, p11));
					} else if (str.substring(2, 3).equals("C")) {
						lineArray = splitArgs(str.substring(3));
						dataCount = 0;
					} else if (str.substring(2, 3).equals("N")) // number input
					{
						lineArray = splitArgs(str.substring(3));
						dataCount = 11;

						int p1 = Integer.parseInt(lineArray[0]);
						int p2 = Integer.parseInt(lineArray[1]);
						int p3 = Integer.parseInt(lineArray[2]);
						int p4 = Integer.parseInt(lineArray[3]);
						int p5 = Integer.parseInt(lineArray[4]);
						int p6 = Integer.parseInt(lineArray[5]);
						int p7 = Integer.parseInt(lineArray[6]);
						int p8 = Integer.parseInt(lineArray[7]);
						boolean p9 = lineArray[8].equals("1");
						int p10 = Integer.parseInt(lineArray[9]);
						int p11 = Integer.parseInt(lineArray[10]);
						uiHandler.post(new DynamicInsertTask(this, p1, p2, p3,
								p4, p5, p6, p7, p8, p9, p10, p11));
					} else if (!str.substring(2, 3).equals("J")) {
						lineArray = splitArgs(str.substring(2));
						dataCount = 9;
						Integer.parseInt(lineArray[0]);
						Integer.parseInt(lineArray[1]);
						Integer.parseInt(lineArray[2]);
						Integer.parseInt(lineArray[3]);
						Integer.parseInt(lineArray[4]);
						Integer.parseInt(lineArray[5]);
						Integer.parseInt(lineArray[6]);
						Integer.parseInt(lineArray[7]);
						lineArray[8].equals("1");
					} else {
						dataCount = 255;
					}
				} else if (str.substring(1, 2).equals("M")) // Message
				{
					// DMC clears all messages and then runs its arguments as commands, so "DMC,T
					// hi" ends by showing "hi", while a bare DMC just ends the row.
					if (str.substring(2, 3).equals("C")) {
						messageList.clear();
						dataCount = 255;

						try {
							lineArray = splitArgs(str.substring(3));
							dataCount = 0;
						} catch (Exception exc) {
						}

					} else {
						// A message takes six numbers and then its text, read from the raw line
						// split at commas so that spaces inside the text survive; the trailing
						// comma that split drops is added back. At width 480, ratioH 1, topOffset
						// 25 and textSizeOffset 16, a y of 10 becomes 20 + 145 - 8 = 157.
						boolean isEndWithComm = str.charAt(str.length() - 1) == ',';

						lineArray = splitArgs(str.substring(2));
						int p1 = Integer.parseInt(lineArray[0]);
						int p2 = Integer.parseInt(lineArray[1]);
						int p3 = Integer.parseInt(lineArray[2]);
						int p4 = Integer.parseInt(lineArray[3]);
						int p5 = Integer.parseInt(lineArray[4]);
						int p6 = Integer.parseInt(lineArray[5]);
						String[] slineArray = new String[lineArray.length - 6];
						System.arraycopy(str.split(","), 6, slineArray, 0,
								lineArray.length - 6);
						String tempText = joinWithSeparator(slineArray, ",");
						String endFlag = isEndWithComm ? "," : "";
						tempText = tempText + endFlag;

						Display dd = ((WindowManager) getSystemService("window"))
								.getDefaultDisplay();
						float ratioStandard = (float) dd.getWidth() / designScale;
						int adjust = Math.round(120.0F * ratioH);
						p2 = Math.round(p2 * ratioStandard);
						p3 = Math.round(ratioStandard * p3 + (topOffset + adjust)
								- Math.round(textSizeOffset / 2));
						TextLabel tl = new TextLabel(this, p1, p2, p3, p4, p5,
								p6, tempText);
						messageList.add(tl);
						dataCount = 7;
					}
				} else if (str.substring(1, 2).equals("N"))
				{
					if (str.substring(2, 3).equals("C"))
					{
						lineArray = splitArgs(str.substring(3));
						dataCount = 1;

						lineArray[0].equals("0");
					} else
					{
						lineArray = splitArgs(str.substring(2));
						dataCount = 6;

						Integer.parseInt(lineArray[0]);
						Integer.parseInt(lineArray[1]);
						Integer.parseInt(lineArray[2]);
						Integer.parseInt(lineArray[3]);
						Integer.parseInt(lineArray[4]);
						Integer.parseInt(lineArray[5]);
					}
				} else {
					dataCount = 255;
				}
			}
				break;
			case 'E': // E
				dataCount = 255;
				break;
			case 'G': // G
				// GC clears the state that outlives scenes and then, like DMC, runs its arguments
				// as commands.
				if (str.substring(1, 2).equals("C")) {
					clearIconLists();
					dataCount = 255;

					try {
						lineArray = splitArgs(str.substring(2));

						dataCount = 0;
					} catch (Exception exc) {
					}
				} else {
					dataCount = 255;
				}

				break;
			case 'H': // H
			{
				if (str.substring(1, 2).equals("M")) {
					// HM replaces the single about row with a scaled rectangle, stored as a string
					// in the order x, y, width, height, then the eighth, fifth, sixth and seventh
					// numbers.
					lineArray = splitArgs(str.substring(2));
					int p1 = Integer.parseInt(lineArray[0]);
					int p2 = Integer.parseInt(lineArray[1]);
					int p3 = Integer.parseInt(lineArray[2]);
					int p4 = Integer.parseInt(lineArray[3]);
					dataCount = 8;

					int p5 = Integer.parseInt(lineArray[4]);
					int p6 = Integer.parseInt(lineArray[5]);
					int p7 = Integer.parseInt(lineArray[6]);
					int p8 = Integer.parseInt(lineArray[7]);

					aboutRows.clear();
					Display dd = ((WindowManager) getSystemService("window"))
							.getDefaultDisplay();
					float ratioStandard = (float) dd.getWidth() / designScale;
					int viewY = Math.round(120.0F * ratioH);
					p3 = Math.round(p3 * ratioStandard);
					p4 = Math.round(p4 * ratioStandard);
					p1 = Math.round(p1 * ratioStandard);
					p2 = Math.round(ratioStandard * p2 + viewY);
					String infoStr = p1 + "," + p2 + "," + p3 + "," + p4 + ","
							+ p8 + "," + p5 + "," + p6 + "," + p7;
					aboutRows.add(infoStr);
				} else if ((str.substring(1, 2).equals("T") && str.substring(2, 3)
						.equals("P")))
				{
					showHowToPlay();
					dataCount = 255;
				} else {
					dataCount = 255;
				}
			}
				break;
			case 'J': // jump
			{
				// J keeps a label's first letter plus the digits found after N, z or g, so
				// "g07abc" becomes "g07", which jumpToLabel reads as gosub 7.
				lineArray = splitArgs(str.substring(1));
				String jump_label = lineArray[0];
				Matcher labelMatcher = Pattern.compile("[N|z|g](\\d+).*")
						.matcher(jump_label);
				if (labelMatcher.find()) {
					jump_label = jump_label.substring(0, 1)
							+ labelMatcher.group(1);
				}
				jumpToLabel(jump_label);
				dataCount = 255;
			}
				break;
			case 'L': // loop end
			{
				// L closes a loop: when the scene has no recorded WL loop end, scriptRow goes back
				// to the row of the last bare WL.
				int scene = findSceneIndex(scriptRow);
				if (loopEndRows[scene] == 0) {
					scriptRow = loopStartRow;
					loopActive = true;
				}
				dataCount = 255;
			}
				break;
			case 'M': // M
				if (str.substring(1, 2).equals("C")) {
					lineArray = splitArgs(str.substring(2));
					for (int col_idx = 0; col_idx < lineArray.length; col_idx++) {
						pageNos[col_idx] = Integer.parseInt(lineArray[col_idx]
								.substring(1));
					}
					dataCount = 255;
				} else if (str.substring(1, 2).equals("L")) {
					lineArray = splitArgs(str.substring(2));
					lineArray[0].equals("0");
					Integer.parseInt(lineArray[1]);
					Integer.parseInt(lineArray[2]);
					dataCount = 3;
				} else if (str.substring(1, 2).equals("S")) {
					lineArray = splitArgs(str.substring(2));
					Integer.parseInt(lineArray[0]);
					dataCount = 1;
				} else {
					lineArray = splitArgs(str.substring(1));
					playSound(Integer.parseInt(lineArray[0]));
					dataCount = 1;
				}
				break;
			case 'W': // W
			{
				// WK14 waits for a tap anywhere, because wasTappedEmpty turns a miss into a hit;
				// WK20 waits for a tap on a hit area.
				if (str.substring(1, 2).equals("K")) {
					lineArray = splitArgs(str.substring(2));
					if (lineArray[0].equals("14")) {
						awaitingTap = true;
						loopActive = true;
						wasTappedEmpty = true;
						dataCount = 255;
					} else if (lineArray[0].equals("20"))
					{
						awaitingTap = true;
						dataCount = 255;
					} else {
						dataCount = 255;
					}
				} else if (str.substring(1, 2).equals("L")) {
					// WL with arguments records this row as the scene's loop end, so a later area
					// tap resumes here, and it sets the navigation targets without waiting. A bare
					// WL marks the loop start.
					String tmp = str.substring(2).trim();
					if (tmp.length() > 0) {
						int scene = findSceneIndex(scriptRow);
						if (scene > 0) {
							loopEndRows[scene] = scriptRow;
						}
						String[] slineArray = splitArgs(tmp.substring(1));
						waitForGame(slineArray);
						awaitingTap = false;
						dataCount = 255;
					} else {
						loopStartRow = scriptRow;
						dataCount = 255;
					}
				} else if (str.substring(1, 2).equals("T"))
				{
					lineArray = splitArgs(str.substring(2));
					dataCount = 1;
					Integer.parseInt(lineArray[0]);
				} else {
					// A plain W waits for a tap, and its arguments name the navigation targets.
					lineArray = splitArgs(str.substring(1));
					dataCount = 255;
					waitForGame(lineArray);
				}
			}
				break;
			case 'P': // P : picture
			{
				if (str.substring(1, 2).equals("B")) {
					lineArray = splitArgs(str.substring(2));
					int depth = Integer.parseInt(lineArray[0]);
					int img_no = Integer.parseInt(lineArray[1]);
					int dx = Integer.parseInt(lineArray[2]);
					int dy = Integer.parseInt(lineArray[3]);
					dataCount = 5;
					int p5 = Integer.parseInt(lineArray[4]);

					// PB places a picture at design coordinates: x is scaled by ratioW, and y plus
					// the 120-unit header is scaled by ratioH.
					float _dx = ratioW * dx;
					float _dy = (dy + 120) * ratioH;

					int img_on_type = 0;
					int img_on_no = 0;
					String img_on_event = "";
					String file_name = "";
					if (imageMap.get(img_no) != null) {
						String[] a_image = (String[]) imageMap.get(img_no);
						img_on_event = a_image[0];
						img_on_no = Integer.parseInt(a_image[1]);
						img_on_type = 0;
					} else if (globalImageMap.get(img_no) != null) {
						String[] a_image = (String[]) globalImageMap.get(img_no);
						img_on_event = a_image[0];
						img_on_no = Integer.parseInt(a_image[1]);
						img_on_type = 1;
					}
					file_name = img_on_event + "_" + img_on_no;
					Bitmap event_on_bitmap = loadNamedBitmap(img_on_event + "_",
							img_on_no);
					Bitmap newEventBitmap = scaleToRatio(event_on_bitmap);
					event_on_bitmap.recycle();
					Sprite sprite = new Sprite(this, newEventBitmap, _dx, _dy,
							p5, depth, file_name);
					if (img_on_type != 0) {
						bottomIcons.add(sprite);
					} else {
						removeTopIcon(depth);
						topIcons.add(sprite);
						needsRedraw = true;
					}

				} else if (str.substring(1, 2).equals("C")) {
					lineArray = splitArgs(str.substring(2));
					// PC removes the scene sprite with that number.
					int item_no = Integer.parseInt(lineArray[0]);
					removeTopIcon(item_no);
					dataCount = 1;

				} else if (str.substring(1, 2).equals("D")) {
					lineArray = splitArgs(str.substring(2));
					dataCount = 2;
					Integer.parseInt(lineArray[0]);
					Integer.parseInt(lineArray[1]);

				} else if (str.substring(1, 2).equals("I")) {
					// PI passes the start item, the slot count, the top offset in dp, the grid gap
					// and the icon size, in that order, to layoutItemIcons.
					lineArray = splitArgs(str.substring(2));
					int item_no = Integer.parseInt(lineArray[0]);
					Integer.parseInt(lineArray[1]);
					int imgResNo = Integer.parseInt(lineArray[2]);
					Integer.parseInt(lineArray[3]);
					int dy = Integer.parseInt(lineArray[4]);
					dataCount = 12;
					int iwidth = Integer.parseInt(lineArray[5]);
					int iheight = Integer.parseInt(lineArray[6]);
					int fw = Integer.parseInt(lineArray[7]);
					int fh = Integer.parseInt(lineArray[8]);
					Integer.parseInt(lineArray[9]);
					Integer.parseInt(lineArray[10]);
					Integer.parseInt(lineArray[11]);
					layoutItemIcons(item_no, imgResNo, dy, iwidth, iheight,
							fw, fh);
				} else if (str.substring(1, 2).equals("L")) {
					// PL maps an image number to the depth's prefix and the given index minus 1,
					// so after "C1,bg" the line "PL1,3,20" makes image 20 load "bg_2". PG does the
					// same in the global map.
					lineArray = splitArgs(str.substring(2));
					int depth = Integer.parseInt(lineArray[0]);
					int img_no = Integer.parseInt(lineArray[1]);
					int img_alt_no = Integer.parseInt(lineArray[2]);

					String prefix = "";
					if (imagePrefixMap.get(depth) != null) {
						prefix = (String) imagePrefixMap.get(depth);
					}
					imageMap.put(img_alt_no, new String[] { prefix,
							Integer.toString(img_no - 1) });
					dataCount = 3;

				} else if (str.substring(1, 2).equals("G")) {
					lineArray = splitArgs(str.substring(2));
					int depth = Integer.parseInt(lineArray[0]);
					int img_no = Integer.parseInt(lineArray[1]);
					int img_alt_no = Integer.parseInt(lineArray[2]);
					dataCount = 3;

					String prefix = "";
					if (imagePrefixMap.get(depth) != null) {
						prefix = (String) imagePrefixMap.get(depth);
					}
					globalImageMap.put(img_alt_no, new String[] { prefix,
							Integer.toString(img_no - 1) });

				} else if (str.substring(1, 2).equals("S")) {
					lineArray = splitArgs(str.substring(2));

					int p1 = Integer.parseInt(lineArray[0]);
					int img_no = Integer.parseInt(lineArray[1]);
					int p3 = Integer.parseInt(lineArray[2]);
					int p4 = Integer.parseInt(lineArray[3]);
					int p5 = Integer.parseInt(lineArray[4]);
					int p6 = Integer.parseInt(lineArray[5]);
					int p7 = Integer.parseInt(lineArray[6]);
					int p8 = Integer.parseInt(lineArray[7]);
					int p9 = Integer.parseInt(lineArray[8]);
					dataCount = 9;
					int is_item = 0;
					try {
						is_item = Integer.parseInt(lineArray[9]);
					} catch (Exception exc) {
					}

					// PS cuts a rectangle given in dp out of the source image. The integer
					// division of screenDesignWidth by designScale gives 2 with the defaults 480
					// and 240, so p3 of 10 at ratio 1 puts the sprite at x 20; a tenth column of 1
					// leaves the 120-unit header out of y.
					float dx = screenDesignWidth / designScale * p3 * ratioW;
					float dy = screenDesignWidth / designScale * p4 * ratioH + 120.0F * ratioH;
					if (is_item == 1) {
						dy = screenDesignWidth / designScale * p4 * ratioH;
					}
					int img_on_type = 0;
					int img_on_no = 0;
					String img_on_event = "";
					String file_name = "";
					if (imageMap.get(img_no) != null) {
						String[] a_image = (String[]) imageMap.get(img_no);
						img_on_event = a_image[0];
						img_on_no = Integer.parseInt(a_image[1]);
						img_on_type = 0;
					} else if (globalImageMap.get(img_no) != null) {
						String[] a_image = (String[]) globalImageMap.get(img_no);
						img_on_event = a_image[0];
						img_on_no = Integer.parseInt(a_image[1]);
						img_on_type = 1;
					}
					file_name = img_on_event + "_" + img_on_no;

					Bitmap event_on_bitmap = loadNamedBitmap(img_on_event + "_",
							img_on_no);
					int left = Math.round(p5 * deviceDensity);
					int top = Math.round(p6 * deviceDensity);
					int width = Math.round(p7 * deviceDensity);
					int height = Math.round(p8 * deviceDensity);

					Bitmap newEventBitmap = Bitmap.createScaledBitmap(
							event_on_bitmap,
							Math.round(event_on_bitmap.getWidth()),
							Math.round(event_on_bitmap.getHeight()), true);
					Bitmap trimmedBitmap = Bitmap.createBitmap(newEventBitmap, left,
							top, width, height, new Matrix(), true);
					newEventBitmap.recycle();
					event_on_bitmap.recycle();

					Sprite sprite = new Sprite(this, trimmedBitmap, dx, dy,
							p9, p1, file_name);

					if (img_on_type != 0)
					{
						removeBottomIcon(p1);
						bottomIcons.add(sprite);
					} else {
						removeTopIcon(p1);
						topIcons.add(sprite);
						needsRedraw = true;
					}
				} else if (str.substring(1, 2).equals("W")) // password
				{
					if (str.substring(2, 3).equals("D")) {
						// PWD registers the answer for a field: the first column is the field
						// number, and all further columns, commas included, form the answer, so
						// the whole row is used. substring(4) skips the three letters and the
						// separator.
						lineArray = splitArgs(str.substring(4));
						int eid = Integer.parseInt(lineArray[0]);
						String answer = joinFromIndex(lineArray, 1);
						editTextManager.putField(eid, answer);
						dataCount = lineArray.length;
					} else if (str.substring(2, 3).equals("C"))
					{
						lineArray = splitArgs(str.substring(4));
						dataCount = 1;

						int edit_no = Integer.parseInt(lineArray[0]);
						postHideKeyboard(edit_no);
					} else if (str.substring(2, 3).equals("N"))
					{
						// PWN branches on the answers: if any answer is wrong or no fields exist,
						// all of its arguments run; otherwise all but the first run. So
						// "PWN,JN020,JN030" jumps to N020 on a wrong answer and to N030 on a right
						// one.
						lineArray = splitArgs(str.substring(4));
						if (checkPasswordInputs()) {
							dataCount = 0;
						} else {
							dataCount = 1;
						}

					} else {
						dataCount = 255;
					}

				} else {
					dataCount = 255;
				}

				break;
			}
			case 'Q': // random number insert
			{
				lineArray = splitArgs(str.substring(1));

				// Q stores a random number from 0 up to, but not including, the upper bound in
				// flag R plus the event number; Random.nextInt throws IllegalArgumentException for
				// a bound of 0 or less.
				int event_no = Integer.parseInt(lineArray[0]);
				int random_upper = Integer.parseInt(lineArray[1]);

				Random rand = new Random();
				int i = rand.nextInt(random_upper);
				setFlagValue("R" + event_no, Integer.toString(i), 0);
				dataCount = 2;
			}
				break;
			case 'S': // SET
			{
				String jSTR = extractTrailingText(str);
				// SS resets all state and then runs its arguments as commands.
				if (str.substring(1, 2).equals("S")) {
					resetAllState();
					dataCount = 255;

					try {
						lineArray = splitArgs(str.substring(2));
						dataCount = 0;

						if (jSTR != "") {
							lineArray = appendSplitValues(lineArray, jSTR);
						}
					} catch (Exception exc) {
					}

				} else {
					lineArray = splitArgs(str.substring(1));

					if (jSTR != "") {
						lineArray = appendSplitValues(lineArray, jSTR);
					}

					// A set line reads label=value, where a leading '*', '+' or '-' selects
					// multiply, add or subtract; with R5 at "2", "R5=+3" gives "5". For the same
					// reason, "R1=-1" subtracts 1 instead of storing -1.
					String[] valueItems = lineArray[0].split("=");
					String flag_label = valueItems[0];
					int op_type = 0;
					switch (valueItems[1].charAt(0)) {
					case '*':
						op_type = 3;
						break;
					case '+':
						op_type = 1;
						break;
					case '-':
						op_type = 2;
						break;
					default:
						op_type = 0;
						break;
					}

					String set_value = valueItems[1];
					if (op_type > 0) {
						set_value = set_value.substring(1);
					}
					setFlagValue(flag_label, set_value, op_type);
					dataCount = 1;
				}
			}
				break;
			case 'T': // T:text
			{
				// T shows the rest of the row as text and uses up the whole row.
				String tagText = str.substring(1);
				drawText(tagText);
				dataCount = 255;
			}
				break;
			case 'i': // If
			{
				// ifn runs the rest of the row when the flag differs from the value, and if runs
				// it when they are equal; otherwise the row ends. The test compares strings, so a
				// flag stored as "3" never matches "03". A missing R1 or R4 counts as -1 and any
				// other missing flag as 0, and that default is stored in flagMap.
				String jSST = extractTrailingText(str);

				if (str.substring(1, 2).equals("f"))
				{
					if (str.substring(2, 3).equals("n")) {
						lineArray = splitArgs(str.substring(3));
						String[] valueItems = lineArray[0].split("=");
						String flag_label = valueItems[0];
						String flag_value = valueItems[1];
						if ((flag_label.equals("R1"))
								&& (flagMap.get(flag_label) == null)) {
							flagMap.put(flag_label, Integer.toString(-1));
						}
						if ((flag_label.equals("R4"))
								&& (flagMap.get(flag_label) == null)) {
							flagMap.put(flag_label, Integer.toString(-1));
						}
						if (flagMap.get(flag_label) == null) {
							flagMap.put(flag_label, Integer.toString(0));
						}

						String tmpStr = (String) flagMap.get(flag_label);
						boolean flag = true;
						if (!tmpStr.equals(flag_value)) {
							flag = true;
						} else {
							flag = false;
						}

						if (flag) {
							dataCount = 1;
							if (jSST != "")
								lineArray = appendSplitValues(lineArray, jSST);
						} else {
							dataCount = 255;
						}
					} else {
						lineArray = splitArgs(str.substring(2));
						String[] valueItems = lineArray[0].split("=");
						String flag_label = valueItems[0];
						String flag_value = valueItems[1];

						if ((flag_label.equals("R1"))
								&& (flagMap.get(flag_label) == null)) {
							flagMap.put(flag_label, Integer.toString(-1));
						}
						if ((flag_label.equals("R4"))
								&& (flagMap.get(flag_label) == null)) {
							flagMap.put(flag_label, Integer.toString(-1));
						}

						if (flagMap.get(flag_label) == null) {
							flagMap.put(flag_label, Integer.toString(0));
						}

						String tmpStr = (String) flagMap.get(flag_label);
						boolean flag = false;
						if (tmpStr.equals(flag_value)) {
							flag = true;
						} else {
							flag = false;
						}
						if (flag) {
							dataCount = 1;
							if (jSST != "")
								lineArray = appendSplitValues(lineArray, jSST);
						} else {
							dataCount = 255;
						}
					}
				} else {
					dataCount = 255;
				}

				break;
			}
			// N and g label rows only set scriptContinue.
			case 'N': // N
				scriptContinue = true;
				dataCount = 255;
				break;
			case 'g': // g
				scriptContinue = true;
				dataCount = 255;
				break;
			default:
				dataCount = 255;
				break;
			}

			str = joinFromIndex(lineArray, dataCount);
		} while (str != null);
	}

	public final boolean handleAreaTouch(MotionEvent touch_event) {
		// Only finger release (ACTION_UP) is handled. y is shifted by topOffset into view
		// coordinates.
		if (touch_event.getAction() == MotionEvent.ACTION_UP) {
			float x = touch_event.getX();
			float y = touch_event.getY() - topOffset;

			// Merging hotspotMap after areaMap lets a hotspot take the place of a scene area with
			// the same number.
			HashMap local_events = new HashMap();

			if (!awaitingTap) {
				return false;
			}
			if (inEditMode) {
				return false;
			}

			String[] value = null;

			String current_popup = "R39";
			String searchStatus = "0";
			if (flagMap.get(current_popup) != null) {
				searchStatus = (String) flagMap.get(current_popup);
			}
			int is_item_hide_all = Integer.parseInt(searchStatus);

			current_popup = "R23";
			String current_popup_no_str = "0";
			if (flagMap.get(current_popup) != null) {
				current_popup_no_str = (String) flagMap.get(current_popup);
			}

			current_popup = "R4";
			searchStatus = "-1";
			if (flagMap.get(current_popup) != null) {
				searchStatus = (String) flagMap.get(current_popup);
			}
			int current_popup_no = Integer.parseInt(searchStatus);

			boolean is_pu_shown = current_popup_no >= 0;

			ArrayList event_array = new ArrayList();
			ArrayList area_one = new ArrayList();
			ArrayList area_zero = new ArrayList();
			ArrayList area_two = new ArrayList();
			ArrayList area_md = new ArrayList();

			local_events.putAll(areaMap);
			local_events.putAll(hotspotMap);

			// Candidates are tested in this order, and the first match wins: hotspots sorted by
			// number, then scene areas 17 to 24, then the other scene areas. Scene areas 14 to 16
			// are never tested.
			for (Iterator localIterator = areaMap.keySet().iterator(); localIterator
					.hasNext();) {
				Object key_obj = localIterator.next();
				if ((Integer.parseInt(key_obj.toString()) == 17)
						|| (Integer.parseInt(key_obj.toString()) >= 18)
						&& (Integer.parseInt(key_obj.toString()) <= 24)) {
					area_zero.add(Integer.valueOf(Integer.parseInt(key_obj
							.toString())));
				} else if ((Integer.parseInt(key_obj.toString()) == 14)
						|| (Integer.parseInt(key_obj.toString()) == 15)
						|| (Integer.parseInt(key_obj.toString()) == 16)) {
				} else {
					area_two.add(Integer.valueOf(Integer.parseInt(key_obj
							.toString())));
				}
			}
			Collections.sort(area_zero);
			Collections.sort(area_two);

			for (Iterator localIterator = hotspotMap.keySet().iterator(); localIterator
					.hasNext();) {
				Object key_obj = localIterator.next();
				// The back hotspot is skipped when there is no back target, the left and right
				// ones when there is no left target, and all three while R39 is 1.
				if (((Integer.parseInt(key_obj.toString()) == 16)
						&& ((noBackScene) || (is_item_hide_all == 1)))
						|| (((Integer.parseInt(key_obj.toString()) == 14) || (Integer
								.parseInt(key_obj.toString()) == 15)) && ((noLeftScene) || (is_item_hide_all == 1)))) {
					continue;
				}
				area_one.add(Integer.valueOf(Integer.parseInt(key_obj
						.toString())));
			}
			Collections.sort(area_one);

			event_array.addAll(area_one);
			event_array.addAll(area_zero);
			event_array.addAll(area_two);

			int event_row = 0;
			int event_jump_script_row = 0;
			String on_event_label = "0";
			int hit_no = 0;
			boolean isHit = false;
			for (Iterator localIterator = event_array.iterator(); localIterator
					.hasNext();) {
				Object line_obj = localIterator.next();
				value = (String[]) local_events.get(line_obj.toString());
				float fx = Float.parseFloat(value[0]);
				float fy = Float.parseFloat(value[2]);
				float fw = Float.parseFloat(value[1]);
				float fh = Float.parseFloat(value[3]);
				if (value[4] == null) {
					on_event_label = "0";
				} else {
					on_event_label = value[4];
				}
				event_row = Integer.parseInt(value[5]);

				// Navigation, item and popup numbers and areas 18 to 24 use the row before the
				// current one as their return row; the others use the row stored when they were
				// registered.
				if ((Integer.parseInt(line_obj.toString()) == 14)
						|| (Integer.parseInt(line_obj.toString()) == 15)
						|| (Integer.parseInt(line_obj.toString()) == 16)
						|| ((Integer.parseInt(line_obj.toString()) >= 150)
								&& (Integer.parseInt(line_obj.toString()) <= 199))
						|| (Integer.parseInt(line_obj.toString()) == 200)
						|| ((Integer.parseInt(line_obj.toString()) >= 18) && (Integer
								.parseInt(line_obj.toString()) <= 24))) {
					event_jump_script_row = scriptRow - 1;
				} else {
					event_jump_script_row = Integer.parseInt(value[5]);
				}

				float a = fx + fw;
				float b = fy + fh;
				// With a popup shown (R4 at 0 or above), only 17 to 24, 150 to 198 and 200
				// respond. If text is still being revealed, the tap only reveals it; a fully shown
				// text is cleared and the hit goes on. Area 17 takes the tap without a hit, and an
				// R23 above 0 cancels any hit.
				if (is_pu_shown) {
					if ((x >= fx) && (x <= a) && (y >= fy) && (y <= b)
							&& (((Integer.parseInt(line_obj.toString()) >= 18) && (Integer
									.parseInt(line_obj.toString()) <= 24))
									|| (Integer.parseInt(line_obj.toString()) == 17)
									|| ((Integer.parseInt(line_obj.toString()) >= 150) && (Integer
											.parseInt(line_obj.toString()) < 199)) || (Integer
									.parseInt(line_obj.toString()) == 200))) {
						if (textLines[0] != null) {
							int index_len = textLines[0] != null ? textLines[0]
									.length() : 0;
							index_len += (textLines[1] != null ? textLines[1].length()
									: 0);
							if (textCursor != index_len) {
								if (textCursor > index_len) {
									drawText("");
									return false;
								}
								textCursor = index_len;
								return false;
							}
							drawText("");
						}
						hit_no = Integer.parseInt(line_obj.toString());
						isHit = hit_no != 17;

						if (Integer.parseInt(current_popup_no_str) > 0)
							isHit = false;
						break;
					}
				} else if ((x >= fx) && (x <= a) && (y >= fy) && (y <= b)) {
					hit_no = Integer.parseInt(line_obj.toString());
					isHit = true;
					break;
				}
			}

			// After WK14, a miss counts as a tap with no label.
			if ((!isHit) && (wasTappedEmpty)) {
				isHit = true;
				on_event_label = "0";
			}
			if (isHit) {
				// When text is shown and the hit carries a label other than a navigation move, the
				// first tap only reveals the full text; once the text is fully shown, it is
				// cleared and the label runs on that same tap.
				if ((textLines[0] != null)
						&& (!on_event_label.equals("0"))
						&& (on_event_label.charAt(0) != 'L')
						&& (on_event_label.charAt(0) != 'R')
						&& (on_event_label.charAt(0) != 'B')) {
					int index_len = textLines[0] != null ? textLines[0]
							.length() : 0;
					index_len += (textLines[1] != null ? textLines[1].length()
							: 0);
					if (textCursor != index_len) {
						if (textCursor > index_len) {
							drawText("");
							return false;
						}
						textCursor = index_len;
						return false;
					}
					drawText("");
				}

				wasTappedEmpty = false;
				// Hit 200 closes the popup: R23 goes to 0, R4 takes R3 minus 1, which is the item
				// number, and gosub g149 runs. With R3 at "5", R4 becomes "4".
				if (hit_no == 200) {
					current_popup = "R23";
					setFlagValue(current_popup, "0", 0);
					searchStatus = "0";
					current_popup = "R3";
					if (flagMap.get(current_popup) != null) {
						searchStatus = (String) flagMap.get(current_popup);
					}

					current_popup_no = Integer.parseInt(searchStatus);
					if (current_popup_no > 0) {
						current_popup = "R4";
						int back_value = current_popup_no - 1;
						setFlagValue(current_popup, Integer.toString(back_value),
								0);
					}

					handleJumpLabel("g149", event_jump_script_row, true);

					return false;
				}

				if (!on_event_label.equals("0")) {
					switch (on_event_label.charAt(0)) {
					case 'J':
						on_event_label = on_event_label.substring(1);
						break;
					default:
						break;
					}

					// Item, popup, navigation and button hits run as global labels, so a gosub
					// they start returns to the row before the current one.
					boolean is_global = false;
					if (((hit_no >= 150) && (hit_no <= 199))
							|| (hit_no == 200) || (hit_no == 14)
							|| (hit_no == 15) || (hit_no == 16)
							|| (hit_no == 49) || (hit_no == 50)) {
						is_global = true;
					}
					handleJumpLabel(on_event_label, event_jump_script_row, is_global);
				} else if ((hit_no >= 150) && (hit_no <= 199)) {
					int item_no = hit_no - 150;
					String searchKey = "I" + item_no;
					searchStatus = "0";

					if (flagMap.get(searchKey) != null) {
						searchStatus = (String) flagMap
								.get("I" + item_no);
					}

					int item_status = Integer.parseInt(searchStatus);

					if ((item_status > 0) && (item_status != 10)) {
						current_popup = "R3";
						int nv = item_no + 1;
						setFlagValue(current_popup, Integer.toString(nv), 0);
					}
				} else {
					// Areas 18 to 24 store their number in R1 and run the gosub group that held
					// the row where the area was registered; outside any group, the tap is ignored
					// and waiting continues.
					if ((hit_no >= 18) && (hit_no <= 24)) {
						int jumpRow = findGroupIndex(event_row);

						if (jumpRow <= 0) {
							awaitingTap = true;
							return false;
						}
						current_popup = "R1";
						setFlagValue(current_popup, Integer.toString(hit_no), 0);
						handleJumpLabel("g" + jumpRow, event_jump_script_row, true);

					} else if ((((hit_no >= 0) && (hit_no < 18))
							|| ((hit_no > 24) && (hit_no < 150)))
							&& (hit_no != 17)) {
						// Other areas store their number in R1 and then either resume one row
						// before the scene's recorded WL loop end or re-enter their scene through
						// its N label. An area in scene 0 just ends the wait.
						int scene = findSceneIndex(event_row);

						if (loopEndRows[scene] > 0) {
							int jumpRow = loopEndRows[scene];

							current_popup = "R1";
							setFlagValue(current_popup, Integer.toString(hit_no), 0);
							scriptRow = (jumpRow - 1);
						} else {
							if (scene <= 0) {
								awaitingTap = false;
								return false;
							}

							current_popup = "R1";
							setFlagValue(current_popup, Integer.toString(hit_no), 0);
							handleJumpLabel("N" + scene, event_jump_script_row, false);
						}
					}

					awaitingTap = false;
				}

				return false;
			}

			// With no hit, a tap while a popup is open closes it, resetting R4, R1 and R23 and
			// running gosub g149; otherwise it reveals or clears the text. Only this path returns
			// true.
			if ((is_pu_shown) && (popupOpen)) {

				current_popup = "R4";
				setFlagValue(current_popup, "-1", 0);
				current_popup = "R1";
				setFlagValue(current_popup, "0", 0);
				current_popup = "R23";
				setFlagValue(current_popup, "0", 0);

				drawText("");
				handleJumpLabel("g149", scriptRow - 1, true);
			} else if (textLines[0] != null) {
				int index_len = textLines[0] != null ? textLines[0]
						.length() : 0;
				index_len += (textLines[1] != null ? textLines[1].length()
						: 0);
				if (textCursor >= index_len) {
					drawText("");
				} else {
					textCursor = index_len;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * With auto-save on, the game is saved before the state is wiped, then the script starts at
	 * N000.
	 */
	public final void startNewGame() {
		sceneLeft = null;
		sceneRight = null;
		sceneBack = null;

		if (isAutoSaveOn(getApplicationContext())) {
			saveProgress();
		}

		resetAllState();
		inEditMode = false;
		// "N000" parses as scene 0, so jumpToLabel also carries the stored R24 marker back into
		// the now empty flagMap.
		jumpToLabel("N000");
	}

	/**
	 * Reads "dg_" plus localeCode, or "dg" when the code is empty, and records where each row
	 * starts and how long it is. Blank lines and leading tabs are skipped without taking a row,
	 * and a row starting with 'E' ends the indexing.
	 */
	public final void loadScript() {
		String fileName = "dg"
				+ (localeCode.length() > 0 ? "_" + localeCode : "");
		scriptBytes = ResourceLoader.loadRawBytes(getApplicationContext(), fileName);
		int script_length = scriptBytes.length;
		boolean newLine = true;
		boolean isLabelLine = false;
		boolean isGosubLabelLine = false;
		int row = 0;
		int i = 0;
		// skip the UTF-8 byte order mark
		if (((scriptBytes[0] & 0xFF) == 239)
				&& ((scriptBytes[1] & 0xFF) == 187)
				&& ((scriptBytes[2] & 0xFF) == 191)) {
			i = 3;
		}

		for (; i < script_length; i++) {
			if (newLine) {
				// CR LF (13, 10) is the only line end recognized. 9 is a tab, and 69, 78 and 103
				// are the codes of 'E', 'N' and 'g', letters that analyzeScriptLine also
				// dispatches on.
				if ((scriptBytes[i] == 13) && (scriptBytes[(i + 1)] == 10)) {
					i++;

				} else if ((scriptBytes[i] == 9)) {
				} else if ((scriptBytes[i] == 69)) {
					break;
				} else {
					rowRanges[row][0] = i;

					if (scriptBytes[i] == 78) {
						isLabelLine = true;
					} else if (scriptBytes[i] == 103) {
						isGosubLabelLine = true;
					}

					newLine = false;
				}

			} else if ((scriptBytes[i] == 13) && (scriptBytes[(i + 1)] == 10)) {
				rowRanges[row][1] = (i - rowRanges[row][0]);

				if (isLabelLine) {
					// The label number is read from up to three characters after the letter, so
					// "N012" fills labelRows[12]. For g, only the leading digits count, so "g7,"
					// fills gosubRows[7].
					String ss = readScriptText(rowRanges[row][0] + 1,
							rowRanges[row][1] - 1);
					int idx = ss.length() < 3 ? ss.length() : 3;
					ss = ss.substring(0, idx);
					idx = Integer.parseInt(ss);
					labelRows[idx] = row;

					isLabelLine = false;
				} else if (isGosubLabelLine) {
					String ss = readScriptText(rowRanges[row][0] + 1,
							rowRanges[row][1] - 1);
					int idx = ss.length() < 3 ? ss.length() : 3;
					ss = ss.substring(0, idx);
					Matcher lnFeedMatcher = Pattern.compile("^(\\d+).*")
							.matcher(ss);
					boolean arg0 = lnFeedMatcher.find();
					if (arg0) {
						ss = lnFeedMatcher.group(1);
					}
					idx = Integer.parseInt(ss);
					gosubRows[idx] = row;

					isGosubLabelLine = false;
				}

				row++;

				// Skips the LF, so the next byte starts a new row.
				i++;

				newLine = true;
			}
		}

		// A last row without a trailing CRLF gets its length here.
		if (!newLine) {
			rowRanges[row][1] = (i - rowRanges[row][0]);
		}

		// The sorted copy puts unused zero entries first, which findSceneIndex and findGroupIndex
		// skip.
		sortedGosubRows = ((int[]) gosubRows.clone());
		Arrays.sort(sortedGosubRows);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList scriptLocales = collectScriptLocales();
		String deviceLang = Locale.getDefault().toString();
		for (Iterator localIterator = scriptLocales.iterator(); localIterator
				.hasNext();) {
			String aLang = (String) localIterator.next();
			// The locale matches when it starts with a drawable-set name plus "_", for example
			// "en_US", or is that name alone, as "en".
			if ((deviceLang + "_").startsWith(aLang + "_")) {
				localeCode = aLang;
				break;
			}
		}

		// prefs_name must be set before any save or load, because every SharedPreferences call in
		// the class uses it.
		prefs_name = getPackageName();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SoundPlayer.init(getApplicationContext());
		SoundPlayer.loadDefaultSound();
		clearIconLists();

		resetFlowState();
		deviceDensity = getResources().getDisplayMetrics().density;

		Display dd = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		int screen_width = dd.getWidth();
		int screen_height = dd.getHeight();

		// Height uses the width ratio as well, so the 480 by 360 design scales evenly; a 720-wide
		// screen gives 1.5 for both.
		ratioW = (float) screen_width / screenDesignWidth;
		ratioH = ratioW;

		int u = 0;
		int w = 0;

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService("window")).getDefaultDisplay()
				.getMetrics(metrics);
		int screen_density = metrics.densityDpi;

		// topOffset and textSizeOffset follow the screen density: 240 dpi gives 38 and 24, and
		// densities not listed get the 160 dpi values, 25 and 16.
		switch (screen_density) {
		case 120:
			u = 19;
			w = 12;
			break;
		case 160:
			u = 25;
			w = 16;
			break;
		case 240:
			u = 38;
			w = 24;
			break;
		case 320:
			u = 50;
			w = 32;
			break;
		default:
			u = 25;
			w = 16;
			break;
		}

		topOffset = u;
		textSizeOffset = w;

		// Views are stacked in one frame: the game view, layout 222 for input fields, layout 224
		// for the option panel, layout 223, and the ad banner last.
		FrameLayout mainContainerLayout = new FrameLayout(
				getApplicationContext());
		mainContainerLayout.setId(111);

		this.v_game = new GameView(this, getApplicationContext());
		LinearLayout ll = new LinearLayout(getApplicationContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setId(222);

		ll.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mainContainerLayout.addView(this.v_game);
		mainContainerLayout.addView(ll);
		LinearLayout hmLayout = new LinearLayout(getApplicationContext());
		hmLayout.setOrientation(LinearLayout.VERTICAL);
		hmLayout.setId(224);

		mainContainerLayout.addView(hmLayout);

		setContentView(mainContainerLayout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LinearLayout pbLayout = new LinearLayout(getApplicationContext());
		pbLayout.setOrientation(LinearLayout.VERTICAL);
		pbLayout.setId(223);
		mainContainerLayout.addView(pbLayout);

		ad_view = new AdView(this, AdSize.BANNER, mPublisherId);

		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);

		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");

		// On screens at least tabletMinHeight tall, the banner sits just below the option button
		// row and is loaded here; on other screens it is only anchored to the bottom. adHeight is
		// non-zero only on tall screens, which also decides whether onDestroy destroys the banner.
		if (screen_height >= tabletMinHeight) {
			int psImgId1 = getResources().getIdentifier("btn_option_01",
					"drawable", getPackageName());
			BitmapFactory.Options bfOption1 = new BitmapFactory.Options();
			Bitmap bitmapPsBtn1 = BitmapFactory.decodeResource(getResources(),
					psImgId1, bfOption1);

			int fy = topOffset + Math.round(120.0F * ratioH)
					+ Math.round(screenDesignHeight * ratioH)
					+ Math.round(textSizeOffset * 3);
			int dHeight = Math.round(bitmapPsBtn1.getHeight() + fy);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP;
			lp.setMargins(0, dHeight, 0, 0);
			ad_view.setLayoutParams(lp);
			ad_view.loadAd(adRequest);
		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM;
			ad_view.setLayoutParams(lp);
		}

		mainContainerLayout.addView(ad_view);

		if (screen_height >= tabletMinHeight) {
			adHeight = Math.round(50.0F * deviceDensity);
		}
		// One GestureHandler listens to the detector and a second wraps it; onTouchEvent reaches
		// the detector through the second.
		this.gestureDetector = new GestureDetector(getApplicationContext(),
				new GestureHandler(this));
		this.touchHandler = new GestureHandler(this, getApplicationContext(),
				this.gestureDetector);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adHeight > 0) {
			ad_view.destroy();
		}

		// Thread.interrupted clears the interrupted status of the thread that runs onDestroy.
		Thread.interrupted();
	}

	@Override
	protected void onPause() {
		super.onPause();
		int scene = findSceneIndex(scriptRow);
		int group = findGroupIndex(scriptRow);
		boolean is_auto = isAutoSaveOn(getApplicationContext());
		// This autosaves only inside a gosub or a scene other than 0 and 50, and only when
		// isAutoSaveOn allows it.
		if (((group != 0) || ((scene != 0) && (scene != 50)))
				&& (is_auto)) {
			saveProgress();
		}
		// The option panel's refresh is cancelled while the activity is paused.
		if (optionView != null)
			optionView.cancelRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true only when the detector consumed the event.
		if (this.touchHandler.detector.onTouchEvent(event))
			return true;
		return false;
	}
}
