package com.common.app.network.response;

public class SmsCode {
    public String code;
}
