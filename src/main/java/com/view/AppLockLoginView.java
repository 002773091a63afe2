package com.view;

//What AppLockModel tells its screen about a short code login
public interface AppLockLoginView {

    void LoginSuccess();

    void LoginError();

    void LoginFailure();
}
