package com.talreRix.retrofit2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talreRix.dialog.ProgressDialog;
import com.talreRix.models.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a server answer into success(body) when its "status" is 200, else failure(APIError).
 * showLoading shows the progress dialog until the answer arrives. showError only logs the error:
 * callers show error.getMessage() themselves.
 */
public abstract class ResponseResolver<T> implements Callback<T> {
    private final boolean loading;
    private final boolean showError;

    public ResponseResolver(Context context, boolean showLoading, boolean showError) {
        this.loading = showLoading && context instanceof Activity;
        this.showError = showError;
        if (loading) ProgressDialog.show((Activity) context);
    }

    /**
     * Takes BaseModel rather than T: callers write ResponseResolver<BaseModel?> and override this
     * both as success(BaseModel) and success(BaseModel?), which only a non-generic Java parameter
     * allows.
     */
    public abstract void success(BaseModel body);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body instanceof BaseModel) {
            BaseModel model = (BaseModel) body;
            if (model.getStatus() == 200) {
                done();
                success(model);
            } else {
                fail(model.getMessage(), model.getStatus());
            }
            return;
        }
        String message = response.message();
        try {
            BaseModel error = new Gson().fromJson(response.errorBody().string(), BaseModel.class);
            if (error != null && error.getMessage() != null) message = error.getMessage();
        } catch (Exception ignored) {
        }
        fail(message, response.code());
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        fail(t.getMessage(), 0);
    }

    private void fail(String message, int status) {
        done();
        APIError error = new APIError(message == null || message.isEmpty() ? "Something went wrong" : message, status);
        if (showError) Log.w("ResponseResolver", status + ": " + error.getMessage());
        failure(error);
    }

    private void done() {
        if (loading) ProgressDialog.dismiss();
    }
}
