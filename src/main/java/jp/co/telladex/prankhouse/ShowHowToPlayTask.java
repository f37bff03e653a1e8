/*
 * Adds the how-to-play view to the layout with id 223 only when no view with R.id.htp is present,
 * so running it again does not add a second copy.
 */
package jp.co.telladex.prankhouse;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * How_to_play表示タスク
 */
final class ShowHowToPlayTask implements Runnable {
    private PrankHouse house;

    ShowHowToPlayTask(PrankHouse main) {
        house = main;
    }

    @Override
    public final void run() {
        LayoutInflater inflater = house.getLayoutInflater();
        View htpView = house.findViewById(R.id.htp);
        if (htpView == null) {
            LinearLayout rLayout = (LinearLayout)house.findViewById(223);
            HowToPlay howtoplay = (HowToPlay)inflater.inflate(R.layout.howtoplay, null);
            howtoplay.setVisibility(View.VISIBLE);
            rLayout.addView(howtoplay);

        }
    }
}
