// Stands in for RongCloud IM: the IM client (connection, kept conversations, chat rooms); talks to the backend's IM relay when app.backend is set, else works in memory.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RongIMClient {

    public enum ErrorCode {
        RC_NET_UNAVAILABLE("network unavailable"), RC_REQUEST_REFUSED("refused by the IM server");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_DISCONN_KICK, RC_CONN_OTHER_DEVICE_LOGIN, RC_CONN_USER_BLOCKED, RC_NET_UNAVAILABLE
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, UNCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static TypingStatusListener typingStatusListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService relayExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-relay");
        thread.setDaemon(true);
        return thread;
    });
    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Set<String>> chatRoomMembers = new HashMap<>();
    private final List<Runnable> changeListeners = new ArrayList<>();
    private OnReceiveMessageListener receiveMessageListener;
    private ConnectionStatusListener connectionStatusListener;
    private String backend;
    private volatile String token;
    private volatile String userId;
    private volatile int session;
    private volatile long lastMessageId;
    private final String device = UUID.randomUUID().toString();

    private RongIMClient() {
        registerMessageType(TextMessage.class);
        registerMessageType(VoiceMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is only stored and never called, so nothing reports typing in this stub,
     * whereas RongCloud calls it when a peer's typing status arrives.
     */
    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    /**
     * The context is ignored here: the stub takes the relay address from the app.backend system
     * property and works in memory when it is unset, unlike RongCloud, whose init sets up its SDK
     * with the context.
     */
    public void init(Context context) {
        backend = System.getProperty("app.backend");
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag != null) {
            messageTypes.put(tag.value(), type);
        }
    }

    /**
     * Unlike RongCloud, which checks the token with its own servers, the stub without a backend
     * accepts any non-empty token as the user id; with a backend it asks the relay's im/connect,
     * and a non-2xx answer is reported as an incorrect token.
     */
    public void connect(final String token, final ConnectCallback callback) {
        final int mySession = ++session;
        this.token = token;
        notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        if (backend == null) {
            mainHandler.post(() -> onConnected(mySession, token == null || token.isEmpty() ? null : token, false, callback));
            return;
        }
        relayExecutor.execute(() -> {
            try {
                String id = relay("im/connect", new FormBody.Builder().add("token", valueOf(token))
                        .add("connection", device + "-" + mySession).build())
                        .get("user_id").getAsString();
                mainHandler.post(() -> onConnected(mySession, id, false, callback));
            } catch (RelayRefused e) {
                mainHandler.post(() -> onConnected(mySession, null, false, callback));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> onConnected(mySession, null, true, callback));
            }
        });
    }

    private void onConnected(int mySession, String id, boolean networkFailed, ConnectCallback callback) {
        if (mySession != session) {
            return;
        }
        if (id == null) {
            if (networkFailed) {
                notifyStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            }
            if (callback != null) {
                callback.onError(networkFailed ? ConnectionErrorCode.RC_NET_UNAVAILABLE
                        : ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        // Conversations and chat room members live only in memory here, so a change of user clears
        // them all; RongCloud keeps them in a local store per user.
        if (!id.equals(userId)) {
            conversations.clear();
            chatRoomMembers.clear();
            lastMessageId = 0;
            notifyChanged();
        }
        userId = id;
        if (callback != null) {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(id);
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (backend != null) {
            Thread poller = new Thread(() -> poll(mySession), "im-poller");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public void logout() {
        session++;
        token = null;
        notifyStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    private void notifyStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    /**
     * Incoming messages arrive by polling the relay every 500 ms in this stub, not over
     * RongCloud's long-lived connection, and a kicked answer ends the session.
     */
    private void poll(int mySession) {
        while (mySession == session) {
            try {
                Thread.sleep(500);
                HttpUrl url = HttpUrl.get(backend + "im/poll").newBuilder()
                        .addQueryParameter("token", valueOf(token))
                        .addQueryParameter("after", String.valueOf(lastMessageId))
                        .addQueryParameter("connection", device + "-" + mySession).build();
                JsonObject answer = relay(new Request.Builder().url(url).build());
                if (answer.has("kicked")) {
                    mainHandler.post(() -> {
                        if (mySession == session) {
                            session++;
                            notifyStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                        }
                    });
                    return;
                }
                JsonArray items = answer.getAsJsonArray("messages");
                final List<Message> received = new ArrayList<>();
                for (JsonElement element : items) {
                    JsonObject item = element.getAsJsonObject();
                    lastMessageId = Math.max(lastMessageId, item.get("message_id").getAsLong());
                    Message message = decode(item);
                    if (message != null) {
                        received.add(message);
                    }
                }
                if (!received.isEmpty() && mySession == session) {
                    mainHandler.post(() -> deliver(received));
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | RuntimeException e) {
                // the relay is briefly unreachable or answered badly: try again on the next round
            }
        }
    }

    private Message decode(JsonObject item) {
        Class<? extends MessageContent> type = messageTypes.get(item.get("object_name").getAsString());
        if (type == null) {
            return null;
        }
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class)
                    .newInstance((Object) item.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            return null;
        }
        Conversation.ConversationType conversationType =
                Conversation.ConversationType.fromValue(item.get("conversation_type").getAsInt());
        String sender = item.get("sender_id").getAsString();
        Message message = Message.obtain(conversationType == Conversation.ConversationType.CHATROOM
                ? item.get("target_id").getAsString() : sender, conversationType, content);
        message.setSenderUserId(sender);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentTime(item.get("sent_time").getAsLong());
        return message;
    }

    private void deliver(List<Message> received) {
        for (Message message : received) {
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                Set<String> members = chatRoomMembers.get(message.getTargetId());
                if (members != null) {
                    members.add(message.getSenderUserId());
                }
            }
            keep(message);
        }
        notifyChanged();
        for (int i = 0; i < received.size(); i++) {
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(received.get(i), received.size() - 1 - i);
            }
        }
    }

    private void keep(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        Conversation conversation = obtainConversation(message.getConversationType(), message.getTargetId());
        conversation.getMessages().add(message);
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && (tag.flag() & MessageTag.ISCOUNTED) != 0) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        String key = type.getValue() + ":" + targetId;
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public void notifyChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }

    /**
     * Without a backend, nothing leaves the device: the message is only stored, and only a private
     * message to one's own id comes back as a received one.
     */
    public void sendMessage(final Message message, final IRongCallback.ISendMessageCallback callback) {
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        if (callback != null) {
            callback.onAttached(message);
        }
        final String json = new String(message.getContent().encode(), StandardCharsets.UTF_8);
        if (backend == null) {
            mainHandler.post(() -> {
                onSent(message, callback);
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                        && userId != null && userId.equals(message.getTargetId())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("object_name", message.getObjectName());
                    item.addProperty("content", json);
                    item.addProperty("conversation_type", message.getConversationType().getValue());
                    item.addProperty("sender_id", userId);
                    item.addProperty("target_id", userId);
                    item.addProperty("sent_time", message.getSentTime());
                    Message echo = decode(item);
                    if (echo != null) {
                        deliver(Collections.singletonList(echo));
                    }
                }
            });
            return;
        }
        relayExecutor.execute(() -> {
            try {
                JsonObject answer = relay("im/send", new FormBody.Builder()
                        .add("token", valueOf(token))
                        .add("conversation_type", String.valueOf(message.getConversationType().getValue()))
                        .add("target_id", valueOf(message.getTargetId()))
                        .add("object_name", valueOf(message.getObjectName()))
                        .add("content", json).build());
                message.setSentTime(answer.get("sent_time").getAsLong());
                mainHandler.post(() -> onSent(message, callback));
            } catch (IOException | RuntimeException e) {
                final ErrorCode code = e instanceof RelayRefused ? ErrorCode.RC_REQUEST_REFUSED : ErrorCode.RC_NET_UNAVAILABLE;
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(message, code);
                    }
                });
            }
        });
    }

    private void onSent(Message message, IRongCallback.ISendMessageCallback callback) {
        keep(message);
        notifyChanged();
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /**
     * defMessageCount is ignored here, while RongCloud uses it to fetch that many recent room
     * messages on joining; no history is loaded.
     */
    public void joinChatRoom(final String roomId, int defMessageCount, final OperationCallback callback) {
        chatRoom("im/chatroom/join", roomId, () -> {
            Set<String> members = new HashSet<>();
            members.add(userId);
            chatRoomMembers.put(roomId, members);
        }, callback);
    }

    public void quitChatRoom(final String roomId, final OperationCallback callback) {
        chatRoom("im/chatroom/quit", roomId, () -> chatRoomMembers.remove(roomId), callback);
    }

    private void chatRoom(final String path, final String roomId, final Runnable onDone, final OperationCallback callback) {
        relayExecutor.execute(() -> {
            ErrorCode error = null;
            if (backend != null) {
                try {
                    relay(path, new FormBody.Builder().add("token", valueOf(token)).add("room_id", valueOf(roomId)).build());
                } catch (IOException | RuntimeException e) {
                    error = e instanceof RelayRefused ? ErrorCode.RC_REQUEST_REFUSED : ErrorCode.RC_NET_UNAVAILABLE;
                }
            }
            final ErrorCode code = error;
            mainHandler.post(() -> {
                if (code == null) {
                    onDone.run();
                }
                if (callback == null) {
                    return;
                }
                if (code == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(code);
                }
            });
        });
    }

    /**
     * This answers at once from the local member set, counting oneself and senders seen since
     * joining, and ignores memberCount and order, whereas RongCloud asks its server for the room's
     * members.
     */
    public void getChatRoomInfo(String roomId, int memberCount, ChatRoomInfo.ChatRoomMemberOrder order,
            ResultCallback<ChatRoomInfo> callback) {
        Set<String> members = chatRoomMembers.get(roomId);
        callback.onSuccess(new ChatRoomInfo(members == null ? 0 : members.size()));
    }

    public List<Conversation> getConversationList(Collection<Conversation.ConversationType> types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (types.contains(conversation.getConversationType())) {
                list.add(conversation);
            }
        }
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(type.getValue() + ":" + targetId);
        return conversation == null ? new ArrayList<>() : new ArrayList<>(conversation.getMessages());
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(Arrays.asList(types))) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(type.getValue() + ":" + targetId);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            notifyChanged();
        }
    }

    /**
     * Messages live inside the conversation in this stub, so removing it drops its messages too,
     * whereas RongCloud removes only the list entry.
     */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed = conversations.remove(type.getValue() + ":" + targetId) != null;
        notifyChanged();
        return removed;
    }

    public boolean setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, boolean needCreate) {
        if (!needCreate && !conversations.containsKey(type.getValue() + ":" + targetId)) {
            return false;
        }
        obtainConversation(type, targetId).setTop(isTop);
        notifyChanged();
        return true;
    }

    private JsonObject relay(String path, FormBody form) throws IOException {
        return relay(new Request.Builder().url(backend + path).post(form).build());
    }

    private JsonObject relay(Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new RelayRefused(response.code());
            }
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private static class RelayRefused extends IOException {
        RelayRefused(int code) {
            super("HTTP " + code);
        }
    }
}
