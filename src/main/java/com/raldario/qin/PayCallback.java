/*
 * Reports a billing result. Code 1 grants the item through Main.grantPurchase, code 2 is a
 * failure, and any other code counts as a cancel.
 */
package com.raldario.qin;

import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.raldario.render.GameState;

class PayCallback implements GameInterface.IPayCallback {
	final Main owner;

	PayCallback(Main m) {
		owner = m;
	}

	public void onResult(int result, String billingIndex, Object obj) {

		String tips = "";
		switch (result) {
		case 1:
			tips = "购买道具：[" + billingIndex + "] 成功！";
			owner.grantPurchase();
			break;
		case 2:
			tips = "购买道具：[" + billingIndex + "] 失败！";
			break;
		default:
			tips = "购买道具：[" + billingIndex + "] 取消！";
			break;

		}
		// levelCleared is reset for every result, matching the already-active branches in
		// Main.purchase.
		GameState.levelCleared = false;

		Toast toast = Toast.makeText(owner, tips, Toast.LENGTH_SHORT);
		toast.show();
	}

}
