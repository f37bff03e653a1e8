/*
 * Keeps two maps keyed by the field number as a string: option text, and an EditText view id.
 * putField stores the text and picks the first view id from 100 that no view uses. removeField
 * detaches the view from the layout with id 222, and hasOption tests a comma-separated option
 * list.
 */
package jp.co.telladex.prankhouse;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

final class InputFieldManager {
	private PrankHouse house;
	private HashMap texts;
	private HashMap fieldIds;

	public InputFieldManager(PrankHouse house) {
		this.house = house;
		this.texts = new HashMap();
		this.fieldIds = new HashMap();
	}
	
	public final void clearAll() {
		texts.clear();
		fieldIds.clear();
	}
	
	public final void removeField(int i) {
		texts.remove(Integer.toString(i));
		int id = this.getFieldId(i);
		
		boolean ret = false;
		LinearLayout layout = (LinearLayout)house.findViewById(222);
		EditText f = (EditText)house.findViewById(id);
		
		if(f != null) {
			f.setFocusable(false);
			f.setClickable(false);
			layout.removeView(f);
			ret = true;
		}				
		
		// The id entry is dropped only when the view was found and removed. The text entry is
		// removed either way.
		if(ret == true) {
			fieldIds.remove(Integer.toString(i));
		}
	}
	
	public final void putField(int i, String j) {		
		texts.put(Integer.toString(i), j);
		
		// An id already assigned is kept, so calling again for the same key only updates the text.
		if(this.getFieldId(i) == 0) {
			// 未使用の View ID を 100 から探す
			boolean isUnique = true;
			int idNo = 100;

			while(isUnique == true) {
				EditText f = (EditText)house.findViewById(idNo);
				if(f != null) {
					idNo++;
				} else {
					isUnique = false;
				}
			}

			fieldIds.put(Integer.toString(i), idNo);
		}
	}

	public final int getFieldId(int i) {
		// A key with no id gives 0, which putField reads as "no id yet".
		return (fieldIds.get(Integer.toString(i)) == null ? 0 : (Integer)fieldIds.get(Integer.toString(i)));
	}
	
	public final HashMap<String, Integer> getFieldIds() {
		return fieldIds;
	}

	public final boolean hasOption(int i, String j) {
		boolean flg = false;
		String ss = (texts.get(Integer.toString(i)) == null ? "" : (String)texts.get(Integer.toString(i)));
        String[] parts = null;
        String s = null;
		        
		// Empty text or an empty j returns false.
		if(ss.compareTo("") != 0 && j.compareTo("") != 0) {
	        s = ss;

			if(s != null && s.equals("") == false) {
				// Only the part before the first '/' is used, after one leading comma is dropped
				// and whitespace is removed. For example, text ",a, b/c" gives parts a and b, so j
				// "b" returns true.
				String lastchar = s.substring(0, 1);
				if(lastchar.equals(",") == true) {
					s = s.substring(1);
					if(s.length() == 0) {
						s = null;
					}
				}
				
				if(s != null) {
					String[] temp = s.split("/");
					temp[0] = temp[0].replaceAll("\\s","");
					temp[0] = temp[0].replaceAll("\t", "");
					parts = temp[0].split(",");
				}
			}

			if(parts != null) {
	        	for(int k = 0; k < parts.length; k++) {
	        		if(parts[k].compareTo(j) == 0) {
	        			flg = true;
	        			break;
	        		}
	        	}
			}
		}
		
		return flg;
	}
}
