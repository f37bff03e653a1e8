/*
 * Finishes the how-to-play slide-out. When the animation ends, it empties the page bitmap list
 * built by StartHowToPlayTask, hides the view with GONE, and clears inEditMode, which
 * StartHowToPlayTask set when it opened the view.
 */
package jp.co.telladex.prankhouse;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

/**
 * HowTo再生アニメーション・リスナ
 */
final class HowToPlayAnimationListener implements Animation.AnimationListener {
    private final HowToPlay howToPlay;
    private final ArrayList<Bitmap> items;
    private HowToPlayHider owner;

    /**
     * HowTo再生アニメーション・リスナ―コンストラクタ
     * 
     * @param main HowToPlayHider
     * @param imgList Bitmap Array
     * @param htp HowToPlay
     */
    HowToPlayAnimationListener(HowToPlayHider main, ArrayList<Bitmap> imgList, HowToPlay htp) {
        owner = main;
        items = imgList;
        howToPlay = htp;
    }

    public void onAnimationEnd(Animation animation) {
        items.clear();
        howToPlay.setVisibility(View.GONE);
        // Reaches the shared PrankHouse through the hider's StartHowToPlayTask.
        owner.owner.house.inEditMode = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
