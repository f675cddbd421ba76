package com.raldavan.model;

// Middle-generation API envelope; status 0 = success.
public class BaseResponse<T> {

    public int status;
    public String errorCode;
    public T data;
}
