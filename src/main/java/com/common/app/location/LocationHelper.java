/*
 * Requests periodic location fixes through the fused location provider and reports each one to the
 * server as an address. start checks that the activity is alive and that Play services are
 * present, then asks for location permission; only after that does it register the callback, and
 * stop removes that same callback. Each fix is reverse-geocoded on the io scheduler. The first
 * resulting address is sent with reportLocation, whose reply is ignored.
 */
package com.common.app.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.common.app.common.permission.PermissionUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.orhanobut.logger.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocationHelper {

    /**
     * A weak reference, so the helper does not keep the activity alive; each use checks or reads
     * it again.
     */
    private WeakReference<Activity> activityRef;
    private LocationRequest locationRequest;

    // 融合定位客户端，用来请求和停止位置更新
    private FusedLocationProviderClient fusedClient;

    public LocationHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // 高精度定位，定位间隔为10分钟
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 10 * 60 * 1000 = 600000 ms; setting the fastest interval to the same value keeps updates
        // from being delivered more often than that.
        locationRequest.setInterval(10 * 60 * 1000L);
        locationRequest.setFastestInterval(10 * 60 * 1000L);

        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    public void start() {
        // Returns silently when the activity has been collected or when Play services report
        // anything other than SUCCESS; a denied permission is also ignored.
        if (activityRef.get() == null) {
            return;
        }

        if (!isPlayServicesAvailable(activityRef.get())) {
            return;
        }

        PermissionUtils.requestPermissions(activityRef.get(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                requestUpdates();
            }

            @Override
            public void onDenied(String permission, boolean neverAsk) {
            }

        }, PermissionUtils.permissionsLocation);
    }

    private void requestUpdates() {
        if (fusedClient != null) {
            // Checked again before the call because requestLocationUpdates needs a granted
            // permission. It returns only when both fine and coarse are denied, so either one is
            // enough.
            if (activityRef.get() != null && (ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            // Looper.myLooper() makes callbacks arrive on the looper of the calling thread.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    public void stop() {
        // Removal matches by the same locationCallback instance passed in requestUpdates.
        if (fusedClient != null) {
            // 停止位置更新
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    // 使用LocationCallback来接收位置信息
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // 取最近一次的位置
            Location location = locationResult.getLastLocation();
            // getLastLocation is null when the result holds no fix, in which case nothing is
            // geocoded.
            if (location != null) {
                Logger.d("location result:" + location.getLatitude() + "|" + location.getLongitude());
                reverseGeocode(location);
            } else {
                Logger.d("location result: location is null");
            }
        }

    };

    private boolean isPlayServicesAvailable(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void reverseGeocode(Location location) {
        Observable.create(new ObservableOnSubscribe<Address>() {
            @Override
            public void subscribe(ObservableEmitter<Address> emitter) throws Exception {
                // getFromLocation blocks, which is why this runs on the io scheduler; it asks for
                // at most one result.
                Geocoder geocoder = new Geocoder(activityRef.get());
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // An empty result makes get(0) throw; Observable.create routes the exception to
                // onError, which only logs it.
                Address address = addresses.get(0);
                emitter.onNext(address);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The observer is raw-typed, so the emitted Address is cast back here.
                    public void onNext(Object address) {
                        handleAddress((Address) address);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("location onError:" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleAddress(Address address) {
                        uploadAddress(address);
                    }

                });
    }

    private void uploadAddress(Address address) {
        Logger.d("location info:" + address.toString());
        // Sends longitude before latitude, then the country name and locality; the success handler
        // is empty.
        RetrofitClient.getInstance().getApi().reportLocation(address.getLongitude(), address.getLatitude(), address.getCountryName(), address.getLocality())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {

                    @Override
                    public void onSuccess(Object data) {

                    }

                });
    }

}
