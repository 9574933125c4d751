package com.common.app.network.response;

public class OssAddress {
    public String Endpoint;
    public String Bucket;
    public String FileName;
}
