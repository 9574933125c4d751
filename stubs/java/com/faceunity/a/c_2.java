// Stands in for the FaceUnity demo's media encoder base (under the name the app calls): encodes nothing, reports prepared and stopped.
package com.faceunity.a;

public abstract class c_2 {
    private final a_2 listener;

    c_2(d muxer, a_2 listener) {
        this.listener = listener;
        muxer.add(this);
    }

    void prepared() {
        listener.a(this);
    }

    void stopped() {
        listener.b(this);
    }

    public interface a_2 {
        void a(c_2 encoder);

        void b(c_2 encoder);
    }
}
