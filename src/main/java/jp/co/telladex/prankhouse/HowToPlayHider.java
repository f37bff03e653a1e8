/*
 * Back handler that slides the how-to-play view down and out. It keeps the task that opened the
 * view, so the end-of-animation listener can reach PrankHouse.
 */
package jp.co.telladex.prankhouse;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

/**
 * How_to_play 非表示
 */
final class HowToPlayHider implements BackListener {
    private final HowToPlay howToPlay;
    private final ArrayList<Bitmap> items;
    final StartHowToPlayTask owner;

    /**
     * How_to_play 非表示コンストラクタ
     * 
     * @param owner
     * @param main
     * @param bmpArray
     */
    HowToPlayHider(StartHowToPlayTask owner, HowToPlay main, ArrayList<Bitmap> bmpArray) {
        this.owner = owner;
        howToPlay = main;
        items = bmpArray;
    }

    /* (非 Javadoc)
     * @see jp.co.telladex.prankhouse.BackListener#onBack()
     */
    @Override
    public final void onBack() {
        // Moves the view 240 pixels down over 300 ms, the reverse of the opening slide; the
        // listener hides the view once the animation finishes.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 240.0F);
        animation.setDuration(300);

        animation.setAnimationListener(new HowToPlayAnimationListener(this, items, howToPlay));
        howToPlay.startAnimation(animation);
    }

}
