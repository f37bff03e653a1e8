package jp.co.telladex.prankhouse;

import android.widget.CompoundButton;

/**
 * Turning the save radio on writes scene 1 only if no save exists yet. Unchecking does nothing.
 */
final class AutoSaveOnCheckListener implements CompoundButton.OnCheckedChangeListener {
	private OptionView optionView;

	AutoSaveOnCheckListener(OptionView optionView) {
		this.optionView = optionView;
	}

	public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
		String msg = "onCheckedChanged rb ON. isChecked: " + isChecked; 
		
		if(isChecked == true && PrankHouse.hasSavedGame(this.optionView.getContext()) != true) {
			// 既に保存されている場合は何もしない
			PrankHouse.saveSceneNo(this.optionView.getContext(), 1);
		}		
	}
}
