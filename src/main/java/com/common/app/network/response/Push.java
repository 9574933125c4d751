package com.common.app.network.response;

public class Push {
    public String type;
}
