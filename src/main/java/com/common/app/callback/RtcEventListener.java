package com.common.app.callback;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Base callback with empty bodies, so a subclass overrides only the events it needs. Instances
 * receive events only through RtcEventDispatcher, which filters most of them by channelName.
 * Callbacks marked deprecated are still forwarded.
 */
public class RtcEventListener {

    /**
     * Must equal the channel from the dispatcher's latest join or rejoin, compared with
     * TextUtils.equals, or channel events skip this listener. Left null, it matches only while the
     * dispatcher's own name is still null, which is before any join succeeds. onLastmileQuality
     * ignores this field.
     */
    public String channelName;

    /**
     * The dispatcher reads this field on every event, so a change takes effect from the next
     * callback without registering again.
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Token privilege will expire
     * Token 即将过期
     */
    public void onTokenPrivilegeWillExpire(String token) {

    }

    /**
     * Audio Signal Level
     * 用户说话音量提示
     *
     * @param speakers    Volume information of the speakers.
     *                    每个说话者的用户ID和音量信息。
     * @param totalVolume Total volume.
     *                    总音量。
     */
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

    }

    /**
     * Remote audio stream state
     * 远程音频流状态改变
     *
     * @param uid     User ID 用户的id
     * @param state   audio status 音频状态
     * @param reason  modify reason 改变的原因
     * @param elapsed Time elapsed 经过的时间
     */
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {

    }

    /**
     * @param stats Statistics of the Call.
     *              通话状态统计。
     */
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    /**
     * User joined
     * 用户加入
     *
     * @param uid     User id 用户id
     * @param elapsed Time elapsed 经过的时间
     */
    public void onUserJoined(int uid, int elapsed) {

    }

    /**
     * Client role changed
     * 角色切换
     *
     * @param oldRole previous role 原角色
     * @param newRole new role 新角色
     */
    public void onClientRoleChanged(int oldRole, int newRole) {

    }

    /**
     * Join channel success
     * 加入频道成功
     *
     * @param elapsed Time elapsed 经过的时间
     */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    /**
     * Rejoin channel success
     * 重新加入频道成功
     */
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    /**
     * A new token is requested
     * 需要新的 Token
     */
    public void onRequestToken() {

    }

    /**
     * Remote video status modify callback
     * 远程视频状态改变回调
     *
     * @param uid     User id 用户id
     * @param state   modify status 改变状态
     * @param error   Cause of error 错误原因
     * @param elapsed Time elapsed 经过的时间
     */
    public void onRemoteVideoStateChanged(int uid, int state, int error, int elapsed) {

    }

    /**
     * 远程视频第一次解码
     * First remote video frame decoded.
     */
    @Deprecated
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    /**
     * 远程音频第一帧
     * First remote audio frame received.
     */
    @Deprecated
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {

    }

    /**
     * Rtmp status callback
     * Rtmp推流状态回调
     *
     * @param url   Rtmp local address  Rtmp本地地址
     * @param state Status state 状态
     * @param error Cause of error 错误原因
     */
    public void onRtmpStreamingStateChanged(String url, int state, int error) {

    }

    /**
     * 链接状态
     *
     * @param state  the state of the connection
     * @param reason the reason of the state
     */
    public void onConnectionStateChanged(int state, int reason) {

    }

    /**
     * 用户离开
     * Users leave the room
     *
     * @param uid    Leave user id 离开的用户id
     * @param reason Leave the reason 离开原因
     */
    public void onUserOffline(int uid, int reason) {

    }

    /**
     * 远程用户禁止发送视频数据回调
     * Remote user video mute callback
     *
     * @param uid   User id 用户id
     * @param muted Whether mute or not 是否禁止
     */
    @Deprecated
    public void onUserMuteVideo(int uid, boolean muted) {

    }

    /**
     * 远程用户禁止音频回调
     * Remote user audio status callback
     *
     * @param uid   User id 用户id
     * @param muted Mute or not 禁音
     */
    @Deprecated
    public void onUserMuteAudio(int uid, boolean muted) {

    }

    /**
     * Last mile network quality
     * 网络质量
     */
    public void onLastmileQuality(int quality) {

    }

}
