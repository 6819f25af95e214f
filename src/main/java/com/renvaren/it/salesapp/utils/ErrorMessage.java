/*
 * Turns failures into feedback for the user. Plain strings become short toasts, thrown errors are
 * mapped by type to an alert or a toast with a matching string resource, and HTTP status codes are
 * mapped to alerts. Every method posts its work to a Handler on the context's main looper, so
 * callers on worker threads still get the toast or dialog on the UI thread. The methods keep no
 * state, and when the context has no main looper nothing is shown or logged.
 */
package com.renvaren.it.salesapp.utils;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.renvaren.it.salesapp.R;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeoutException;

public class ErrorMessage {

    /**
     * Posts a short toast with the given text. The context is captured in the Runnable and used
     * when the main thread runs it, not at call time.
     */
    public static void showErrorMessage(final String message, final Context mContext){
        Looper mainLooper = mContext.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows the message as a short toast, the same as showErrorMessage.
     */
    public static void draftMessage(final String message,final Context mContext){
        Looper mainLooper = mContext.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Picks a title and a string resource from the error's class and shows them through
     * AlertMessage.showDraftAlertMsg. Any error not matched below, including null, falls through
     * to the "Undefined Error" alert.
     */
    public static void checkErrorMessage(final Throwable error, final Context mContext){

    Looper mainLooper = mContext.getMainLooper();
    if (mainLooper != null) {
        new Handler(mainLooper).post(new Runnable() {
            @Override
            public void run() {
                // These checks use instanceof, so a subclass matches the first branch whose type
                // it extends; for example, a java.net.ConnectException is a SocketException and
                // gets the Server Error alert.
                if (error instanceof NetworkErrorException) {
                    Log.d("NoConnectionError>>", "NoConnectionError.......");
                    AlertMessage.showDraftAlertMsg(mContext, "No Internet",
                            mContext.getString(R.string.internet_connection_error_msg));
                } else if (error instanceof SocketException) {
                    Log.d("ServerError>>", "ServerError.......");
                    AlertMessage.showDraftAlertMsg(mContext, "Server Error",
                            mContext.getString(R.string.server_connection_error_msg));
                } else if (error instanceof IOException) {
                    Log.d("InputError>>", "Input Error.......");
                    AlertMessage.showDraftAlertMsg(mContext, "Input Error",
                            mContext.getString(R.string.input_output_error));
                } else if (error instanceof NetworkErrorException) {
                    Log.d("NetworkError>>>", "NetworkError.......");
                    AlertMessage.showDraftAlertMsg(mContext, "Network Error",
                            mContext.getString(R.string.network_error_msg));
                } else if (error instanceof TimeoutException) {
                    Log.d("TimeoutError", "TimeoutError.......");
                    AlertMessage.showDraftAlertMsg(mContext, " Timeout  Error",
                            mContext.getString(R.string.timeout_error_msg));
                } else {
                    AlertMessage.showDraftAlertMsg(mContext, "Undefined Error",
                            mContext.getString(R.string.undefined_error));
                }
            }
        });
    }

    }

    /**
     * Uses the same type-to-message mapping as checkErrorMessage, but shows the text as a toast
     * through Utils.toast instead of an alert and logs at error level. The branch order matters
     * for the same SocketException-before-IOException reason.
     */
    public static void checkServerErrorMsg(final Throwable error, final Context mContext){
        Looper mainLooper = mContext.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    if (error instanceof NetworkErrorException) {
                        Log.e("NoConnectionError>>", "NoConnectionError.......");
                        Utils.toast(mContext,mContext.getString(R.string.internet_connection_error_msg));
                    } else if (error instanceof SocketException) {
                        Log.e("ServerError>>", "ServerError.......");
                        Utils.toast(mContext,mContext.getString(R.string.server_connection_error_msg));
                    } else if (error instanceof IOException) {
                        Log.e("InputError>>", "Input Error.......");
                        Utils.toast(mContext,mContext.getString(R.string.input_output_error));
                    } else if (error instanceof NetworkErrorException) {
                        Log.e("NetworkError>>>", "NetworkError.......");
                        Utils.toast(mContext,mContext.getString(R.string.network_error_msg));
                    } else if (error instanceof TimeoutException) {
                        Log.e("TimeoutError", "TimeoutError.......");
                        Utils.toast(mContext,mContext.getString(R.string.timeout_error_msg));
                    }else {
                        Utils.toast(mContext,mContext.getString(R.string.undefined_error));
                    }
                }
            });
        }
    }

    /**
     * Maps an HTTP status code to an alert through AlertMessage.showMessage: 504 is a timeout, 502
     * server down, 404 server connection and 400 bad request. Any other code, such as 200 or 500,
     * shows nothing and logs nothing.
     */
    public static void  checkHttpUrlErrorMsg(final int resCode,final Context mContext){
        Looper mainLooper = mContext.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    if (resCode == 504) {
                        Log.d("TimeoutError>>>>>>>>>", "TimeoutError.......");
                        AlertMessage.showMessage(mContext, " Timeout  Error",
                                mContext.getString(R.string.timeout_error_msg));
                    } else if (resCode == 502) {
                        AlertMessage.showMessage(mContext, "Server Error",
                                mContext.getString(R.string.server_down_error_msg));
                    } else if (resCode == 404) {
                        Log.d("ServerError>>>>>>>>>", "ServerError.......");
                        AlertMessage.showMessage(mContext, "Server Error",
                                mContext.getString(R.string.server_connection_error_msg));
                    } else if (resCode == 400) {
                        Log.d("ServerError>>>>>>>>>", "ServerError.......");
                        AlertMessage.showMessage(mContext, "Request Error",
                                mContext.getString(R.string.bad_req_error_msg));
                    }
                }
            });
        }

    }
}
