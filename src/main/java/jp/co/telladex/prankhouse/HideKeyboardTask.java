/*
 * Hides the soft keyboard for one edit field, looked up by object number through editTextManager,
 * and then drops that field from the manager.
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * ソフトキーボード非表示Runnable
 */
final class HideKeyboardTask implements Runnable {
    private PrankHouse house;
    private final int id;

    HideKeyboardTask(PrankHouse main, int objectNo) {
        house = main;
        id = objectNo;
    }

    @Override
    public final void run() {
        int resid = house.editTextManager.getFieldId(id); // resid
        EditText et = (EditText) house.findViewById(resid);
        if (et != null) {
            InputMethodManager imm = (InputMethodManager) house.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        // The field is removed even when no EditText with that id is found.
        house.editTextManager.removeField(id);
    }
}
