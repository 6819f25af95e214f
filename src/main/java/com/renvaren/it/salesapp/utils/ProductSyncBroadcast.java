/*
 * On each broadcast received while the device is online, decides whether products need syncing
 * today. A ServerDateTask gets today's date as dd/MM/yyyy, from NTP or else from the device clock,
 * stores it in serverDate and compares it with the last sync date. When the dates differ, the
 * callback asks SyncUtils for the product count and, if it is positive, starts syncProducts with
 * that date.
 */
package com.renvaren.it.salesapp.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.impl.ProductCountImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProductSyncBroadcast extends BroadcastReceiver {
    /**
     * Set on each onReceive; the inner task reads preferences through this field, not through its
     * own context field.
     */
    Context mContext;
    private boolean flag = true;
    private String localDate;
    /**
     * Written by ServerDateTask on its worker thread and read later by the product count callback.
     */
    String serverDate = "";

    Result result;


    public ProductSyncBroadcast() {
        super();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        Log.e("TAG", "onReceive");
        if (Utils.isConnected(context)&&flag) {
            // onDateChecked is called from doInBackground, so this callback and the count request
            // start on a worker thread.
            new ServerDateTask(context, new Result() {
                @Override
                public void onDateChecked(boolean syncDue) {
                    Log.d("ProductSyncBroadcast", "onDateChecked: "+syncDue);
                    Log.d("ProductSyncBroadcast", "onDateChecked: "+SharedPreferencesHelper.getProdVersion(mContext));

                    if (syncDue) {
                        new SyncUtils(context).getProductCount(new ProductCountImpl() {
                            @Override
                            public void getCount(String total) {
                                Log.d("ProductSyncBroadcast", "getCount: "+total);
                                try {
                                    // A count string that is null or not a plain integer throws
                                    // NumberFormatException; the catch below logs it and no sync
                                    // starts.
                                    int count = Integer.valueOf(total);

                                    // A zero or negative count means there is nothing to sync.
                                    if (count > 0) {
                                        // serverDate is the NTP date, or the device date when the
                                        // NTP request fails.
                                        Log.d("ServerDate", serverDate);
                                        new SyncUtils(mContext).syncProducts(true,serverDate,null);

                                    }
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }

                            }
                        });

                    }
                }
            }).execute();

        } else {
            Log.d("TAG", "No Network");
        }
    }

    // Fetches the current date from an NTP server, falling back to the device date
    @SuppressLint("StaticFieldLeak")
    public class ServerDateTask extends AsyncTask<Void, Boolean, Boolean> {
        Result result;

        Context context;

        ServerDateTask(Context ctx, Result result) {
            context = ctx;
            this.result = result;

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            SntpClient sntpClient = new SntpClient();
            // Queries the NTP host named by the salesapp.ntp.host system property, defaulting to
            // time.google.com, with a 10000 ms timeout.
            if (sntpClient.requestTime(System.getProperty("salesapp.ntp.host", "time.google.com"), 10000)) {

                // Adds the time elapsed since the NTP reply to the NTP time, so any delay before
                // this line still yields the current moment; for example, NTP time T with
                // reference 5000 and elapsedRealtime 5300 gives T + 300 ms.
                long now = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
                Date date = new Date(now);
                Log.d("SERVER_DATE", "SerVERDATE=" + date.toString() + "==Lomng==" + now);
                final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                String formattedDate = formatter.format(date);
                Log.d("SERVER_DATE", "server_date=" + formattedDate);
                serverDate = formattedDate;

                String lastSyncDate = SharedPreferencesHelper.getLastDate(mContext);
                Log.d("SERVER_DATE", "server_date=" + lastSyncDate);
                // The check is an exact string match, so the sync runs whenever the stored text
                // differs in any way from today's dd/MM/yyyy string.
                if (!lastSyncDate.contentEquals(serverDate)) {
                    result.onDateChecked(true);
                } else {
                    result.onDateChecked(false);
                }


            } else {
                // Without an NTP reply the device clock's date is used the same way, so a wrong
                // device date can trigger or skip the sync.
                Log.d("SERVER_DATE", "Time Error");
                final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date date = new Date();
                localDate = formatter.format(date);
                serverDate = localDate;
                Log.d("SERVER_DATE", localDate);
                String lastSyncDate = SharedPreferencesHelper.getLastDate(mContext);
                if (!lastSyncDate.contentEquals(localDate)) {
                    result.onDateChecked(true);
                    Log.d("SERVER_DATE", "true");
                } else {
                    result.onDateChecked(false);
                    Log.d("SERVER_DATE", "false");
                }
            }
            // The Boolean result carries no information; the outcome is delivered only through the
            // Result callback.
            return false;
        }

    }

    interface Result {
        void onDateChecked(boolean syncDue);
    }
}
