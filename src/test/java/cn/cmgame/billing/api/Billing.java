package cn.cmgame.billing.api;

/**
 * Test helper: the answer that the billing stand-in gives, 1 paid or 2 failed.
 */
public class Billing {
	public static void answer(int result) {
		GameInterface.setBillingResultForTest(result);
	}
}
