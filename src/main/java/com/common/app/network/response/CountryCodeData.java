package com.common.app.network.response;

public class CountryCodeData {
    public int type;
    public CountryCode countryCode;
    public String name;

    public CountryCodeData(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public CountryCodeData(int type, CountryCode countryCode, String name) {
        this.type = type;
        this.countryCode = countryCode;
        this.name = name;
    }
}
