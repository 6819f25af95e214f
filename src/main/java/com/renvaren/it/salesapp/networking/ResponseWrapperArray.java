package com.renvaren.it.salesapp.networking;

import java.util.List;

/**
 * The envelope of a reply whose data is a list.
 */
public class ResponseWrapperArray<T> {
    private String status;
    private String message;
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
