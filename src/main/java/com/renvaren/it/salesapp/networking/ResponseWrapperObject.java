package com.renvaren.it.salesapp.networking;

/**
 * The envelope of a reply whose data is one value.
 */
public class ResponseWrapperObject<T> {
    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
