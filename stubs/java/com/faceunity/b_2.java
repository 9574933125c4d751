// Stands in for the FaceUnity beauty renderer (under the name the app calls): no beauty, frames pass through unchanged.
package com.faceunity;

import android.content.Context;

/**
 * Unlike FaceUnity, which renders effects, the draw calls return the input texture and the
 * read-back form only copies the input bytes, cut to the shorter array.
 */
public class b_2 {

    public static void a(Context context) {
    }

    private b_2() {
    }

    public void a() {
    }

    public void b() {
    }

    public void a(int first, int second) {
    }

    public int a(byte[] image, int texture, int width, int height) {
        return texture;
    }

    public int a(byte[] image, int texture, int width, int height, byte[] readBack, int readBackWidth, int readBackHeight) {
        System.arraycopy(image, 0, readBack, 0, Math.min(image.length, readBack.length));
        return texture;
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        public a_2 a(int maxFaces) {
            return this;
        }

        public a_2 a(boolean enabled) {
            return this;
        }

        public a_2 b(boolean enabled) {
            return this;
        }

        public a_2 b(int value) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
