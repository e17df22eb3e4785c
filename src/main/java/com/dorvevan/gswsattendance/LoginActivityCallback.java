/*
 * An abstract Retrofit callback for AttendanceResponse that only stores the login screen;
 * subclasses supply onResponse and onFailure.
 */
package com.dorvevan.gswsattendance;

import model.AttendanceResponse;

import retrofit2.Callback;

/**
 * The login call's callback (LoginActivity.performLogin); the dialog listeners of its replies
 * reach the login screen through {@code activity}.
 */
public abstract class LoginActivityCallback implements Callback<AttendanceResponse> {

    public final LoginActivity activity;

    public LoginActivityCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
