package com.common.app.gift2;

import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GiftSender {
    /**
     * The request runs on the io scheduler. The success result is ignored, and errors get
     * BaseObserver's default handling.
     */
    public static void reportMachineAct(int act) {
        RetrofitClient.getInstance().getApi()
                .machineAct(act)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }
}
