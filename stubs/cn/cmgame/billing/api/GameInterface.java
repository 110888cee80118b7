/*
 * Stand-in for the operator's billing SDK, which no registry serves. It is not the billing service:
 * it bills nothing and always answers unpaid, and only the members that the game calls are here.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int result, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/**
	 * The result doBilling answers: 2, a failure. Only a test's own call changes it.
	 */
	private static int billingResult = 2;

	static void setBillingResultForTest(int result) {
		billingResult = result;
	}

	public static void initializeApp(Activity activity) {
	}

	/**
	 * Music and sound start on.
	 */
	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(billingResult, billingIndex, null);
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("确定退出游戏？")
				.setPositiveButton("确定", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("取消", (dialog, which) -> callback.onCancelExit())
				.show();
	}

	/**
	 * The operator's game catalogue can't be reached here.
	 */
	public static void viewMoreGames(Context context) {
		Toast.makeText(context, "更多游戏：运营商目录不可用", Toast.LENGTH_SHORT).show();
	}
}
