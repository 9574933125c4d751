package com.common.app.network.response;

import java.util.List;

public class CountryData {
    public String key;
    public List<CountryCode> rows;

    public static CountryCode getDefaultCountry(List<CountryData> list) {
        if (list != null) {
            for (CountryData data : list) {
                if (data.rows == null) continue;
                for (CountryCode code : data.rows) {
                    if (code.isDefault()) return code;
                }
            }
        }
        return new CountryCode();
    }
}
