/*
 * Decodes a failed Retrofit response's error body into an APIError, using the converter obtained
 * from APIClient.getInstance().
 */
package com.renvaren.it.salesapp.utils;

import com.renvaren.it.salesapp.model.APIError;
import com.renvaren.it.salesapp.networking.APIClient;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter = APIClient.getInstance()
                .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try{

            // Returns null when the response has no error body; a body the converter cannot read
            // yields an empty APIError instead.
            error = response.errorBody()!=null?converter.convert(response.errorBody()):null;
        }catch (IOException e) {
            return new APIError();
        }
        return error;
    }
}
