/*
 * Floating logo for a live room. Tapping the logo clears LiveRoomManager.enabled, opens
 * LiveVideoActivity and hides the logo. Tapping the delete icon hides the logo and then releases
 * the room in a posted task. hideLogo hides the view at once and cancels any logo or pulse
 * animation later, through the common helper.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.party.LiveVideoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class LiveLogoView extends FrameLayout {

    private ImageView animView, deleteView;
    private CircleImageView logoView;
    private Animation logoAnimation, pulseAnimation;

    public LiveLogoView(Context context) {
        this(context, null);
    }

    public LiveLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_live_logo, this, false);

        animView = view.findViewById(R.id.iv_anim_view);
        logoView = view.findViewById(R.id.iv_logo);
        deleteView = view.findViewById(R.id.iv_delete);
        addView(view);

        // The logo is hidden first and the release is posted afterwards, so
        // LiveRoomManager.release runs in a later task after the view is already gone.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLogo();
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        LiveRoomManager.release();
                    }
                });
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room manager flag is cleared before the activity is opened, and the logo is
                // hidden only after the navigation call.
                LiveRoomManager.enabled = false;
                ActivityNavigator.startActivity(getContext(), LiveVideoActivity.newIntent(getContext()));
                hideLogo();
            }
        });
    }

    public void hideLogo() {
        setVisibility(GONE);
        // The animations are cancelled in a posted task and their fields set to null, so a second
        // hideLogo call skips the cancel calls.
        App.getCommonHelper().post(new Runnable() {
            @Override
            public void run() {
                if (logoAnimation != null) {
                    logoAnimation.cancel();
                    logoAnimation = null;
                }
                if (pulseAnimation != null) {
                    pulseAnimation.cancel();
                    pulseAnimation = null;
                }
            }
        });
    }
}
