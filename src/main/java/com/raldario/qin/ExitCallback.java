/*
 * Handles the billing library's exit-dialog answer: confirm finishes Main and ends the process,
 * while cancel only shows a short toast.
 */
package com.raldario.qin;

import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

class ExitCallback implements GameInterface.GameExitCallback {
	final Main owner;

	ExitCallback(Main m) {
		owner = m;
	}

	public void onConfirmExit() {
		owner.finish();
		System.exit(0);
	}

	public void onCancelExit() {
		Toast toast = Toast.makeText(owner, "取消退出", Toast.LENGTH_SHORT);
		toast.show();
	}
}
