/*
 * Treats each message's what as the purchase mode, stores it in GameState.mode, then calls
 * Main.purchase.
 */
package com.raldario.qin;

import android.os.Handler;
import android.os.Message;

import com.raldario.render.GameState;

class MainHandler extends Handler {
	final Main owner;

	MainHandler(Main m) {
		owner = m;
	}

	@Override
	public void handleMessage(Message msg) {
		GameState.mode = msg.what;
		owner.purchase();
	}
}
