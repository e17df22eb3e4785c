/*
 * Posts a SplashNavigator to the main looper from onCreate, so it runs after onCreate returns
 * rather than inside it. No layout is ever set.
 */
package com.dorvevan.gswsattendance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.SplashNavigator;

/**
 * The launcher: hands over to the login screen once it has started.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new SplashNavigator(this));
    }
}
