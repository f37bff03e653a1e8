/*
 * Turns touches on the game view into game actions. onTouch feeds each event to a GestureDetector,
 * and the detector calls back into this listener. A tap-up goes to the house's area-touch
 * handling. A second tap in the top band is tested against hotspot rectangles, and a hit sets
 * flags and jumps to a script label. Sideways and downward flicks jump to the house's neighbouring
 * scenes.
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private PrankHouse house;
	GestureDetector detector;
	private Context context;

	public GestureHandler(PrankHouse house) {
		this.house = house;
	}

	public GestureHandler(PrankHouse house, Context context, GestureDetector detector) {
        this.house = house;

        // When no detector is passed in, one is built that reports back to this listener.
        if (detector == null) {
        	detector = new GestureDetector(context, this);
        }
        
        this.context = context;
        this.detector = detector;
	}
	
	public final boolean onDoubleTapEvent(MotionEvent event) {
		// Only the down event of the second tap is handled here. Its other events fall through and
		// return true.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        if(house.awaitingTap == true) {
				float x = event.getX();
				// y is measured from the top of the game area by taking away topOffset.
				float y = event.getY() - house.topOffset;
				
				// The band height is 120 scaled by ratioH and then rounded, so ratioH 1.5 gives
				// 180.
				float edgeth = Math.round(120 * house.ratioH);
				
				// 上端の領域より下は通常のタップとして扱う
				if(y > edgeth) {
					// The second tap's UP never reaches onSingleTapUp, so it is handled here.
					MotionEvent up = MotionEvent.obtain(event);
					up.setAction(MotionEvent.ACTION_UP);
					onSingleTapUp(up);
					up.recycle();
					return true;
				}
	
				Iterator hi;
				List keys;
				int fid;
				String jumpto = "0";
				int analysisRowNo = house.scriptRow - 1;

				// クローンを作る
				Map areaMapClone = new HashMap();
				keys = new ArrayList();
		        areaMapClone.putAll(house.hotspotMap);
		        
				// Keys are sorted as integers, so areas are tested in ascending number order, such
				// as 150 before 1000. The first area that qualifies wins.
				for(Object key: house.hotspotMap.keySet()) {
					int m = Integer.parseInt((String)key);
					keys.add(m);
				}
				
				Collections.sort(keys);
				hi = keys.iterator();

				String[] coord;
				boolean ishit = false;
				float top_;
				float left_;
				float w_;
				float h_;
				
				int aid = 0;
				while(hi.hasNext()) {
					String keyName = hi.next().toString();
					coord = (String[])areaMapClone.get(keyName);
			        
					// Each hotspot value is a string array: index 0 is left, 1 is width, 2 is top
					// and 3 is height. The bounds test includes every edge.
					left_ = Float.parseFloat(coord[0]);
					top_ = Float.parseFloat(coord[2]);
					w_ = Float.parseFloat(coord[1]);
					h_ = Float.parseFloat(coord[3]);

					jumpto = "g149";
					fid = Integer.parseInt(coord[5]);
					
			        if(x >= left_ && x <= (left_ + w_)
			        && y >= top_ && y <= (top_ + h_)) {
			        	aid = Integer.parseInt(keyName);

			        	// Key 153 reads flag I3, and a missing flag counts as 0.
			        	int n = aid - 150;
						String flg_fid = "I" + n;						
						String show = (String)house.flagMap.get(flg_fid);

						if(show == null) {
							show = "0";
						}

						int ishow = Integer.parseInt(show);
				        	
						// An area counts only when its key is 150 to 199 and its item flag is
						// positive and not 10.
						if(aid >= 150 && aid <= 199 && ishow > 0 && ishow != 10) {
							ishit = true;
							break;
						}			        	
			        }
				}
				
				// Key 153 sets R3 to 4 and R4 to 3 before the jump.
				if(ishit == true) {
					house.setFlag("R23", "0");
					house.setFlag("R3", Integer.toString(aid - 150 + 1));
					house.setFlag("R4", Integer.toString(aid - 150));
	
					house.jumpToLabelGlobal(jumpto, analysisRowNo);
				}
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		try {
			// フリックの処理
			String regValue = null; 

			// A missing R39 reads as 0. An R39 of 1 or edit mode turns flicks off.
			int reg39 = 0;
			regValue = (String)house.flagMap.get("R39");
			
			if(regValue == null) {
				regValue = "0";
			} else {
				regValue = (String)house.flagMap.get("R39");
			}
			reg39 = Integer.parseInt(regValue);
			
			if(house.inEditMode == false && reg39 != 1) {
				// A flick needs more than 120 pixels of travel and more than 200 pixels per second
				// of speed on that axis.
				int distance_right = 120;
				int distance_down = 120;
				float x = e1.getX() - e2.getX();
				float sx = Math.abs(velocityX);
				float y = e2.getY() - e1.getY();
				float sy = Math.abs(velocityY);
				
				// x is positive when the finger moved left. Sideways flicks are tested first, so a
				// diagonal flick that passes both tests goes sideways.
				if (x > distance_right && sx > 200) {
					// 左にフリック
					boolean sc = house.noLeftScene;
					// A leftward flick goes to sceneRight and a rightward one to sceneLeft. Both
					// are skipped while noLeftScene is set.
					if (sc == false && house.sceneRight != null) {
						house.jumpToLabel(house.sceneRight);
						house.awaitingTap = false;
					}
				} else if (-x > distance_right && sx > 200) {
					// 右にフリック
					boolean sc = house.noLeftScene;
					if (sc == false && house.sceneLeft != null) {
						house.jumpToLabel(house.sceneLeft);
						house.awaitingTap = false;
					}
				} else if (y > distance_down && sy > 200) {
					// 下にフリック
					boolean sc = house.noBackScene;
					if (sc == false) {
						house.jumpToLabel(house.sceneBack);
						house.awaitingTap = false;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Always returns false, and any exception while reading flags or jumping is printed and
		// goes no further.
		return false;
	}
	
	public final boolean onSingleTapUp(MotionEvent event) {
		boolean ret = false;
		// Also reached from onDoubleTapEvent, with a copied up event for second taps below the top
		// band.
		ret = house.handleAreaTouch(event);
		return ret;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		return detector.onTouchEvent(event);		
	}
}
