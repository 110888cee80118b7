package com.raldario.qin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.raldario.qftxz.R;

/**
 * Launcher: shows the logo, and SplashWaiter has LaunchHandler open Main three seconds later.
 */
public class LogoActivity extends Activity {
	long startTime;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.logo);
		setContentView(logo);

		startTime = System.currentTimeMillis();
		handler = new Handler(new LaunchHandler(this));
		new Thread(new SplashWaiter(this)).start();
	}
}
