package com.common.app.network.response;

public class Show1V1View extends UserCall {
}
