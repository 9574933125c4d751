/*
 * Hosts a live party room: the room background, a state overlay, a two-page pager with indicator
 * dots (video on page 0, rankings on page 1) and a gift display. setData must come first, since
 * joinRoom reads room.room_no. joinRoom fetches the room from the server; on state 0 it fills in
 * the room, publishes it through LiveRoomManager and builds the pages, while other states or error
 * 11 switch the overlay instead. While attached to a window the view is registered on the EventBus
 * and reacts to Label events for gifts, chat, showing or closing the rankings, rejoining, incoming
 * video calls and call cancellation. Detaching unregisters it and clears joined, so the next
 * joinRoom runs the whole join again.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.adapter.BannerAdapter;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.UserCall;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.gift.GiftShowView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePartyView extends FrameLayout {

    private PartyHeader holder;
    private Room room;
    /**
     * Guards joinRoom against repeat joins; it is set only when the server reports state 0 and is
     * cleared on detach or when this user is kicked.
     */
    private boolean joined;
    /**
     * Stays null until initPages runs, which is why room messages are forwarded only after a null
     * check.
     */
    private LivePartyVideoView videoView;

    private CommonDialog callDialog;
    /**
     * The most recent incoming call; accept, refuse and the cancel event all read its call_no.
     */
    private UserCall userCall;
    /**
     * Kept so initPages can remove the previous listener before adding a new one; otherwise each
     * rebuild would leave an old listener checking indicators that are no longer shown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public LivePartyView(Context context) {
        this(context, null);
    }

    public LivePartyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePartyView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_party, this, false);

        holder = new PartyHeader(view);

        addView(view);
    }

    /**
     * Only shows the loading overlay; the pages are built after joinRoom succeeds, and room must
     * be non-null because its background is read at once.
     */
    public void setData(Room room) {
        this.room = room;

        ImageLoader.getInstance().display(getContext(),
                room.background,
                holder.roomBackground,
                ImageOptions.imageOptions(R.drawable.live_background));

        holder.onlineStateView.setData(room);
        holder.onlineStateView.showLoading();
    }

    /**
     * Rebuilds both pages and the indicators on every call; page 1 is the rank page that
     * closeRankIfShown and the rank events refer to.
     */
    public void initPages() {
        holder.onlineStateView.hideAll();

        List<View> pageViews = new ArrayList<>();
        videoView = new LivePartyVideoView(getContext());
        pageViews.add(videoView);
        pageViews.add(new LivePartyRankView(getContext()));

        BannerAdapter adapter = new BannerAdapter(pageViews);
        holder.viewPager.setAdapter(adapter);

        // One indicator per page, so the page position doubles as the indicator index in
        // onPageSelected.
        List<RadioButton> indicators = createIndicators(2);
        indicators.get(0).setChecked(true);
        if (pageChangeListener != null) {
            holder.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicators.get(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        };
        holder.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void joinRoom() {
        // A later "live_reset_join_room" event or a fresh attach is what lets this run again after
        // a success.
        if (joined) return;

        holder.onlineStateView.showLoading();

        EventBus.getDefault().post(new Label("live_back_logo", "0"));

        // The release is queued through the app's common helper rather than run inline, before the
        // room request is made.
        App.getCommonHelper().post(new Runnable() {
            @Override
            public void run() {
                LiveRoomManager.release();
            }
        });

        // Runs the request on the io scheduler and delivers the result on the main thread, where
        // the views are changed.
        RetrofitClient.getInstance()
                .getApi()
                .getRoom(room.room_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(getContext()) {
                    @Override
                    public void onError(int errno, String msg, Room data) {
                        applyRoomError(errno, msg, data);
                    }

                    @Override
                    public void onSuccess(Room data) {
                        applyRoomState(data);
                    }

                    public void applyRoomState(Room data) {
                        // State 0 copies token, ownership, anchor and bitrate into the existing
                        // room object rather than replacing it, so LiveRoomManager.room is this
                        // view's room; state 1 shows finished and state 2 banned. Any other state
                        // leaves the loading overlay up with joined still false.
                        switch (data.state) {
                            case 0:
                                room.room_token = data.room_token;
                                room.is_my = data.is_my;
                                room.anchor = Anchor.createAnchor(data);
                                room.bitrate = data.bitrate;
                                LiveRoomManager.room = room;
                                LiveRoomManager.enabled = true;
                                joined = true;
                                initPages();
                                break;
                            case 1:
                                holder.onlineStateView.showFinished();
                                break;
                            case 2:
                                holder.onlineStateView.showBanned();
                                break;
                        }
                    }

                    // The observer's default error handling runs first; only errno 11 changes the
                    // overlay, to the kicked state, and other codes leave it on loading.
                    public void applyRoomError(int errno, String msg, Room data) {
                        super.onError(errno, msg, data);
                        switch (errno) {
                            case 11:
                                holder.onlineStateView.showKicked();
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice, so the check lets the view be
        // attached again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets joined, the overlay and the gifts so a later attach starts fresh; the pager pages
        // are kept until initPages rebuilds them.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

        joined = false;
        holder.onlineStateView.showLoading();
        holder.giftView.clearGifts();
    }

    /**
     * Returns true only when it moved the pager from the rank page back to the video page, and
     * false when the video page was already shown.
     */
    public boolean closeRankIfShown() {
        if (holder.viewPager.getCurrentItem() == 1) {
            holder.viewPager.setCurrentItem(0);
            return true;
        }
        return false;
    }

    /**
     * Delivered on the main thread; event.text picks the action and event.hint carries its
     * payload, JSON for gifts, chat and calls or a call number for cancellations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final Label event) {
        switch (event.text) {
            case "live_show_gift":
                if (!TextUtils.isEmpty(event.hint)) {
                    RoomMessage roomMessage = GsonProvider.getGson().fromJson(event.hint,
                            RoomMessage.class);
                    holder.giftView.addGift(roomMessage);

                }
                break;
            case "live_chat_message":
                if (!TextUtils.isEmpty(event.hint)) {
                    LiveMessage message = GsonProvider.getGson().fromJson(event.hint,
                            LiveMessage.class);

                    // Chat meant for another room is dropped; LiveRoomManager.room is the room
                    // published by a successful join.
                    if (TextUtils.equals(message.getRoom_no(), LiveRoomManager.room.room_no)) {
                        handleRoomMessage(message.getMessage());
                    }
                }
                break;
            case "live_show_rank":
                holder.viewPager.setCurrentItem(1);
                break;
            case "live_close_rank":
                holder.viewPager.setCurrentItem(0);
                break;
            case "live_reset_join_room":
                joinRoom();
                break;
            // Any call prompt still showing is dismissed and userCall replaced, so only the newest
            // call can be answered or refused.
            case "live_receive_video_call":
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                userCall = GsonProvider.getGson().fromJson(event.hint, UserCall.class);
                callDialog = new CommonDialog.Builder(getContext())
                        .setMessage(userCall.nickname + getContext().getString(R.string.live_invite_video_call))
                        .setConfirmText(getContext().getString(R.string.answer))
                        .setCancelText(getContext().getString(R.string.refuse))
                        .setConfirmListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, View view) {
                                acceptVideoCall();
                            }
                        })
                        .setCancelListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, View view) {
                                refuseVideoCall();
                            }
                        }).create();

                // The dialog can be closed only by answering or refusing, or by a matching cancel
                // event.
                callDialog.setCanceledOnTouchOutside(false);
                callDialog.setCancelable(false);
                callDialog.show();
                break;
            case "call_cancel_video":
                // The prompt closes only if the cancelled call_no matches the current call and the
                // dialog is still showing; event.suffix is shown as a toast.
                if (userCall != null && TextUtils.equals(event.hint, userCall.call_no)) {
                    if (callDialog != null && callDialog.isShowing()) {
                        ToastUtils.show(getContext(), event.suffix);
                        callDialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * The loading dialog is handed to BaseObserver together with the request.
     */
    private void acceptVideoCall() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(getContext());

        RetrofitClient.getInstance()
                .getApi()
                .acceptCall(userCall.call_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>(getContext(), loadingDialog) {
                    @Override
                    public void onSuccess(CallData data) {
                        handleCallData(data);
                    }

                    public void handleCallData(CallData data) {
                        // If this user is on the mike, a type 5 room message with the anchor and
                        // caller's nickname is sent first, and the flag is cleared before the call
                        // screen opens.
                        if (LiveRoomManager.onMike) {
                            RoomMessage roomMessage = new RoomMessage();
                            roomMessage.type = 5;
                            roomMessage.anchor = LiveRoomManager.room.anchor;
                            roomMessage.call_username = userCall.nickname;
                            LiveRoomManager.sendRoomMessage(roomMessage);
                            LiveRoomManager.onMike = false;
                        }

                        // The balance is taken from the received side of the call data before
                        // Video1V1Activity is started with both sides.
                        UserPrefs.getInstance().setBalance(data.received.gold);

                        ActivityNavigator.startActivity(LivePartyView.this.getContext(),
                                Video1V1Activity.createIntentWithSecondFlag(LivePartyView.this.getContext(),
                                        data.received,
                                        data.sent,
                                        false,
                                        true));
                    }
                });
    }

    /**
     * Hangs up userCall's call; nothing else happens on success.
     */
    private void refuseVideoCall() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(getContext());

        RetrofitClient.getInstance()
                .getApi()
                .hangUp(userCall.call_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallResult>(getContext(), loadingDialog) {
                    @Override
                    public void onSuccess(CallResult data) {
                        handleCallResult(data);
                    }

                    public void handleCallResult(CallResult data) {
                        // Nothing to do once the call is refused
                    }
                });
    }

    /**
     * A type 24 message aimed at the current user (matched by ltid) kicks them: toast, joined
     * cleared, kicked overlay and LiveRoomManager released. Type 24 for anyone else, and every
     * other type except 25, goes to the video page; type 25 only shows the finished overlay.
     */
    public void handleRoomMessage(String message) {
        RoomMessage roomMessage = RoomMessage.getRoomMessage(message);
        switch (roomMessage.type) {
            case 24:
                if (UserPrefs.getInstance().isCurrentUser(roomMessage.ltid)) {
                    ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                    joined = false;
                    holder.onlineStateView.showKicked();
                    LiveRoomManager.release();
                } else {
                    if (videoView != null) {
                        videoView.onRoomMessage(message);
                    }
                }
                break;
            case 25:
                holder.onlineStateView.showFinished();
                break;
            default:
                if (videoView != null) {
                    videoView.onRoomMessage(message);
                }
                break;
        }
    }

    /**
     * Clears the group first so repeated initPages calls never stack indicators; each dot is 30 by
     * 4 pixels with 6-pixel side margins. Because they share a RadioGroup, checking one unchecks
     * the others.
     */
    private List<RadioButton> createIndicators(int count) {
        holder.indicatorGroup.removeAllViews();

        List<RadioButton> indicators = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(30, 4);
            layoutParams.setMargins(6, 0, 6, 0);
            // A transparent button drawable hides the radio circle, leaving only the selector
            // background to show the checked state.
            radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            radioButton.setBackgroundResource(R.drawable.selector_live_party_indicator);

            // Indicators only follow the pager; swallow touches
            radioButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            indicators.add(radioButton);
            holder.indicatorGroup.addView(radioButton, layoutParams);
        }

        return indicators;
    }

    /**
     * Holds the views looked up by id in the party layout.
     */
    private class PartyHeader extends BaseViewHolder {

        private ImageView roomBackground;
        private ViewPager viewPager;
        private RadioGroup indicatorGroup;
        private GiftShowView giftView;
        private LiveOnlineStateView onlineStateView;

        PartyHeader(View itemView) {
            super(itemView);

            roomBackground = findViewByIdAlt(R.id.iv_room_bg);
            viewPager = findViewByIdAlt(R.id.viewPager);
            indicatorGroup = findViewByIdAlt(R.id.radioGroup);
            giftView = findViewByIdAlt(R.id.gift_show_view);
            onlineStateView = findViewByIdAlt(R.id.live_online_state_view);

            // With a translucent status bar the pager is padded down by the bar's height, so its
            // pages start below the bar.
            if (getContext() instanceof Activity && StatusBarUtils.isStatusBarTranslucent(((Activity) getContext()))) {
                viewPager.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
            }
        }
    }
}
