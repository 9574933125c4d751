/*
 * Sends one text message to a list of users one at a time through the RongIM SDK, using a
 * TaskQueue so that each send starts only after the previous send's callback has fired. The
 * constructor builds the message, registers itself as the queue's listener and shows a loading
 * dialog. enqueueUsers feeds the queue, and each ready user goes through onTaskReady into
 * sendToUser. The send callback records the uid as sent or failed and asks the queue for the next
 * user. When the queue runs dry, onQueueEmpty shows a summary toast, reports the sent uids to the
 * server and dismisses the dialog.
 */
package com.common.app.ui.message;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class BatchMessageSender implements TaskQueue.OnQueueTaskListener<UserInfo> {

    private LoadingDialog loadingDialog;
    /**
     * Drives the sends: a new send starts only when a callback calls processNext.
     */
    private TaskQueue<UserInfo> taskQueue;
    private TextMessage message;
    private Context context;
    /**
     * Uids whose send succeeded; they are the only ones reported to the server.
     */
    private List<String> sentUids = new ArrayList<>();
    private List<String> failedUids = new ArrayList<>();

    /**
     * The listener is set before any enqueue because the first enqueue dispatches synchronously;
     * the loading dialog appears here, before any user is queued.
     */
    BatchMessageSender(Context context, String content) {
        this.context = context;
        message = TextMessage.obtain(content);
        taskQueue = new TaskQueue<>();
        taskQueue.setOnQueueTaskListener(this);
        loadingDialog = DialogUtils.showLoadingDialog(context);
    }

    /**
     * Because the queue is idle, the first user's send starts during the first loop iteration; the
     * rest only wait in the queue.
     */
    void enqueueUsers(List<UserInfo> userInfoList) {
        for (UserInfo userInfo : userInfoList) {
            taskQueue.enqueue(userInfo);
        }
    }

    @Override
    public void onTaskReady(UserInfo userInfo) {
        sendToUser(userInfo.ltid);
    }

    @Override
    public void onQueueEmpty() {
        // The toast depends on both lists: 5 sent and 0 failed gives the success toast, 0 sent and
        // 5 failed the failure toast, and 3 sent and 2 failed the partial toast with "(2)".
        if (failedUids.isEmpty()) {
            ToastUtils.show(context, "发送成功");
        } else if (sentUids.isEmpty()) {
            ToastUtils.show(context, "发送失败");
        } else {
            ToastUtils.show(context, "部分发送失败(" + failedUids.size() + ")");
        }
        submitSentResult();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void submitSentResult() {
        // Sends the message text and the successful uids joined by commas, so "a" and "b" give
        // "a,b"; the reply is ignored.
        RetrofitClient.getInstance().getApi().reportGroupSend
                (message.getContent(), TextUtils.join(",", sentUids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    private void sendToUser(final String uid) {
        com.orhanobut.logger.Logger.d("im send uid message start:" + uid);
        RongIM.getInstance().sendMessage(Message.obtain(uid, Conversation.ConversationType.PRIVATE, message), null, null
                , new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        com.orhanobut.logger.Logger.d("im sendChatMessage onAttached:" + BatchMessageSender.this.message.toString());
                    }

                    @Override
                    public void onSuccess(Message message) {
                        com.orhanobut.logger.Logger.d("im sendChatMessage onSuccess:" + message.toString());
                        // Recording before processNext matters, since the next send, or
                        // onQueueEmpty after the last user, runs from inside this call.
                        sentUids.add(uid);
                        taskQueue.processNext();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        com.orhanobut.logger.Logger.d("im sendChatMessage onError:" + errorCode);
                        // A failure still advances the queue, so one bad uid never stops the rest.
                        failedUids.add(uid);
                        taskQueue.processNext();
                    }
                });
    }
}
