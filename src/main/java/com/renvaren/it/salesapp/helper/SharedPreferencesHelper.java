/*
 * Static accessors over one private SharedPreferences file that holds login state, user and
 * company identifiers, product version, discount, token, device identifiers and last sync date.
 * Each getter opens the file and returns a string or boolean, with a fixed default when the key is
 * absent. Each setter opens an editor, writes one key and saves it. Password storage differs:
 * setLastPassword salts and hashes with PBKDF2 before saving, and isLastPassword rehashes a
 * candidate with the stored salt to compare. A getter and its setter see each other's data only
 * while both use the same key string.
 */
package com.renvaren.it.salesapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds no instance state; every method reads the file afresh, and because apply updates the
 * in-memory copy at once, a get right after a set sees the new value.
 */
public class SharedPreferencesHelper {

    private static final String LOG_TAG = SharedPreferencesHelper.class.getSimpleName();

    /**
     * All entries share this one file, so renaming it makes every getter fall back to its default
     * as if nothing had been saved.
     */
    private static final String PREFS_FILE_NAME = "salesAppPreferences";

    private static final String USERNAME = "username";
    private static final String CUST_REG = "custreg";
    private static final String PROD = "prod";
    private static final String PROD_VERSION = "prodversion";
    private static final String LAST_USER_ID = "last_user_id";
    private static final String COMPANY_CODE = "companycode";
    private static final String LAST_PASSWORD = "last_password";
    private static final String IS_LOGIN = "isLogin";
    private static final String IS_SAVE_LOGIN = "IS_SAVE_LOGIN";
    /**
     * Used as a key name, not a value: the id is stored under the key "0", the same text getNewId
     * returns as its default.
     */
    private static final String NEWID = "0";
    private static final String CUST_DISCOUNT = "cust_discount";
    private static final String LAST_SYNC_DATE = "last_sync_date";


    public static String getUserName(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(USERNAME, "");
    }

    public static void setUserName(Context context, String username){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME, username);
        // commit writes to disk synchronously and returns a success flag, which is ignored here;
        // the other setters use apply, which writes in the background.
        editor.commit();

    }

    public static String getCustReg(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(CUST_REG, "");
    }

    public static void setCustReg(Context context, String custreg){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CUST_REG, custreg);
        editor.apply();

    }

    public static String getProdVersion(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROD_VERSION, "");
    }

    public static void setProdVersion(Context context, String prodVersion){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROD_VERSION, prodVersion);
        editor.apply();

    }


    public static String getProd(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROD, "");
    }

    public static void setProd(Context context, String prod){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROD, prod);
        editor.apply();

    }

    public static String getLastUserId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(LAST_USER_ID, "");
    }

    public static void setLastUserID(Context context, String last_user_id){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_USER_ID, last_user_id);
        editor.apply();

    }

    /**
     * Stored under a literal key that getSIMSerial must repeat exactly, since no constant ties the
     * two together.
     */
    public static void setSIMSerial(Context context, String serial){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("STSIMSERIALNUMBER", serial);
        editor.apply();

    }

    /**
     * Shares the literal "IMEI" key with setIMEI and returns an empty string until setIMEI has
     * run.
     */
    public static String getIMEI(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("IMEI", "");
    }

    public static void setIMEI(Context context, String IMEI){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IMEI", IMEI);
        editor.apply();

    }

    public static String getSIMSerial(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("STSIMSERIALNUMBER", "");
    }

    public static String getCompanyCode(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(COMPANY_CODE, "");
    }

    public static void setCompanyCode(Context context, String companyCode){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COMPANY_CODE, companyCode);
        editor.apply();

    }

    /**
     * Returns the stored salt:hash text or a plain value not yet upgraded, never the password in
     * usable form; check a candidate through isLastPassword instead.
     */
    public static String getLastPassword(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(LAST_PASSWORD, "");
    }

    /**
     * Keeps only a salted hash of the password ("salt:hash"), never the password itself.
     */
    public static void setLastPassword(Context context, String password){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A fresh 16-byte random salt on each save means saving the same password twice gives
        // different strings, so stored values can only be checked through isLastPassword.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        editor.putString(LAST_PASSWORD, hashPassword(password, salt));
        editor.apply();

    }

    /**
     * True when the password is the one last stored. A password that an earlier version stored in
     * plain text is compared as it is, and stored again as a hash when it matches.
     */
    public static boolean isLastPassword(Context context, String password){
        String saved = getLastPassword(context);
        // Base64 output never contains ':', so the first colon splits salt from hash; a value
        // without one is treated as plain text, and an empty stored value matches only an empty
        // password, which is then hashed and saved.
        int colon = saved.indexOf(':');
        if (colon < 0) {
            boolean same = saved.equals(password);
            if (same) {
                setLastPassword(context, password);
            }
            return same;
        }
        // Recomputes the whole salt:hash string from the decoded salt and compares it with the
        // stored text, so only the hash part can differ; with a 16-byte salt the stored value is
        // 69 characters and splits at index 24.
        return saved.equals(hashPassword(password, Base64.decode(saved.substring(0, colon), Base64.NO_WRAP)));
    }

    /**
     * Derives a 256-bit (32-byte) key with PBKDF2-HMAC-SHA1 over 10000 iterations and joins salt
     * and key in Base64 without line breaks; 24 + 1 + 44 = 69 characters. Changing the iteration
     * count or key length makes every stored hash stop matching, and a null password throws
     * NullPointerException from toCharArray.
     */
    private static String hashPassword(String password, byte[] salt){
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns a missing algorithm or a bad key spec into an unchecked exception, so
            // setLastPassword and isLastPassword throw instead of returning.
            throw new IllegalStateException(e);
        }
    }

    public static String getToken(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("TOKEN", "");
    }

    public static void setToken(Context context, String token){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TOKEN", token);
        editor.apply();

    }

    /**
     * Login state is kept as text and reads as "0" when never set, so callers compare strings,
     * unlike the boolean IS_SAVE_LOGIN.
     */
    public static String getIsLogin(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(IS_LOGIN, "0");
    }

    public static void setISLogin(Context context, String islogin){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IS_LOGIN, islogin);
        editor.apply();

    }

    public static String getNewId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(NEWID, "0");
    }

    public static void setNewId(Context context, String newId){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NEWID, newId);
        editor.apply();

    }

    /**
     * Stored with putBoolean, so reading this key through getString throws ClassCastException.
     */
    public static boolean getSaveLogin(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_SAVE_LOGIN, false);
    }

    public static void setSaveLogin(Context context, boolean islogin){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_SAVE_LOGIN, islogin);
        editor.apply();

    }

    /**
     * The discount is kept as text and defaults to "0"; callers parse it themselves.
     */
    public static String getCustDiscount(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(CUST_DISCOUNT, "0");
    }

    public static void setCustDiscount(Context context, String discount){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CUST_DISCOUNT, discount);
        editor.apply();

    }

    /**
     * Returns the fixed text "1/01/1970" rather than an empty string when nothing was saved; saved
     * values keep whatever format setLastDate was given.
     */
    public static String getLastDate(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(LAST_SYNC_DATE, "1/01/1970");
    }

    public static void setLastDate(Context context, String last_sync_date){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_SYNC_DATE, last_sync_date);
        editor.apply();

    }



    }
