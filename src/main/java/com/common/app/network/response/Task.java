package com.common.app.network.response;

public class Task {
    public String name;
    public String link;
}
