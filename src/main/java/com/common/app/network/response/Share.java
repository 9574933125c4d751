package com.common.app.network.response;

import java.util.List;

public class Share {
    public String url;
    public String href;
    public String qrcode;
    public String rate;
    public String rules;
    public String avl_total;
    public List<ShareRanking> ranking;
}
