/*
 * RxJava observer for API calls whose payload arrives wrapped in a BaseResponse. It shows an
 * optional loading dialog on subscribe and routes each code to onSuccess, onLoginLose or onError.
 * It hides the dialog on completion or failure. HTTP errors go through the same code routing, and
 * other throwables become code -1. Subclasses must implement onSuccess and may override the other
 * callbacks.
 */
package com.common.app.network.base;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.ApiErrorHandler;
import com.common.app.network.session.UserPrefs;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_LOGIN_LOSE = 401;

    private Context context;
    private LoadingDialog loadingDialog;

    /**
     * Without a context, every error goes to ApiErrorHandler with a null context instead of
     * showing the server message.
     */
    public BaseObserver() {
    }

    public BaseObserver(Context context) {
        this.context = context;
    }

    public BaseObserver(Context context, LoadingDialog loadingDialog) {
        this.context = context;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // Routes by the code in the body, not the HTTP status. A 200 reply whose body code is 401
        // still logs the user out.
        dispatch(response.code, response.msg, response.data);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            // The HTTP status takes the place of a body code, so HTTP 401 logs out and HTTP 500
            // reaches onError.
            dispatch(((HttpException) e).code(), e.getMessage(), null);
        } else {
            // Calls onError directly, so a network failure can never be treated as success or as a
            // lost login.
            onError(-1, e.getMessage(), null);
        }
        // RxJava does not call onComplete after onError, so the dialog is dismissed here.
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    private void dispatch(int code, String msg, T data) {
        if (code == CODE_SUCCESS) {
            onSuccess(data);
        } else if (code == CODE_LOGIN_LOSE) {
            onLoginLose();
        } else {
            onError(code, msg, data);
        }
    }

    public abstract void onSuccess(T data);
    public void onError(int code, String msg, T data) {
        // Toasts the server message only when there is a context, the message is non-empty, and
        // the code is not 404 or 405. Otherwise the code goes to ApiErrorHandler.
        if (context != null && !TextUtils.isEmpty(msg) && code != 404 && code != 405) {
            ToastUtils.show(context, msg);
        } else {
            ApiErrorHandler.showErrorToast(context, code);
        }
    }

    public void onFinish() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void onLoginLose() {
        // Clears the session first, then opens the login screen.
        UserPrefs.getInstance().logout();
        ActivityNavigator.startLoginActivity();
    }
}
