package com.common.app.network.response;

import java.util.List;

public class GiftData {
    public int gold;
    public List<Gift> gifts;
    public List<Gift> bags;
}
