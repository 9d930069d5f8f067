package com.jalranex.dingdongjejuadmin.model;

import com.google.common.base.Strings;

/**
 * 자동로그인용 계정 정보
 */
public class LoginAccount {

    private String email;
    private String password;

    private LoginAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public static LoginAccount newInstance(String email, String password) {
        return new LoginAccount(email, password);
    }

    public boolean isValid() {
        return !Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password);
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
