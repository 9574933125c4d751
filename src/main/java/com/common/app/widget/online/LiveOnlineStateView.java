/*
 * Full-screen overlay for a live room that shows, by the room's state, nothing, a loading spinner,
 * a ticket or per-minute billing panel, or a status message for kicked, finished, banned or
 * offline. setData must run first, because refresh, the buy button and the rejoin button all read
 * the stored room's room_no. refresh hides everything and asks the server for the room's billing
 * info. The reply either keeps the overlay hidden when is_buy is 1 or lets showForMode pick a
 * panel from its mode. A successful ticket purchase posts a live_buy_ticket event, hides the
 * overlay and passes the server's Room to the PaySuccessListener.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.SpanUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Room;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every state method sets the root and the four panels itself, so only one panel shows at a time
 * as long as each new state method does the same; loadTollView is set to GONE in every one of
 * them.
 */
public class LiveOnlineStateView extends FrameLayout {
    private OnlineStateHolder holder;
    /**
     * Holds the Room last passed to setData and is null until then; its room_no feeds the billing
     * request, the buy request and the rejoin event.
     */
    private Room room;
    /**
     * Holds at most one listener, possibly null, and it is called only after a ticket purchase
     * succeeds.
     */
    private PaySuccessListener paySuccessListener;
    public LiveOnlineStateView(Context context) {
        this(context,null);
    }

    public LiveOnlineStateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LiveOnlineStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated without attaching and then added by hand, and the holder is built
     * from that inflated view. hideAll runs at once, so the overlay starts GONE until a state
     * method shows it.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_online_state,this,false);
        holder = new OnlineStateHolder(view);
        addView(view);

        hideAll();
        // The one confirm button serves both ticket mode and billing mode, and both start the same
        // buy request.
        holder.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayTicket();
            }
        });
        //关闭按钮
        holder.closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when the view's own context is an Activity; with any
                // other context the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        holder.statusConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only showKicked makes this button visible. It asks subscribers of the
                // live_reset_join_room label to rejoin the stored room by its number.
                EventBus.getDefault().post(new Label("live_reset_join_room",room.room_no));
            }
        });

        //拦截点击
        setOnClickListener(new OnClickListener() {
            // The empty listener makes the overlay clickable, so taps on it are consumed instead
            // of reaching the live views underneath.
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The loading dialog is handed to BaseObserver. buyTicket is called with the stored room_no
     * and 0 on an IO thread, and the reply is handled on the main thread.
     */
    private void getPayTicket() {
        //请求计费房间
        LoadingDialog dialog = DialogUtils.showLoadingDialog(getContext());
        RetrofitClient.getInstance().getApi().buyTicket(room.room_no,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(getContext(),dialog) {
                    @Override
                    public void onSuccess(Object data) {
                        onTicketBought((Room) data);
                    }

                    // The parameter shadows the field, so the Room returned by the server, not the
                    // one from setData, goes to the listener. The steps run in this order: post
                    // the event, hide the overlay, then notify the listener.
                    public void onTicketBought(Room room) {
                        EventBus.getDefault().post(new Label("live_buy_ticket"));
                        hideAll();
                        if (paySuccessListener != null) {
                            paySuccessListener.onPaySuccess(room);
                        }
                    }
                });
    }

    public void setData(Room info) {
        room = info;
        // A type of -1 shows the room's background with live_background as the default image. Any
        // other type shows the host photo blurred.
        if (info.type != -1) {
            ImageLoader.getInstance().display(getContext(),info.photo,holder.blurImage, ImageOptions.blurredImageOptions(getContext()));
        } else {
            ImageLoader.getInstance().display(getContext(),info.background,holder.blurImage, ImageOptions.imageOptions(R.drawable.live_background));
        }
        // Photo and nickname go into both the pay panel and the status panel, so either panel can
        // appear later without another setData.
        ImageLoader.getInstance().display(getContext(),info.photo,holder.faceImage,ImageOptions.userAvatarOptions());
        holder.nameText.setText(info.nickname);

        ImageLoader.getInstance().display(getContext(),info.photo,holder.statusFace, ImageOptions.userAvatarOptions());
        holder.statusNameText.setText(info.nickname);
    }

    /**
     * A new listener replaces any earlier one. Passing null is allowed because the caller checks
     * for it before calling.
     */
    public void setOnPaySuccessListener(PaySuccessListener listener) {
        paySuccessListener = listener;
    }

    /**
     * The root is hidden along with every panel, so nothing of the overlay stays on screen.
     */
    public void hideAll() {
        setVisibility(GONE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(GONE);
    }

    /**
     * Only the spinner is visible, and the pay and status panels are hidden.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(VISIBLE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(GONE);
    }

    /**
     * The visibility reset matches hideAll, so the overlay stays hidden while the request runs and
     * appears only if the reply reaches showForMode.
     */
    public void refresh() {
        setVisibility(GONE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(GONE);

        loadRoomInfo();
    }

    /**
     * 加载房间计费信息
     */
    private void loadRoomInfo() {
        // Unlike the buy request, no loading dialog is passed to BaseObserver here.
        RetrofitClient.getInstance().getApi().getRoomInfo(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        onRoomInfo((Room) data);
                    }

                    //房间计费信息
                    public void onRoomInfo(Room room) {
                        // An is_buy of 1 means access is already paid, so the overlay stays
                        // hidden. For example, is_buy 0 with mode 2 leads to showPayBill.
                        if (room.is_buy == 1) {
                            hideAll();
                        } else {
                            showForMode(room);
                        }
                    }


                });
    }

    /**
     * Mode 1 shows the ticket price and mode 2 the per-minute bill. Any other value, such as 0 or
     * 3, falls through to the offline message.
     */
    public void showForMode(Room room) {
        int mode = room.mode;
        switch (mode) {
            case 1:
                //门票
                showTicketPrice(room.price,room.gold);
                break;
            case 2:
                //计费
                showPayBill(room);
                break;
            default:
                //未开播
                showOffline();
                break;
        }
    }

    /**
     * The price is turned into text with String.valueOf and put into live_pay_bill_s, so a price
     * of 10 puts "10" into that string.
     */
    public void showPayBill(Room room) {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(VISIBLE);
        holder.statusLayout.setVisibility(GONE);

        holder.priceText.setText(String.format(getContext().getString(R.string.live_pay_bill_s),String.valueOf(room.price)));
        // A free_minutes of 0 or less hides the line. A value of 5 shows it with "5" in
        // live_free_time.
        if (room.free_minutes > 0) {
            //显示免费时长
            holder.freeText.setVisibility(VISIBLE);
            holder.freeText.setText(String.format(getContext().getString(R.string.live_free_time),String.valueOf(room.free_minutes)));
        } else {
            holder.freeText.setVisibility(GONE);
        }

            // The balance line is built from two spans, a white label and the amount in yellow;
            // gold 120 shows "120" through rose_s in #FFE400.
            List<SpanUtils.SpanItem> list = new ArrayList<>();
            list.add(new SpanUtils.SpanItem(getContext().getString(R.string.you_have_rose_colon),"#FFFFFF"));
            list.add(new SpanUtils.SpanItem(String.format(getContext().getString(R.string.rose_s),String.valueOf(room.gold)),"#FFE400"));
            holder.goldText.setText(SpanUtils.buildSpannable(list));
    }

    /**
     * This method takes the price and balance as plain ints rather than a Room. It leaves freeText
     * untouched, so that line keeps whatever showPayBill last set on it.
     */
    public void showTicketPrice(int ticket,int gold) {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(VISIBLE);
        holder.statusLayout.setVisibility(GONE);

        holder.priceText.setText(String.format(getContext().getString(R.string.ticket_price_rose_s),String.valueOf(ticket)));
        List<SpanUtils.SpanItem> list = new ArrayList<>();
        list.add(new SpanUtils.SpanItem(getContext().getString(R.string.you_have_rose_colon),"#FFFFFF"));
        list.add(new SpanUtils.SpanItem(String.format(getContext().getString(R.string.rose_s),String.valueOf(gold)),"#FFE400"));
        holder.goldText.setText(SpanUtils.buildSpannable(list));
    }

    /**
     * 您被踢出房间
     */
    public void showKicked() {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(VISIBLE);
        // This is the only status state that shows the confirm button, which lets a kicked user
        // try to rejoin.
        holder.statusConfirmButton.setVisibility(VISIBLE);
        holder.statusMsgText.setText(R.string.you_kick_live_room);
    }

    /**
     * Shows the status panel with the finished message and no confirm button.
     */
    public void showFinished() {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(VISIBLE);
        holder.statusConfirmButton.setVisibility(GONE);
        holder.statusMsgText.setText(R.string.live_finish);
    }

    public void showBanned() {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(VISIBLE);
        holder.statusConfirmButton.setVisibility(GONE);
        holder.statusMsgText.setText(R.string.live_banned);
    }

    /**
     * showForMode also reaches this method for any mode other than 1 or 2.
     */
    public void showOffline() {
        setVisibility(VISIBLE);
        holder.progressView.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.statusLayout.setVisibility(VISIBLE);
        holder.statusConfirmButton.setVisibility(GONE);
        holder.statusMsgText.setText(R.string.anchor_offline);

    }



    /**
     * Field initializers run right after super(view) returns, so each lookup happens only once the
     * base holder has been given the inflated view.
     */
    private class OnlineStateHolder extends BaseViewHolder {
        private ImageView blurImage = findViewByIdAlt(R.id.iv_blur_image);
        private View loadTollView = findViewByIdAlt(R.id.ll_load_toll_view);
        private View tollPayView = findViewByIdAlt(R.id.ll_toll_pay_view);
        private CircleImageView faceImage = findViewByIdAlt(R.id.iv_room_face);
        private TextView nameText = findViewByIdAlt(R.id.tv_name);
        private TextView priceText = findViewByIdAlt(R.id.tv_price);
        private TextView goldText = findViewByIdAlt(R.id.tv_gold);
        private TextView confirmButton = findViewByIdAlt(R.id.tv_confirm);
        private ImageView closeView = findViewByIdAlt(R.id.iv_close_view);
        private View statusLayout = findViewByIdAlt(R.id.ll_room_status_view);
        private CircleImageView statusFace = findViewByIdAlt(R.id.iv_status_face);
        private TextView statusNameText = findViewByIdAlt(R.id.tv_status_name);
        private TextView statusMsgText = findViewByIdAlt(R.id.tv_status_msg);
        private TextView statusConfirmButton = findViewByIdAlt(R.id.tv_status_confirm);
        private View progressView = findViewByIdAlt(R.id.progressView);
        private TextView freeText = findViewByIdAlt(R.id.tv_free);

        OnlineStateHolder(View view) {
            super(view);

        }
    }

    /**
     * The overlay calls this with the Room returned by a successful buyTicket.
     */
    public interface PaySuccessListener {
        void onPaySuccess(Room room);
    }
}
