/*
 * Holds upload credentials from a response. The upload address arrives Base64-encoded;
 * getUploadAddress decodes it, and getOssAddress parses the decoded text as JSON into an
 * OssAddress.
 */
package com.common.app.network.response;

import android.util.Base64;

import com.common.app.common.util.GsonProvider;

public class UploadVideo {
    public String UploadAddress;
    public String UploadAuth;
    public String VideoId;

    public String RequestId;

    public String getUploadAddress() {
        byte[] temp= Base64.decode(UploadAddress, Base64.DEFAULT);
        // The decoded bytes are turned into text using the platform's default charset.
        return new String(temp);
    }

    public OssAddress getOssAddress(){
        return GsonProvider.getGson().fromJson(getUploadAddress(),OssAddress.class);
    }

}
