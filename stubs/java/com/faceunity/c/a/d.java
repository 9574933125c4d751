// Stands in for the FaceUnity demo's GL helpers (under the names the app calls): texture creation and the crop matrix.
package com.faceunity.c.a;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class d {
    public static final float[] a = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public static int a(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static float[] a(float[] mvpMatrix, float viewWidth, float viewHeight, float textureWidth, float textureHeight) {
        float[] result = mvpMatrix.clone();
        float scale = (viewWidth / viewHeight) / (textureWidth / textureHeight);
        if (scale > 1) {
            Matrix.scaleM(result, 0, 1f, scale, 1f);
        } else {
            Matrix.scaleM(result, 0, 1f / scale, 1f, 1f);
        }
        return result;
    }
}
