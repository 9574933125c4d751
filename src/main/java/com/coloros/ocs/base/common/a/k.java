package com.coloros.ocs.base.common.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.coloros.ocs.base.common.AuthResult;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Forwards each call to the object built in the constructor. When that object is null, every
 * method does nothing, and c() and d() return false and null.
 */
public class k implements d {
    private static final String a = "k";
    private a_2 c;
    private a_2.e d;
    private Lock b;

    public k(Context context, a_2 client, a_2.c_2 callback, com.coloros.ocs.base.internal.a_2 connectionListener) {
        this.b = new ReentrantLock();
        com.coloros.ocs.base.a.a_2.d(a, "init color client impl");
        this.c = client;
        // The main Looper is passed no matter which thread calls this constructor.
        this.d = client.a().a(context, Looper.getMainLooper(), connectionListener, callback);
    }

    @Override
    public void a() {
        com.coloros.ocs.base.a.a_2.a(a, "connect()");
        // Only a() and b() hold the lock. Exceptions are printed and swallowed, and the unlock in
        // finally keeps the lock from staying held.
        b.lock();
        try {
            if (d != null) {
                d.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            b.unlock();
        }
    }

    @Override
    public void b() {
        b.lock();
        try {
            // Forwards only while c() on the delegate reports true.
            if (d != null && d.c()) {
                d.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            b.unlock();
        }
    }

    @Override
    public boolean c() {
        return d != null ? d.c() : false;
    }

    @Override
    public <T> void a(g<T> request) {
        if (d != null) {
            d.a(request);
        }
    }

    @Override
    public AuthResult d() {
        return d != null ? d.d() : null;
    }

    @Override
    public void a(f callback, Handler handler) {
        if (d != null) {
            d.a(callback, handler);
        }
    }

    @Override
    public void a(l callback) {
        if (d != null) {
            d.a(callback);
        }
    }
}
