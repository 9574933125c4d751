/*
 * Generic envelope for API replies: a status code, a message and the typed payload, which
 * BaseObserver reads.
 */
package com.common.app.network.base;
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
