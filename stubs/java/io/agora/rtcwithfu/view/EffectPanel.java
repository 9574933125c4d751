// Stands in for the Agora+FaceUnity demo's beauty effect panel: shows its container, offers no effects.
package io.agora.rtcwithfu.view;

import android.view.View;

import com.faceunity.b_2;

public class EffectPanel {
    private final View container;

    public EffectPanel(View container, b_2 renderer) {
        this.container = container;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }
}
