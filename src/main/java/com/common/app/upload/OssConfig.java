package com.common.app.upload;

import com.common.app.network.base.BaseUrlConfig;

public class OssConfig {
    public static final String AUTH_SERVER_URL = BaseUrlConfig.BASE_URL + "oss/sts";
}
