package com.raldario.qin;

/**
 * Spins until three seconds after startTime, then posts message 1.
 */
class SplashWaiter implements Runnable {
	final LogoActivity activity;

	SplashWaiter(LogoActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// wait until the logo has been shown for three seconds
		do {
			System.currentTimeMillis();
		} while (System.currentTimeMillis() - activity.startTime < 3000l);
		activity.handler.sendEmptyMessage(1);
	}
}
