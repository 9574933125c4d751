/*
 * Mutable holder of per-key overrides, each kind in its own string-keyed HashMap: booleans,
 * bitmaps, strings, text paints, static layouts, and two kinds of Kotlin canvas callbacks taking a
 * Canvas plus one or three Integers and returning Boolean. The getters hand out the live maps, so
 * callers fill and clear them in place, and b_2 passes an instance on to its drawing helper.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import java.util.HashMap;

public final class c_2 {

    private HashMap<String, Boolean> a = new HashMap();

    public final HashMap<String, Boolean> a() {
        return this.a;
    }

    private HashMap<String, Bitmap> b = new HashMap();

    public final HashMap<String, Bitmap> b() {
        return this.b;
    }

    private HashMap<String, String> c = new HashMap();

    public final HashMap<String, String> c() {
        return this.c;
    }

    private HashMap<String, TextPaint> d = new HashMap();

    public final HashMap<String, TextPaint> d() {
        return this.d;
    }

    private HashMap<String, StaticLayout> e = new HashMap();

    public final HashMap<String, StaticLayout> e() {
        return this.e;
    }

    private HashMap<String, Function2<Canvas, Integer, Boolean>> f = new HashMap();

    public final HashMap<String, Function2<Canvas, Integer, Boolean>> f() {
        return this.f;
    }

    private HashMap<String, Function4<Canvas, Integer, Integer, Integer, Boolean>> g = new HashMap();

    public final HashMap<String, Function4<Canvas, Integer, Integer, Integer, Boolean>> g() {
        return this.g;
    }

    private boolean h;

    public final boolean h() {
        return this.h;
    }

    /**
     * Sets the flag that h() returns; nothing in this class reacts to it.
     */
    public final void a(boolean value) {
        this.h = value;
    }
}
