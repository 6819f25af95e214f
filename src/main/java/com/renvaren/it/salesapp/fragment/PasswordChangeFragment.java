/*
 * Lets the signed-in customer change their password through the server API. The form is bound in
 * onCreateView, and its buttons are wired in onActivityCreated. Submit runs local validation,
 * checks connectivity and then calls changePassword, which posts the customer id with the old and
 * new passwords along with the stored token. A success reply saves the new password in shared
 * preferences and calls reset. Because reset also pops the back stack, both Cancel and a
 * successful change leave this screen.
 */
package com.renvaren.it.salesapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.helper.SharedPreferencesHelper;
import com.renvaren.it.salesapp.model.APIError;
import com.renvaren.it.salesapp.networking.APIClient;
import com.renvaren.it.salesapp.networking.APIServices;
import com.renvaren.it.salesapp.networking.ResponseWrapperObject;
import com.renvaren.it.salesapp.utils.CustomProgressDialog;
import com.renvaren.it.salesapp.utils.ErrorMessage;
import com.renvaren.it.salesapp.utils.ErrorUtils;
import com.renvaren.it.salesapp.utils.Utils;
import com.renvaren.it.salesapp.views.UI;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordChangeFragment extends Fragment {
    private static final String TAG = "PasswordChangeFragment";
    private Context mContext;
    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    private Button btnSubmit, btnCancel;
    private APIServices apiServices;

    public PasswordChangeFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_password_change, container, false);
        mContext = getActivity();
        // Built with each new view; changePassword sends its request through this service.
        apiServices=APIClient.getInstance().create(APIServices.class);
        initialize(view);
        return view;
    }

    private View initialize(View rootView) {
        edtOldPassword = rootView.findViewById(R.id.edtOldPassword);
        edtNewPassword = rootView.findViewById(R.id.edtNewPassword);
        edtConfirmPassword = rootView.findViewById(R.id.edtConfirmPassword);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnCancel = rootView.findViewById(R.id.btnCancel);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation is delegated to Utils with all three fields. The request is sent only
                // when validation passes and a connection is present; without a connection, a
                // toast reports the error.
                boolean isValid = Utils.changePasswordValidation(mContext, edtOldPassword,
                        edtNewPassword, edtConfirmPassword);
                if (isValid) {
                    if (Utils.isConnected(mContext)) {
                        changePassword();
                    } else {
                        Utils.toast(mContext, mContext.getString(R.string.internet_connection_error_msg));
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    private void changePassword(){

        // The confirm field is not sent; it only takes part in validation.
        HashMap<String, Object> mapReq = new HashMap<>();
        mapReq.put("customerId", SharedPreferencesHelper.getLastUserId(mContext));
        mapReq.put("oldPassword", edtOldPassword.getText().toString());
        mapReq.put("newPassword", edtNewPassword.getText().toString());
        // The callbacks dismiss this with dismissAllowingStateLoss, which tolerates a reply
        // arriving after the activity has saved its state.
        final CustomProgressDialog progressBar = UI.show(mContext);

        apiServices.changePassword(mapReq, SharedPreferencesHelper.getToken(getActivity()))
                .enqueue(new Callback<ResponseWrapperObject<String>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseWrapperObject<String>> call, Response<ResponseWrapperObject<String>> response) {

                        try {
                            // Success needs an HTTP 2xx reply, a body status of OK and data equal
                            // to SUCCESS. An OK status with any other data is reported as a failed
                            // change.
                            if (response != null && response.isSuccessful() && response.body().getStatus().equals("OK")) {
                                if (response.body().getData().equals("SUCCESS")) {
                                    // The new password is read and stored before reset clears the
                                    // fields, so this order matters.
                                    SharedPreferencesHelper.setLastPassword(mContext, edtNewPassword.getText().toString());
                                    reset();
                                    progressBar.dismissAllowingStateLoss();
                                    Utils.toast(mContext, "Password has been changed");
                                } else {
                                    progressBar.dismissAllowingStateLoss();
                                    Utils.toast(mContext, "Password  changing failed!");
                                }
                            } else {
                                progressBar.dismissAllowingStateLoss();

                                try {
                                    // A non-successful reply is parsed into an APIError by
                                    // ErrorUtils. A null result shows no toast, but the code and
                                    // message are still logged.
                                    APIError error = ErrorUtils.parseError(response);
                                    if (error != null)
                                        Utils.toast(mContext, error.message());
                                    Log.e("Password changing error", "Code: " + response.code() + " Message: " + response.message());

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapperObject<String>> call, Throwable t) {
                        // Network and conversion failures arrive here; the throwable is passed to
                        // ErrorMessage to report it.
                        progressBar.dismissAllowingStateLoss();
                        t.printStackTrace();
                        ErrorMessage.checkServerErrorMsg(t, mContext);
                    }
                });

    }

    /**
     * Clears all three fields and pops the back stack, so it closes the screen as well as emptying
     * the form.
     */
    private void reset() {
        edtOldPassword.setText("");
        edtNewPassword.setText("");
        edtConfirmPassword.setText("");
        getActivity().getSupportFragmentManager().popBackStack();

    }


}
