package jp.co.telladex.prankhouse;

import android.widget.CompoundButton;

/**
 * オプション・ラジオチェックリスナ
 */
final class AutoSaveOffCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Held only for its context; the mode is stored through PrankHouse, so this listener keeps no
     * state of its own.
     */
    private OptionView optionView;

    /**
     * オプション・ラジオチェックリスナ―コンストラクタ
     * 
     * @param main OptionView
     */
    AutoSaveOffCheckListener(OptionView main) {
        optionView = main;
    }

    /* (非 Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // When the button is checked and auto-save is on, mode 2 (off) is saved. Unchecking, or
        // auto-save already off, does nothing.
        if (isChecked && PrankHouse.isAutoSaveOn(optionView.getContext())) {
            // Mode 2 is the value that makes isAutoSaveOn return false, as RulesTest checks.
            PrankHouse.saveAutoSaveMode(optionView.getContext(), 2);
        }
    }

}
