package jp.co.telladex.prankhouse;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Options panel with a volume bar, save on/off radios and links that are forwarded to the
 * PanelCallback.
 */
public class OptionView extends RelativeLayout {
	PanelCallback listener = null;
	/**
	 * Prevents refreshTask from being posted twice. It is set when the task is posted and cleared
	 * when it is cancelled.
	 */
	boolean refreshScheduled = false;
	Handler handler;
	Runnable refreshTask;

	public final void setListener(PanelCallback lsnr) {
		listener = lsnr;
	}
	
	public OptionView(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
		refreshTask = new OptionRefreshTask(this);
		handler = new Handler();
	}
	
	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		refreshTask = new OptionRefreshTask(this);
		handler = new Handler();		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// 音量の初期化
        AudioManager audioManager = (AudioManager)this.getContext().getSystemService(Context.AUDIO_SERVICE);
        
        // 音量バー
		SeekBar skbar = (SeekBar)findViewById(R.id.skbar_soundbar);
		skbar.setOnSeekBarChangeListener(new VolumeSeekListener(this, audioManager));
		
		// オートセーブのボタン初期化
		RadioButton rb_on = (RadioButton)findViewById(R.id.rb_on);
		RadioButton rb_off = (RadioButton)findViewById(R.id.rb_off);
		rb_on.setOnCheckedChangeListener(new AutoSaveOnCheckListener(this));
		rb_off.setOnCheckedChangeListener(new AutoSaveOffCheckListener(this));

		findViewById(R.id.txt_htp).setOnClickListener(new HowToPlayClickListener(this));		
		findViewById(R.id.txt_backtomain).setOnClickListener(new BackToMenuClickListener(this));
		findViewById(R.id.txt_exit).setOnClickListener(new ExitClickListener(this));

		// Sync the widgets with the save state and the current volume before the first auto-hide
		// is scheduled.
		this.updateAutoSaveRadios();
		this.updateVolumeBar();
		
    	this.scheduleRefresh();
	}	

	/**
	 * Checks the radio that matches whether auto-save is on. setChecked fires the radios'
	 * listeners when the state changes, so this can run AutoSaveOnCheckListener.
	 */
	private void updateAutoSaveRadios() {
		RadioButton rb_on = (RadioButton)findViewById(R.id.rb_on);
		RadioButton rb_off = (RadioButton)findViewById(R.id.rb_off);

		// 保存状態を見てボタンの状態を変更する
		boolean is_auto = PrankHouse.isAutoSaveOn(this.getContext());
		if(is_auto == false) {
			rb_off.setChecked(true);
		} else {
			rb_on.setChecked(true);
		}		
	}

	private void scheduleRefresh() {
		if (!refreshScheduled) {
			refreshScheduled = true;
			// Runs refreshTask 1000 ms after scheduling.
			handler.postDelayed(refreshTask, 1000);
		}		
	}
	
	public final void cancelRefresh() {
		if (refreshScheduled) {
			refreshScheduled = false;
			handler.removeCallbacks(refreshTask);
		}
	}

	/**
	 * The bar's range follows the music stream's maximum, so its progress equals the raw stream
	 * volume.
	 */
	public final void updateVolumeBar() {
        AudioManager audioManager = (AudioManager)this.getContext().getSystemService(Context.AUDIO_SERVICE);
		
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		
		SeekBar skbar = (SeekBar)findViewById(R.id.skbar_soundbar);
		skbar.setMax(maxVolume);
		skbar.setProgress(currentVolume);
		
		// Shown as a percentage: volume 7 of max 15 gives round(46.67) = 47.
		int vol = Math.round(((float)currentVolume / (float)maxVolume) * 100.0f);
		
		TextView voltext = (TextView)findViewById(R.id.txt_soundbar);
		voltext.setText(getContext().getString(R.string.sound_volume) + " " + Integer.toString(vol));
	}

	/**
	 * Re-read the save state and the volume every time the panel becomes visible. Any other
	 * visibility cancels a pending refreshTask.
	 */
	@Override
	protected void onVisibilityChanged(View view, int vis) {
		super.onVisibilityChanged(view, vis);

		if(vis == VISIBLE) {
			this.updateAutoSaveRadios();
			this.updateVolumeBar();
			this.scheduleRefresh();
		} else {
			this.cancelRefresh();
		}
	}
}
