/*
 * Routes logo-screen messages: what 1 starts Main and finishes LogoActivity, any other what is
 * ignored, and false is always returned.
 */
package com.raldario.qin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class LaunchHandler implements Handler.Callback {
	final LogoActivity activity;

	LaunchHandler(LogoActivity a) {
		activity = a;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Intent intent = new Intent(activity, Main.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
		return false;
	}
}
