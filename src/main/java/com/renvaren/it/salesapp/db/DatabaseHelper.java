/*
 * Wraps an Android SQLite database of products, customers, orders and order line items, with one
 * method for each query, insert, update or delete. A private SQLiteOpenHelper subclass creates the
 * product, order master and order detail tables on first use and rebuilds them when the version
 * number rises. It also makes the customer table on every open. Most methods use the shared
 * database field, so open() must have run first. createNewOrder, getOrderId, insertOrderItems and
 * the three order total methods open and close the connection themselves, so after any of them a
 * caller must call open() again before using the others. ORDER_ID links order_master rows to their
 * order_details rows, and new ids come from the master table's highest row id and a counter kept
 * in shared preferences.
 */
package com.renvaren.it.salesapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.model.ProductModel;
import com.renvaren.it.salesapp.order.model.Order;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The connection, the open helper and the values and cursor fields are instance state shared by
 * every method of one instance.
 */
public class DatabaseHelper {
    private final String TAG = DatabaseHelper.class.getSimpleName();

    private final String DATABASE_NAME = "sqSalesApp.db";

    //    When each update is happens for database tables we should increment the version number.
    private final int DATABASE_VERSION = 11;

    //    order_master
    public static final String ORDER_MASTER = "order_master";
    /**
     * Every table uses this row id column name; in products it autoincrements, and in the other
     * tables it is an INTEGER PRIMARY KEY alias of SQLite's rowid.
     */
    public static final String ROW_ID = "_id";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_NO = "order_no";
    public static final String ORDER_DATE = "order_date";
    public static final String DELIVERY_DATE = "delivery_date";
    public static final String CUST_CODE = "cust_code";
    public static final String CUST_NAME = "cust_name";
    public static final String CUST_STATUS = "cust_status";
    public static final String CUST_VERSION = "cust_version";
    public static final String CUST_ADDRESS = "cust_address";
    public static final String ORDER_QTY = "order_qty";
    public static final String ORDER_TP = "order_tp";
    public static final String DISC_PERCENT = "disc_percent";
    public static final String ORDER_STATUS = "order_status";
    public static final String DELIVERY_TIME = "delivery_time";
    public static final String SMS_FLAG = "sms_flag";
    /**
     * Shared by products and order_master: getAllProducts and getOrderItems filter products on it
     * by the int type passed in, and createNewOrder stores the order's product type in it.
     */
    public static final String IS_INSULIN = "insulin";

    //    order_details
    public static final String ORDER_DETAILS = "order_details";
    public static final String PRODUCT_CODE = "product_code";
    public static final String PRODUCT_NAME = "product_name";
    public static final String GENERIC_NAME = "generic_name";
    public static final String PACK_SIZE = "pack_size";
    public static final String UNIT_TP = "unit_tp";
    public static final String UNIT_VAT = "unit_vat";

    //    customer
    public static final String CUSTOMERS = "customer";

    //    product
    public static final String PRODUCTS = "product";
    public static final String PRODUCT_STATUS = "product_status";
    public static final String PRODUCT_VERSION = "product_version";
    public static final String IS_FAVORITE = "is_favorite";

    /**
     * Set only by the DatabaseOpenHelper constructor, and passed to SharedPreferencesHelper for
     * the order id counter and for the resets done on upgrade.
     */
    private Context mContext;

    /**
     * No uniqueness constraint is put on PRODUCT_CODE, so the schema accepts two rows with the
     * same code.
     */
    private final String CREATE_PRODUCTS =
            "CREATE TABLE " + PRODUCTS + " ( " +
                    ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PRODUCT_CODE + " TEXT, " +
                    PRODUCT_NAME + " TEXT, " +
                    PACK_SIZE + " TEXT, " +
                    UNIT_TP + " TEXT, " +
                    UNIT_VAT + " TEXT, " +
                    PRODUCT_STATUS + " TEXT, " +
                    PRODUCT_VERSION + " TEXT," +
                    IS_FAVORITE + " INTEGER, " +
                    IS_INSULIN + " INTEGER"+
                    " );";


    // order_master
    private final String CREATE_ORDER_MASTER =
            "CREATE TABLE " + ORDER_MASTER + " ( " +
                    ROW_ID + " INTEGER PRIMARY KEY, " +
                    ORDER_ID + " TEXT, " +
                    ORDER_NO + " TEXT, " +
                    ORDER_DATE + " TEXT, " +
                    DELIVERY_DATE + " TEXT, " +
                    DELIVERY_TIME + " TEXT, " +
                    CUST_CODE + " TEXT, " +
                    CUST_NAME + " TEXT, " +
                    CUST_ADDRESS + " TEXT, " +
                    DISC_PERCENT + " TEXT, " +
                    ORDER_STATUS + " TEXT, " +
                    ORDER_QTY + " TEXT, " +
                    ORDER_TP + " TEXT ," +
                    SMS_FLAG + " TEXT default '0',"+
                    IS_INSULIN + " INTEGER" +
                    " );";

    // customer; made on every open, so databases of this version made before it get it too
    private final String CREATE_CUSTOMERS =
            "CREATE TABLE IF NOT EXISTS " + CUSTOMERS + " ( " +
                    ROW_ID + " INTEGER PRIMARY KEY, " +
                    CUST_CODE + " TEXT, " +
                    CUST_NAME + " TEXT, " +
                    CUST_ADDRESS + " TEXT, " +
                    CUST_STATUS + " TEXT, " +
                    CUST_VERSION + " TEXT" +
                    " );";

    //order_details
    private final String CREATE_ORDER_DETAILS =
            "CREATE TABLE " + ORDER_DETAILS + " ( " +
                    ROW_ID + " INTEGER PRIMARY KEY, " +
                    ORDER_ID + " TEXT, " +
                    PRODUCT_CODE + " TEXT, " +
                    PRODUCT_NAME + " TEXT, " +
                    GENERIC_NAME + " TEXT, " +
                    PACK_SIZE + " TEXT, " +
                    UNIT_TP + " TEXT, " +
                    UNIT_VAT + " TEXT, " +
                    ORDER_QTY + " TEXT" +
                    " );";

    private DatabaseOpenHelper dbOpenHelper;
    /**
     * Null until open() runs; getSqliteIns returns this same reference.
     */
    public SQLiteDatabase database;
    /**
     * values is reused by createProduct and cursor by isExistProduct; other methods use locals
     * instead.
     */
    private ContentValues values;
    private Cursor cursor;

    public DatabaseHelper(Context context) {
        // Only the helper is built here; no connection exists until open() is called.
        dbOpenHelper = new DatabaseOpenHelper(context);
    }

    // this function will open the database
    public void open() throws SQLException {
        // On first call getWritableDatabase creates or upgrades the file, running onCreate or
        // onUpgrade and then onOpen.
        database = dbOpenHelper.getWritableDatabase();
    }

    // returns the currently opened database
    public SQLiteDatabase getSqliteIns() {
        return database;
    }

    public void close() {
        // Lets close() be called before any open() without a null dereference.
        if (database == null) {
            return;
        }
        database.close();
    }

    //    products with the given status
    public Cursor getAllProducts(String status) {
        // Returns products whose PRODUCT_STATUS equals status, sorted by name; the caller owns the
        // cursor and must close it.
        String table = PRODUCTS;
        String whereClause = PRODUCT_STATUS + " = ?";
        String whereArgs[] = {String.valueOf(status)};

        String[] columns = new String[]{
                ROW_ID,
                PRODUCT_CODE,
                PRODUCT_NAME,
                PACK_SIZE,
                UNIT_TP,
                UNIT_VAT
        };

        return database.query(table, columns, whereClause, whereArgs, null, null, PRODUCT_NAME + " ASC");
    }

    public Cursor getAllProducts(String status,int type)
    {
        String table = PRODUCTS;
        // status is bound as an argument while type is written into the SQL as a number, so type 1
        // gives "product_status = ? AND insulin=1".
        String whereClause = PRODUCT_STATUS + " = ?"+" AND insulin="+type;
        String whereArgs[] = {String.valueOf(status)};

        String[] columns = new String[]{
                ROW_ID,
                PRODUCT_CODE,
                PRODUCT_NAME,
                PACK_SIZE,
                UNIT_TP,
                UNIT_VAT
        };

        return database.query(table, columns, whereClause, whereArgs, null, null, PRODUCT_NAME + " ASC");
    }

    /**
     * Returns true when some product row has this code with a non-null value; the shared cursor
     * field is closed on both return paths.
     */
    public boolean isExistProduct(String productCode) {
        String table = PRODUCTS;
        String whereClause = PRODUCT_CODE + " = ?";
        String whereArgs[] = {String.valueOf(productCode)};

        String[] columns = new String[]{
                PRODUCT_CODE
        };

        cursor = database.query(table, columns, whereClause, whereArgs, null, null, null);

        if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex(PRODUCT_CODE)) != null) {
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public long createProduct(ProductModel obj) {
        // Insert it into the database.
        Log.d("TAGG",obj.getIsInsulin()+"==INS");
        // Every new product starts with IS_FAVORITE 0; the result is the new row id, or -1 when
        // SQLite rejects the insert.
        values = new ContentValues();
        values.put(PRODUCT_CODE, obj.getProductCode());
        values.put(PRODUCT_NAME, obj.getProductName());
        values.put(PACK_SIZE, obj.getPackSize());
        values.put(UNIT_TP, obj.getTp());
        values.put(UNIT_VAT, obj.getUnitVat());
        values.put(PRODUCT_STATUS, obj.getStatus());
        values.put(PRODUCT_VERSION, obj.getProductVersion());
        values.put(IS_FAVORITE, 0);
        values.put(IS_INSULIN,obj.getIsInsulin());
        return database.insert(PRODUCTS, null, values);
    }

    public int updateProductInfo(ContentValues values, String whereClause) {
        // The second argument is bound as the PRODUCT_CODE value rather than used as SQL, so every
        // product row with that code gets the values; returns the number of rows changed.
        return database.update(
                PRODUCTS,
                values,
                PRODUCT_CODE + " = ?",
                new String[]{String.valueOf(whereClause)});
    }

    public int deleteAllProducts() {
        // A null where clause deletes every product row and returns how many were removed.
        return database.delete(PRODUCTS, null, null);
    }

    public boolean isCustomerExist(String customerCode) {
        try {

            // COUNT(*) always yields one row, so getInt(0) is the number of customers with this
            // code; any exception is logged and treated as not existing.
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + CUSTOMERS + "  WHERE " + CUST_CODE + " = ?", new String[]{String.valueOf(customerCode)});
            cursor.moveToFirst();

            return cursor.getInt(0) > 0;

        } catch (Exception ex) {
            Log.e("DatabaseHelper", ex.getMessage());
        }
        return false;
    }


    // deletes order from the order_master table
    public void deleteOrder(String orderId) {
        // Removes only the master row; detail rows with this id stay until deleteSummaryItem or
        // deleteOrderDetails removes them.
        database.delete(ORDER_MASTER, ORDER_ID + " = ?", new String[]{String.valueOf(orderId)});
    }

    // deletes an item of an order from the order_details table
    public void deleteSummaryItem(String productCode, String orderId) {

        String table = ORDER_DETAILS;
        String whereClause = PRODUCT_CODE + " = ? AND " + ORDER_ID + " = ?";
        // Concatenating "" turns a null orderId into the text "null", so the bound arguments hold
        // no null for it.
        String whereArgs[] = {productCode, orderId + ""};

        database.delete(table, whereClause, whereArgs);
    }

    // deletes all orders from the order_master table
    public void deleteOrderMaster() {
        // A null where clause clears the whole order_master table.
        database.delete(ORDER_MASTER, null, null);
    }

    public void deleteOrderDetails() {
        // A null where clause clears every item of every order.
        database.delete(ORDER_DETAILS, null, null);
    }


    // creates new order in the order_master table
    public String createNewOrder(Order order) {
        String orderId = null;
        try {
            // Opens its own connection, and the finally block closes it, so a connection the
            // caller opened is closed when this returns.
            open();
            // The id is taken before the insert and stored as ORDER_ID text; the _id of the row is
            // assigned separately by SQLite.
            orderId = getNextOrderId();
            ContentValues values = new ContentValues();

            values.put(ORDER_ID, orderId);
            values.put(ORDER_DATE, getTodaysDate());
            values.put(DELIVERY_DATE, order.getDeliveryDate());
            values.put(DELIVERY_TIME, order.getDeliveryTime());
            values.put(CUST_CODE, order.getRetailerCode());
            values.put(DISC_PERCENT, order.getDisPercent());
            values.put(ORDER_QTY, order.getOrderQty());
            values.put(ORDER_TP, order.getOrderTp());
            // New orders start in status "D"; updateSmsOrderStatus later moves them to "S".
            values.put(ORDER_STATUS, "D");
            values.put(IS_INSULIN,order.getProductType());

            long entryId = database.insert(ORDER_MASTER, null, values);

            // insert returns -1 on failure, so a non-positive row id is reported to the caller as
            // a null order id.
            if (entryId <= 0) {
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            close();
        }
        return orderId;
    }


    // rtn new order id
    public String getNextOrderId() {
        // IFNULL makes an empty table give 0 + 1 = 1 instead of NULL.
        Cursor c = database.rawQuery("SELECT IFNULL(MAX(" + ROW_ID + "), 0) + 1" + " FROM " + ORDER_MASTER, null);
        c.moveToFirst();
        Log.d("----======...", "---->..." + c.getString(0));

        // Picks the larger of max _id + 1 and the saved counter + 1: a highest _id of 7 gives 8,
        // and a saved "10" gives 11, so "11" is returned and saved. Deleting rows lowers MAX(_id),
        // so the saved counter is what keeps ids from being handed out again. A non-numeric saved
        // value makes parseInt throw.
        int newOrderId = Integer.parseInt(SharedPreferencesHelper.getNewId(mContext)) + 1;
        int id = Integer.parseInt(c.getString(0));
        String nextOrderId = "0";

        if (id > newOrderId)
            nextOrderId = Integer.toString(id);
        else
            nextOrderId = Integer.toString(newOrderId);

        // The chosen id is saved here, before the caller inserts anything.
        SharedPreferencesHelper.setNewId(mContext, nextOrderId);

        if (c != null) {
            c.close();
        }

        return nextOrderId;
    }

    public String maxProdVersion() {
        // CAST makes versions compare as numbers, so "10" beats "9", which a text comparison would
        // not; on an empty table MAX yields NULL and this returns null, not "0".
        Cursor c = database.rawQuery("SELECT MAX(CAST(" + PRODUCT_VERSION + " AS Int)) FROM " + PRODUCTS + " ", new String[]{});
        String max = "0";
        if (c != null) {
            c.moveToFirst();
            max = c.getString(0);
            c.close();
        }
        return max;
    }

    public String maxCustVersion() {
        // Same numeric maximum as maxProdVersion, over the customer table; an empty table gives
        // null.
        Cursor c = database.rawQuery("SELECT MAX(CAST(" + CUST_VERSION + " AS Int)) FROM " + CUSTOMERS, new String[]{});
        c.moveToFirst();
        String max = c.getString(0);
        c.close();
        return max;
    }

    private String getTodaysDate() {
        // Fixed-width "yyyy-MM-dd HH:mm:ss" text sorts in time order, which getOrdersByStatus
        // relies on when it orders by ORDER_DATE.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "" + date);
        return date;
    }

    // updates order status from the order_master table
    public int updateOrder(ContentValues values, String orderId) {
        // Applies the caller's values to every master row with this ORDER_ID and returns how many
        // rows changed.
        String table = ORDER_MASTER;
        String whereClause = ORDER_ID + " = ?";
        String whereArgs[] = {String.valueOf(orderId)};

        return database.update(table, values, whereClause, whereArgs);
    }

    // get a specific order from the order_master table
    public Cursor getOrder(String orderId) {
        // Unlike getOrdersByStatus and getDraftOrder, this projection also returns SMS_FLAG and
        // IS_INSULIN.
        String table = ORDER_MASTER;
        String whereClause = ORDER_ID + " = ?";
        String whereArgs[] = {String.valueOf(orderId)};

        String[] columns = new String[]{
                ROW_ID,
                ORDER_ID,
                ORDER_NO,
                ORDER_DATE,
                DELIVERY_DATE,
                DELIVERY_TIME,
                CUST_CODE,
                CUST_NAME,
                CUST_ADDRESS,
                DISC_PERCENT,
                ORDER_STATUS,
                ORDER_QTY,
                ORDER_TP,
                SMS_FLAG,
                IS_INSULIN
        };

        return database.query(table, columns, whereClause, whereArgs, null, null, null);
    }

    //get orders from order_master table by the status and rtn result set ordered by order date
    public Cursor getOrdersByStatus(String status) {

        String table = ORDER_MASTER;
        String whereClause = ORDER_STATUS + " = ?";
        String whereArgs[] = {String.valueOf(status)};

        String[] columns = new String[]{
                ROW_ID,
                ORDER_ID,
                ORDER_NO,
                ORDER_DATE,
                DELIVERY_DATE,
                DELIVERY_TIME,
                CUST_CODE,
                CUST_NAME,
                CUST_ADDRESS,
                DISC_PERCENT,
                ORDER_STATUS,
                ORDER_QTY,
                ORDER_TP,
                SMS_FLAG
        };

        // Descending ORDER_DATE lists the newest orders first.
        return database.query(table, columns, whereClause, whereArgs, null, null, ORDER_DATE + " DESC");
    }

    // get draft order from order_master table
    public Cursor getDraftOrder(String customerCode) {
        String table = ORDER_MASTER;
        // Filters on customer code only, so orders in any ORDER_STATUS are returned.
        String whereClause = CUST_CODE + " = ?";
        String whereArgs[] = {String.valueOf(customerCode)};
        String[] columns = {
                ROW_ID,
                ORDER_ID,
                ORDER_NO,
                ORDER_DATE,
                DELIVERY_DATE,
                DELIVERY_TIME,
                CUST_CODE,
                CUST_NAME,
                CUST_ADDRESS,
                DISC_PERCENT,
                ORDER_STATUS,
                ORDER_QTY,
                ORDER_TP
        };

        return database.query(
                table,
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                null);
    }


    // get order id from the order_master table by the row id
    public String getOrderId(long rowId) {
        String table = ORDER_MASTER;
        // rowId is a long written straight into the SQL, so no bound arguments are needed.
        String whereClause = "" + ROW_ID + " = " + rowId;
        String[] columns = {ORDER_ID};

        // Opens and closes its own connection, like createNewOrder.
        this.open();

        Log.d(">>>>....", "...id.... " + rowId);

        Cursor cursor = database.query(
                table,
                columns,
                whereClause,
                null,
                null,
                null,
                null);

        // Reads ORDER_ID from the first matching row.
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(ORDER_ID);
        String trueOrderId = cursor.getString(columnIndex);
        Log.d(">>>>.db...", ".....orderId id.. " + trueOrderId);
        cursor.close();
        this.close();
        return trueOrderId;
    }

    // get order items for a perticular order from the orer_details table
    public Cursor getOrderItems(String orderId, int type) {

        // The left join lists every active ('A') product of the given type, each matched to this
        // order's detail row by product code; products not in the order come back with a null
        // ORDER_QTY. The _id column comes from products, not from order_details.
        String rawQuery =
                "SELECT p._id, d." + ORDER_ID + ", p." + PRODUCT_CODE + ", p." +
                        PRODUCT_NAME + ", " +
                        " p." + PACK_SIZE + ", p." +
                        UNIT_TP + ", p." +
                        UNIT_VAT + ", d." + ORDER_QTY + " FROM " +
                        PRODUCTS + " p LEFT OUTER JOIN (SELECT * FROM " +
                        ORDER_DETAILS + " WHERE " +
                        ORDER_ID + " = ?) d ON d." +
                        PRODUCT_CODE + " = p." + PRODUCT_CODE + " " +
                        "WHERE p." + PRODUCT_STATUS + " ='A' AND p.insulin="+type+
                        " ORDER BY p." + PRODUCT_NAME + " ASC";

        Log.d("TAG","SQL=="+rawQuery);

        // Only the order id is bound; type is written into the SQL as a number.
        return database.rawQuery(rawQuery, new String[]{String.valueOf(orderId)});
    }

    public Cursor getIsInsulin(String orderId) {
        // Returns a one-column cursor with the IS_INSULIN value of this order's master row.
        String rawQuery="SELECT " + IS_INSULIN + " FROM " + ORDER_MASTER + " where " + ORDER_ID +"=?";

        return database.rawQuery(rawQuery, new String[]{String.valueOf(orderId)});
    }

    // inserts the order items of a perticular order into the order_details table
    public int insertOrderItems(ArrayList<ProductModel> list, String orderId) {
        // Counts inserts that returned a positive row id; an exception ends the loop, and the
        // count reached so far is returned. Rows are always appended, so calling it twice for one
        // order writes each product twice.
        int rowCount = 0;

        try {
            // Opens its own connection, and the finally block closes it.
            this.open();
            Log.d(" list  ", "" + list.size());
            for (ProductModel product : list) {
                Log.d(" product ", product.getProductCode() + " : " + product.getProductName() + " : " + product.getPackSize() + ":" + product.getTp() + ": " + product.getQty());
                ContentValues values = new ContentValues();

                values.put(ORDER_ID, orderId);
                values.put(PRODUCT_CODE, product.getProductCode());
                values.put(PRODUCT_NAME, product.getProductName());
                values.put(PACK_SIZE, product.getPackSize());
                values.put(UNIT_TP, product.getTp());
                values.put(UNIT_VAT, product.getUnitVat());
                values.put(ORDER_QTY, product.getQty());

                long entryId = database.insert(ORDER_DETAILS, null, values);

                if (entryId > 0) {
                    rowCount++;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            this.close();
        }
        return rowCount;
    }

    // this method updates the order items in the order details table.
    public void updateOrderItems(String orderId, String productCode, String productName, String genericName, String packSize, String tradePrice, String unitVat, String orderQty) {
        ContentValues values = new ContentValues();
        // Counting rows for this order and product decides between updating the existing line and
        // inserting a new one.
        String rawQuery = "SELECT COUNT(1) FROM " + ORDER_DETAILS + " WHERE " + ORDER_ID + " = ? AND " + PRODUCT_CODE + " = ?";
        String whereArgs[] = {String.valueOf(orderId), String.valueOf(productCode)};

        Cursor c = database.rawQuery(rawQuery, whereArgs);
        c.moveToFirst();

        int count = Integer.valueOf(c.getString(0));

        if (count > 0) {

            values.put(PRODUCT_NAME, productName);
            values.put(PACK_SIZE, packSize);
            values.put(UNIT_TP, tradePrice);
            values.put(UNIT_VAT, unitVat);
            values.put(ORDER_QTY, orderQty);

            // whereArgs holds the order id and then the product code, matching the placeholders of
            // this clause just as it did for the count query.
            database.update(ORDER_DETAILS, values, ORDER_ID + " = ? AND " +PRODUCT_CODE +" = ?", whereArgs);
        } else {

            // No existing line, so the keys are written along with the other values.
            values.put(ORDER_ID, orderId);
            values.put(PRODUCT_CODE, productCode);
            values.put(PRODUCT_NAME, productName);
            values.put(PACK_SIZE, packSize);
            values.put(UNIT_TP, tradePrice);
            values.put(UNIT_VAT, unitVat);
            values.put(ORDER_QTY, orderQty);

            database.insert(ORDER_DETAILS, null, values);
        }
        if (c != null)
            c.close();
    }

    public Cursor getOrderSummary(String orderId) {
        // Get all items matching orderId and sorted by product_name
        String rawQuery = "SELECT d._id, d." + ORDER_ID + ", d." +
                PRODUCT_CODE + ", d." +
                PRODUCT_NAME + ", d." +
                PACK_SIZE + ", d." +
                UNIT_TP + ", d." +
                UNIT_VAT + ", d." + ORDER_QTY +
                " FROM " + ORDER_DETAILS + " d " +
                "WHERE d." + ORDER_ID + " = ? ORDER BY d." + PRODUCT_NAME + " ASC";

        return database.rawQuery(rawQuery, new String[]{String.valueOf(orderId)});
    }

    //    updates the order status
    public boolean updateOrderStatus(String orderId, String status) {
        ContentValues values = new ContentValues();
        values.put(ORDER_STATUS, status);

        // Returns true when at least one row changed, false for an order id with no master row.
        int result = database.update(ORDER_MASTER, values, ORDER_ID + " = ?", new String[]{String.valueOf(orderId)});

        return result > 0;
    }

    //    updates delivery time
    public boolean updateDeliveryTime(String orderId, String deliveryTime) {
        ContentValues values = new ContentValues();
        values.put(DELIVERY_TIME, deliveryTime);

        // Same pattern as updateOrderStatus: true only when some master row took the new time.
        int result = database.update(ORDER_MASTER, values, ORDER_ID + " = ?", new String[]{String.valueOf(orderId)});
        return result > 0;
    }

    public int getTotalOrderQty(String orderId) {
        int qty = 0;
        try {
            open();
            // Counts detail rows, one per product line, rather than summing ORDER_QTY; any
            // exception yields 0.
            Cursor cursor = database.rawQuery("SELECT count(*) FROM " + ORDER_DETAILS + "  WHERE " + ORDER_ID + " = ? ", new String[]{String.valueOf(orderId)});

            cursor.moveToFirst();
            qty = cursor.getInt(0);
            cursor.close();

        } catch (Exception ex) {
            Log.d("DB Helper", "" + ex.getMessage());
            return 0;
        } finally {
            close();
        }
        return qty;
    }

    public double getTotalVat(String orderId) {
        double TotalVat;
        try {
            open();
            // Sums quantity times unit VAT over the order's rows, with SQLite converting the text
            // columns to numbers; quantity 3 and VAT "1.5" give 4.5.
            Cursor cursor = database.rawQuery("SELECT sum(order_qty * " + UNIT_VAT + ")  FROM " + ORDER_DETAILS + " WHERE " + ORDER_ID +
                    " = ? ", new String[]{String.valueOf(orderId)});

            if (!cursor.moveToFirst()) {
                return 0.0;
            }
            TotalVat = cursor.getDouble(0);
            cursor.close();
        } catch (Exception ex) {
            Log.e("DB Helper", "" + ex.getMessage());
            return 0.0;
        } finally {
            close();
        }
        return TotalVat;
    }

    public double getTotalOrderPrice(String orderId) {
        double orderPrice;
        try {
            open();
            // Commas are stripped before multiplying, because SQLite would read "1,250.00" only up
            // to the comma, as 1; stripped, it becomes 1250.00, and quantity 2 gives 2500.0.
            Cursor cursor = database.rawQuery("SELECT sum(order_qty * replace(" + UNIT_TP + ",',',''))  FROM " + ORDER_DETAILS + " WHERE " + ORDER_ID + " = ? ", new String[]{String.valueOf(orderId)});
            if (!cursor.moveToFirst()) {
                return 0.0;
            }
            orderPrice = cursor.getDouble(0);
            cursor.close();
        } catch (Exception ex) {
            Log.d("DB Helper", "" + ex.getMessage());
            return 0.0;
        } finally {
            close();
        }
        return orderPrice;
    }

    // Method for updating SMS Order Status
    public int updateSmsOrderStatus(String smsId, String orderNo, String custCode, String orderId) {
        String table = ORDER_MASTER;
        // A row changes only when both the order id and the customer code match; it gets the new
        // ORDER_NO and status "S", and the number of rows changed is returned.
        String whereClause = ORDER_ID + " = ? " + " AND " + CUST_CODE + " = ? ";
        String whereArgs[] = {orderId, custCode};

        ContentValues values = new ContentValues();
        values.put(ORDER_NO, orderNo);
        values.put(ORDER_STATUS, "S");

        int rtn = database.update(table, values, whereClause, whereArgs);

        return rtn;
    }


    /**
     * An inner, non-static class, so it reads the outer CREATE strings and writes the outer
     * mContext.
     */
    private class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Saves the context so getNextOrderId and onUpgrade can reach shared preferences.
            mContext = context;
        }

        /**
         * Runs only when the database file is new; the customer table is left to onOpen.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
//            products
            db.execSQL(CREATE_PRODUCTS);

//            orders
            db.execSQL(CREATE_ORDER_MASTER);

//            items of each order
            db.execSQL(CREATE_ORDER_DETAILS);
        }

        /**
         * Runs after onCreate or onUpgrade, and on every later open; IF NOT EXISTS makes it a
         * no-op once the table exists.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
//            customers
            db.execSQL(CREATE_CUSTOMERS);
        }

        /**
         * Any version change takes this same path; there is no per-version migration.
         */
        @Override
        public void onUpgrade(
                SQLiteDatabase db,
                int oldVersion,
                int newVersion) {
            Log.d(TAG,
                    "Upgrading database from version " +
                            oldVersion + " to " + newVersion +
                            ", which will destroy all old data");

            // The tables must be dropped first because the CREATE statements run by onCreate lack
            // IF NOT EXISTS; the customer table is not dropped and keeps its rows.
            db.execSQL("DROP TABLE IF EXISTS " + PRODUCTS);
            db.execSQL("DROP TABLE IF EXISTS " + ORDER_MASTER);
            db.execSQL("DROP TABLE IF EXISTS " + ORDER_DETAILS);

            // Resets the saved product version to "0" and the product marker to "noprod" so the
            // preferences match the now-empty product table.
            SharedPreferencesHelper.setProdVersion(mContext, "0");
            SharedPreferencesHelper.setProd(mContext, "noprod");

            onCreate(db);
        }

    }
}
