package com.common.app.upload;

import com.common.app.network.base.BaseUrlConfig;

public class OssConfig {
    /**
     * The backend's STS endpoint that hands out upload credentials.
     */
    public static final String AUTH_SERVER_URL = BaseUrlConfig.BASE_URL + "oss/sts";
}
