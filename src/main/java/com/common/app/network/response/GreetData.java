package com.common.app.network.response;

import java.util.List;

public class GreetData {
    public List<Greet> automatic;
}
