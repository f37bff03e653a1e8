package jp.co.telladex.prankhouse;

import android.widget.CompoundButton;

/**
 * オプション・ラジオチェックリスナ
 */
final class AutoSaveOffCheckListener implements CompoundButton.OnCheckedChangeListener {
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
        String log = "onCheckedChanged rb OFF. isChecked: "
                + isChecked;
        // When the button is checked and a saved game exists, scene number 2 is saved. Unchecking,
        // or having no save, does nothing.
        if (isChecked && PrankHouse.hasSavedGame(optionView.getContext())) {
            PrankHouse.saveSceneNo(optionView.getContext(), 2);
        }
    }

}
