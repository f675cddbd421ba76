/*
 * Holds a status code, payload and message; only code 0 counts as success.
 */
package com.raldavan.model.instance;

public class Response<T> {
    public int code;
    public T data;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
