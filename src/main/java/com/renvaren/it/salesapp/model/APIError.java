/*
 * Read-only holder of a status code and a message; a new instance holds 0 and null.
 */
package com.renvaren.it.salesapp.model;

public class APIError {

    private int statusCode;
    private String message;

    public APIError() {
    }

    public int status() {
        return statusCode;
    }

    public String message() {
        return message;
    }
}
