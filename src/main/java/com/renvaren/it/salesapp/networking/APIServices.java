/*
 * Retrofit declarations of the sales API for customer info, order status, changed-product count,
 * product list, order submission, password change and login. Each method returns a Call that does
 * nothing until the caller runs execute or enqueue, and paths resolve against the base URL set in
 * APIClient. Every call except login sends the caller's token in the customerauthtoken header,
 * while login takes only a body.
 */
package com.renvaren.it.salesapp.networking;

import com.renvaren.it.salesapp.model.CustomerModel;
import com.renvaren.it.salesapp.model.ProductModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIServices {
    String headerString = "customerauthtoken";
    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @GET("getCustomerInfo")
    Call<ResponseWrapperArray<CustomerModel>> getCustomerInfo(@Query("customerId") String customerId,
                                                              @Query("companyCode") String companyCode,
                                                              @Header(headerString) String authToken);

    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @GET("GetOrderStatus")
    Call<ResponseWrapperObject<String>> getOrderStatus(@Query("customerId") String customerId,
                                                              @Query("companyCode") String companyCode,
                                                       @Query("orderNo") String orderId,
                                                              @Header(headerString) String authToken);

    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @GET("GetCountChangedProduct")
    Call<ResponseWrapperObject<String>> getProductCount(@Query("customerId") String customerId,
                                                              @Query("companyCode") String companyCode,
                                                       @Query("productVersion") String productVersion,
                                                              @Header(headerString) String authToken);

    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @GET("FindProducts")
    Call<ResponseWrapperArray<ProductModel>> getProducts(@Query("customerId") String customerId,
                                                         @Query("companyCode") String companyCode,
                                                         @Query("productVersion") String productVersion,
                                                         @Header(headerString) String authToken);


    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @POST("ProcessOrderPost")
    Call<ResponseWrapperObject<String>> processOrder(@Body HashMap<String, Object> body,
                                                       @Header(headerString) String authToken);

    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @POST("ChangedPasswordPost")
    Call<ResponseWrapperObject<String>> changePassword(@Body HashMap<String, Object> body,
                                                       @Header(headerString) String authToken);

    @Headers({
            "app-type: consumer-app",
            "Content-Type: application/json"
    })
    @POST("CheckCustomerLogonPost")
    Call<ResponseWrapperObject<String>> login(@Body HashMap<String, Object> body);
}
