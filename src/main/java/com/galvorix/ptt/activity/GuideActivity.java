package com.galvorix.ptt.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.R;
import com.galvorix.ptt.util.AppConstants;
import com.galvorix.ptt.util.PrefsUtils;

/**
 * Setting guideKey stops DialogueActivity from posting message 4 again. A tap on the image or
 * anywhere else closes the guide.
 */
public class GuideActivity extends BasicActivity {
	private ImageView guideImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guideImage = (ImageView) findViewById(R.id.guide_image);
		guideImage.setOnClickListener(new FinishClickListener(this));

		if (!PrefsUtils.getBoolean(AppConstants.guideKey)) {
			PrefsUtils.putBoolean(AppConstants.guideKey, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
