package com.common.app.network.response;

import java.util.List;

public class Lottery {
    public List<Gift> prizes;
}
