package com.common.app.network.response;

import java.util.List;

public class ListInfo<T> {
    public int total;
    public List<T> rows;
    public List<T> most;
    public String msg;
}
