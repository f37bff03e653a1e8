/*
 * Paged help screen. setPages supplies a list of bitmaps, and showPage shows one with its
 * one-based number and hides the arrow at either end. The listeners wired in onFinishInflate call
 * navigate and handleBackClick.
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class HowToPlay extends RelativeLayout {
	private List pages;
	
	private int pageIndex;

	private BackListener backListener;

	// リソース
	private ImageView contentImage;
	private TextView pageLabel;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView backButton;
	
	public HowToPlay(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public HowToPlay(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		leftArrow = (ImageView)findViewById(R.id.htp_img_left);
		leftArrow.setOnClickListener(new HowToPlayPrevListener(this));
		rightArrow = (ImageView)findViewById(R.id.htp_img_right);
		rightArrow.setOnClickListener(new HowToPlayNextListener(this));
		backButton = (ImageView)findViewById(R.id.htp_back);
		backButton.setOnClickListener(new HowToPlayBackListener(this));
		contentImage = (ImageView)findViewById(R.id.htp_content);
		pageLabel = (TextView)findViewById(R.id.htp_lbl_page);
	}

	public final void showPage(int no) {
		// A number at or past the list size leaves pageIndex and the image as they were. The
		// arrows are still set from pageIndex.
		if (pages != null && no < pages.size()) {
			pageIndex = no;
			contentImage.setImageBitmap((Bitmap)pages.get(pageIndex));
			pageLabel.setText(String.valueOf(pageIndex + 1));
		}
		
		// With a single page, both arrows are hidden.
		if (pageIndex == 0) {
			leftArrow.setVisibility(INVISIBLE);
		} else {
			leftArrow.setVisibility(VISIBLE);
		}
		
		if (pageIndex == (pages.size() - 1)) {
			rightArrow.setVisibility(INVISIBLE);
		} else {
			rightArrow.setVisibility(VISIBLE);
		}
	}
	
	// 戻るボタンが押されたときに通知するリスナーを設定
	public final void setBackListener(BackListener btl) {
		backListener = btl;
	}
	
	public final void setPages(List directions) {
		pages = directions;
	}

	protected final void navigate(PageDirection pd) {
		switch(pd) {
		case NEXT:
			// The arrows are invisible at the ends, so they get no clicks there and the index
			// stays within the list.
			pageIndex++;
			break;
		case PREVIOUS:
			pageIndex--;
			break;
		}
		showPage(pageIndex);		
	}

	protected final void handleBackClick(View v) {
		if (backListener != null) {
			// Only the view with id htp_back notifies the listener. With no listener set, clicks
			// are ignored.
			switch (v.getId()) {
			case R.id.htp_back:
				backListener.onBack();
				break;
			}
		}
	}
}
