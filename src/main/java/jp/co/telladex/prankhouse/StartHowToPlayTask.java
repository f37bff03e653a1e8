/*
 * Opens the how-to-play view. It sets inEditMode, loads pages sousa_ 1 to 5, shows the first page,
 * slides the view up from 240 pixels below over 300 ms, and registers a HowToPlayHider so that
 * back reverses the slide.
 */
package jp.co.telladex.prankhouse;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

final class StartHowToPlayTask implements Runnable {
    final PrankHouse house;

    StartHowToPlayTask(PrankHouse main) {
        house = main;
    }

    @Override
    public final void run() {
        house.inEditMode = true;
        // A view with R.id.htp must already be in the hierarchy, or the next line throws.
        HowToPlay howtoplay = (HowToPlay) house.findViewById(R.id.htp);
        howtoplay.setVisibility(View.VISIBLE);
        ArrayList<Bitmap> bmpArray = new ArrayList<Bitmap>();
        bmpArray.add(house.loadNamedBitmap("sousa_", 1));
        bmpArray.add(house.loadNamedBitmap("sousa_", 2));
        bmpArray.add(house.loadNamedBitmap("sousa_", 3));
        bmpArray.add(house.loadNamedBitmap("sousa_", 4));
        bmpArray.add(house.loadNamedBitmap("sousa_", 5));
        howtoplay.setPages(bmpArray);
        howtoplay.showPage(0);
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 240.0F, Animation.ABSOLUTE, 0.0F);
        animation1.setDuration(300);
        howtoplay.startAnimation(animation1);
        // The hider gets the same bitmap list, which its listener clears after the slide-out.
        howtoplay.setBackListener(new HowToPlayHider(this, howtoplay, bmpArray));
    }

}
