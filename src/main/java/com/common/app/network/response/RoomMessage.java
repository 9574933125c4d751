/*
 * Models a chat or event message exchanged in a room as JSON text, with Gson from GsonProvider
 * handling both directions. Factory methods build type 0 system messages from string resources.
 * equals treats two messages as the same gift event when anchor, gift and the anchors list all
 * match.
 */
package com.common.app.network.response;

import com.common.app.R;
import com.common.app.common.util.GsonProvider;
import com.common.app.ui.App;

import java.util.List;

public class RoomMessage {
    public int is_host_in;  //0--主播本人在麦位  1--主持人在麦位

    public int type;  // 0--系统消息, 1--赠送城堡, 2--赠送礼物, 3--进场欢迎  4--接受邀请  5--邀请用户  6--抽奖  9--设置背景  26--绑定扭蛋
    public String message;  //系统消息  nullable
    public String ltid;  // 用户id(用户端主播心跳有此字段)  nullable
    public String nickname;// 用户昵称  nullable
    public int giftNum = 1;// 礼物数量 null

    public int price;
    public String call_username;
    public Gift gift;// 礼物
    public Anchor anchor;
    public List<Anchor> anchors;//用户列表  nullable

    public static RoomMessage getRoomMessage(String text){
        return GsonProvider.getGson().fromJson(text,RoomMessage.class);
    }

    public String getRoomMessage(){
        return GsonProvider.getGson().toJson(this);
    }

    public Anchor getAnchor(){
        return anchor;
    }


    public static RoomMessage getSystemRoomMessage(){
        RoomMessage msg = new RoomMessage();
        msg.type = 0;
        msg.message = App.getInstance().getString(R.string.live_system_message);
        return msg;
    }

    public  static RoomMessage getSystemCallMessage(){
        RoomMessage msg = new RoomMessage();
        msg.type = 0;
        msg.message = App.getInstance().getString(R.string.call_system_message);
        return msg;
    }


    @Override
    public boolean equals(Object obj) {
        if(obj instanceof RoomMessage){
            RoomMessage message = (RoomMessage) obj;
            // Gift comparison uses Gift.equals, which matches by id only, so two gifts with the
            // same id but different names still count as equal. If the check fails, the fallback
            // is Object identity through super.equals.
            if((message.anchor == null ? anchor == null : message.anchor.equals(anchor))
                    &&(message.gift == null ? gift == null : message.gift.equals(gift))
                    &&isSendGiftSameAnchors(message)){
                return true;
            }
        }
        return super.equals(obj);
    }

    public boolean isSendGiftSameAnchors(RoomMessage rm){
        // When either list is null, the lists match only if both are null.
        if(anchors == null || rm.anchors == null){
            return anchors == rm.anchors;
        }
        // Equal sizes plus containsAll, which relies on Anchor.equals, decide the match. Order is
        // ignored, and with duplicates, lists such as [a, a, b] and [a, b, b] also match.
        if(anchors.size() == rm.anchors.size()){
            return anchors.containsAll(rm.anchors);
        }else{
            return false;
        }
    }
}
