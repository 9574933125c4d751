/*
 * Renders GiftMessage items in the IM chat list. The library calls newView to inflate a row and
 * attach a ViewHolder as the view's tag. It then calls bindView for each message, which hands off
 * to updateView, and updateView relies on that tag, so it works only on views built by newView.
 * Sent and received gifts differ in alignment, label and background. The gift logo is loaded with
 * Glide.
 */
package com.common.app.im.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ImageOptions;
import com.common.app.ui.App;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@ProviderTag(messageContent = GiftMessage.class)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    /**
     * 绑定view
     */
    @Override
    public void bindView(View v, int position, GiftMessage content, UIMessage data) {
        updateView(v, position, content, data);
    }

    /**
     * 会话列表需要展示的消息内容
     */
    @Override
    public Spannable getContentSummary(GiftMessage content) {
        return buildSummary(content);
    }

    /**
     * 消息点击
     */
    @Override
    public void onItemClick(View view, int position, GiftMessage content, UIMessage message) {
        handleItemClick(view, position, content, message);
    }

    /**
     * 更新视图
     */
    public void updateView(View v, int position, GiftMessage content, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Direction picks alignment, label and bubble: for a sent gift named Rose the text is the
        // give_one_gift string, a space, then "Rose"; a null name prints as "null".
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.contentLayout.setGravity(Gravity.END);
            holder.messageText.setText(String.format("%s %s", App.getInstance().getString(R.string.give_one_gift), content.getGiftName()));
            holder.contentLayout.setBackgroundResource(R.drawable.chat_red_01);
        } else {
            holder.contentLayout.setGravity(Gravity.START);
            //自己接受礼物
            holder.messageText.setText(String.format("%s %s", App.getInstance().getString(R.string.receive), content.getGiftName()));
            holder.contentLayout.setBackgroundResource(R.drawable.chat_red_02);
        }

        // thumbnail(0.1f) shows a copy at a tenth of full size while the full logo loads;
        // Glide.with(view) ties the request to that view's lifecycle.
        Glide.with(holder.imageView).load(content.getGiftLogo()).thumbnail(0.1f).apply(ImageOptions.defaultImageOptions()).into(holder.imageView);
    }

    /**
     * 消息摘要
     */
    public Spannable buildSummary(GiftMessage content) {
        // Ignores content, so every gift shows the same im_message_gift text in the conversation
        // list.
        return new SpannableString(App.getInstance().getString(R.string.im_message_gift));
    }

    /**
     * 创建视图
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent; the three ids must exist in item_im_gift_message, or
        // findViewById returns null and updateView fails on the missing view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_gift_message, null);
        ViewHolder holder = new ViewHolder();
        holder.messageText = view.findViewById(R.id.tv_message);
        holder.imageView = view.findViewById(R.id.iv_image);
        holder.contentLayout = view.findViewById(R.id.ll_content);
        view.setTag(holder);
        return view;
    }

    /**
     * 视图点击事件
     */
    public void handleItemClick(View view, int position, GiftMessage content, UIMessage message) {
    }

    /**
     * Caches the row's views so that each bind reuses them instead of searching the layout again.
     */
    class ViewHolder {
        TextView messageText;
        ImageView imageView;
        LinearLayout contentLayout;
    }
}
