/*
 * Click listener that moves its HowToPlay one page forward through navigate with NEXT.
 */
package jp.co.telladex.prankhouse;

import android.view.View;

final class HowToPlayNextListener implements View.OnClickListener {
	private HowToPlay howToPlay;

	HowToPlayNextListener(HowToPlay howToPlay) {
		this.howToPlay = howToPlay;
	}

	@Override
	public final void onClick(View v) {
		howToPlay.navigate(PageDirection.NEXT);
	}
}
