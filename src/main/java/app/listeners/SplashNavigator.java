/*
 * Runnable that moves from the splash screen to login. It starts LoginActivity and then finishes
 * SplashScreen, so Back from login does not return to the splash.
 */
package app.listeners;

import android.content.Intent;

import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.gswsattendance.SplashScreen;

public final class SplashNavigator implements Runnable {
    public final SplashScreen splashScreen;

    public SplashNavigator(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.splashScreen, LoginActivity.class);
        this.splashScreen.startActivity(intent);
        this.splashScreen.finish();
    }
}
