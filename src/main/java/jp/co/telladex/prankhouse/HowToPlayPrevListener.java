/*
 * Click listener that moves its HowToPlay one page back through navigate with PREVIOUS.
 */
package jp.co.telladex.prankhouse;

import android.view.View;

final class HowToPlayPrevListener implements View.OnClickListener {
	private HowToPlay howToPlay;

	HowToPlayPrevListener(HowToPlay howToPlay) {
		this.howToPlay = howToPlay;
	}

	@Override
	public final void onClick(View v) {
		howToPlay.navigate(PageDirection.PREVIOUS);
	}
}
