/*
 * Keeps the signed-in user's session and profile in a private SharedPreferences file, along with
 * guide flags and push message counters. Callers reach it through a lazy singleton. Each getter
 * reads the file afresh, and each setter writes one key with apply(), which updates memory at once
 * and writes to disk in the background. saveLogin copies a Login response into the keys and
 * connects RongIM. updateInfo refreshes profile fields from MyInfo, and logout resets only the
 * session-critical keys.
 */
package com.common.app.network.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.common.app.common.util.TimeUtils;
import com.common.app.im.RongImHelper;
import com.common.app.network.response.Login;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.App;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.UUID;

public class UserPrefs {
    /**
     * Declared volatile for the double-checked locking in getInstance.
     */
    private volatile static UserPrefs instance;

    private UserPrefs() {

    }

    public static UserPrefs getInstance() {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call rather than held in a field; Android returns the same instance for
     * the same file name within a process.
     */
    private SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences("data_user", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Defaults to false, so a fresh install reads as signed out.
        return getPrefs().getBoolean("is_login", false);
    }

    private void setLogin(boolean login) {
        getPrefs().edit().putBoolean("is_login", login).apply();
    }

    public boolean isShowHomeVideoGuide() {
        // The guide flags default to true, so each guide shows until something sets its flag to
        // false.
        return getPrefs().getBoolean("home_show_video_guide", true);
    }

    public void setShowHomeVideoGuide(boolean b) {
        getPrefs().edit().putBoolean("home_show_video_guide", b).apply();
    }

    public boolean isShowLoadingDetailsGuide() {
        return getPrefs().getBoolean("loading_details_guide_show", true);
    }

    public void setShowLoadingDetailsGuide(boolean show) {
        getPrefs().edit().putBoolean("loading_details_guide_show", show).apply();
    }

    public String getToken() {
        return getPrefs().getString("user_token", "");
    }

    public void setToken(String token) {
        getPrefs().edit().putString("user_token", token).apply();
    }

    public String getLoginType() {
        return getPrefs().getString("user_login_type", "0");
    }

    private void setLoginType(String loginType) {
        getPrefs().edit().putString("user_login_type", loginType).apply();
    }

    public String getImToken() {
        return getPrefs().getString("user_im_token", "");
    }

    public void setImToken(String imToken) {
        getPrefs().edit().putString("user_im_token", imToken).apply();
    }

    public String getUuid() {
        return getPrefs().getString("user_uuid", "");
    }

    /**
     * The value is created lazily: the first call with nothing stored makes a random UUID and
     * saves it, and later calls return that same value. logout does not clear it.
     */
    public String getImei() {
        String imei = getPrefs().getString("user_uuid_imei", "");
        if (TextUtils.isEmpty(imei)) {
            imei = UUID.randomUUID().toString();
            setImei(imei);
        }
        return imei;
    }

    private void setImei(String imei) {
        getPrefs().edit().putString("user_uuid_imei", imei).apply();
    }

    public void setUuid(String uid) {
        getPrefs().edit().putString("user_uuid", uid).apply();
    }

    public int getBalance() {
        return getPrefs().getInt("user_balance", 0);
    }

    public void setBalance(int balance) {
        getPrefs().edit().putInt("user_balance", balance).apply();
    }

    public String getPhoto() {
        return getPrefs().getString("user_photo", "");
    }

    private void setPhoto(String photo) {
        getPrefs().edit().putString("user_photo", photo).apply();
    }

    public String getVipExpire() {
        return getPrefs().getString("user_vip_expire", "");
    }

    public void setVipExpire(String vipExpire) {
        getPrefs().edit().putString("user_vip_expire", vipExpire).apply();
    }

    public String getNickname() {
        return getPrefs().getString("user_nickname", "");
    }

    private void setNickname(String nickname) {
        getPrefs().edit().putString("user_nickname", nickname).apply();
    }

    public boolean isAnchor() {
        // Anything other than exactly "0" counts as an anchor, including a missing key, which
        // reads as the empty default.
        return !TextUtils.equals(getPrefs().getString("user_anchor", ""), "0");
    }

    private void setAnchor(String anchor) {
        getPrefs().edit().putString("user_anchor", anchor).apply();
    }

    public boolean isLiveAnchor(){
        // Stored as an int; only 1 means true, and a missing key reads as 0.
        return getPrefs().getInt("user_live_anchor",0) == 1;
    }

    private void setLiveAnchor(int liveAnchor){
        getPrefs().edit().putInt("user_live_anchor",liveAnchor).apply();
    }

    public boolean isAnchor1v1(){
        return getPrefs().getInt("user_anchor_1v1",0) == 1;
    }

    public void setAnchor1v1(int anchor1v1){
        getPrefs().edit().putInt("user_anchor_1v1",anchor1v1).apply();
    }

    public boolean isCameraOpen() {
        // Only the string "1" means open; a missing key or any other value reads as closed.
        return TextUtils.equals(getPrefs().getString("user_open_camera", ""), "1");
    }

    public void setCameraOpen(String open) {
        getPrefs().edit().putString("user_open_camera", open).apply();
    }

    public boolean isCurrentUser(String uuid) {
        return TextUtils.equals(uuid, getUuid());
    }

    public boolean isFemale() {
        // Only "2" counts as female; any other value, or no value, returns false.
        return TextUtils.equals(getPrefs().getString("user_sex", ""), "2");
    }

    private void setGender(String sex) {
        getPrefs().edit().putString("user_sex", sex).apply();
    }

    public void setPhone(String phone) {
        getPrefs().edit().putString("user_phone", phone).apply();
    }

    public String getPhone() {
        return getPrefs().getString("user_phone", "");
    }

    // Keeps the last four digits visible and masks the rest with '*'
    public String getMaskedPhone() {
        // For "123456789" (9 chars), len - 4 = 5, so indices 5 to 8 stay and the result is
        // "*****6789". With four or fewer characters nothing is masked, and an empty phone gives
        // "".
        char[] charsPhone = getPhone().toCharArray();
        int len = charsPhone.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (len - 4 <= i) {
                sb.append(charsPhone[i]);
            } else {
                sb.append("*");
            }
        }
        return sb.toString();
    }

    public void setFacebook(String facebook) {
        getPrefs().edit().putString("user_facebook", facebook).apply();
    }

    public String getFacebook() {
        return getPrefs().getString("user_facebook", "");
    }

    /**
     * Every write uses apply(). RongImHelper.connect is then given data.rong_token directly rather
     * than reading the stored IM token back.
     */
    public void saveLogin(Login data) {
        setLogin(true);
        setToken(data.token);
        setUuid(data.ltid);
        setImToken(data.rong_token);
        setNickname(data.nickname);
        setPhoto(data.photo);
        // vip_expire_timestamp is multiplied by 1000L for TimeUtils.formatDateOnly. The long
        // literal makes the product long, so seconds such as 1,700,000,000 don't overflow an int
        // when multiplied.
        setVipExpire(TimeUtils.formatDateOnly(data.vip_expire_timestamp * 1000L));
        setLoginType(data.reg_type);
        setGender(data.gender);
        setPhone(data.phone);
        setBalance(data.total_gold);
        setFacebook(data.facebook);
        setCameraOpen(data.camera);
        setAnchor(data.business);
        setLiveAnchor(data.live_business);
        setAnchor1v1(data.call_switch);
        RongImHelper.connect(data.rong_token);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(data.ltid,data.nickname, Uri.parse(data.photo)));
    }

    /**
     * Unlike saveLogin, this leaves the token, uuid, IM token, login type, phone and Facebook keys
     * untouched and does not reconnect RongIM.
     */
    public void updateInfo(MyInfo data) {
        setNickname(data.nickname);
        setPhoto(data.photo);
        setVipExpire(TimeUtils.formatDateOnly(data.vip_expire_timestamp * 1000L));
        setBalance(data.total_gold);
        setCameraOpen(data.camera);
        setGender(data.gender);
        setAnchor(data.business);
        setLiveAnchor(data.live_business);
        setAnchor1v1(data.call_switch);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(data.ltid,data.nickname, Uri.parse(data.photo)));
    }

    /**
     * Only the login flag, token, balance and loading-details guide are reset. Nickname, photo,
     * uuid, phone, the generated IMEI and the push counters stay stored.
     */
    public void logout() {
        setLogin(false);
        setToken("");
        setBalance(0);
        setShowLoadingDetailsGuide(true);
        RongIM.getInstance().logout();
    }

    /**
     * The push counters are plain ints that default to 0; each category has its own key, and
     * setters overwrite the stored count rather than adding to it.
     */
    public int getPushSystemMessage(){
        return getPrefs().getInt("push_system_message",0);
    }

    public void setPushSystemMessage(int num){
        getPrefs().edit().putInt("push_system_message",num).apply();
    }

    public void setPushSystemMessageLastContent(String content){
        getPrefs().edit().putString("push_system_message_last_content",content).apply();
    }

    public int getPushLookMessage(){
        return getPrefs().getInt("push_look_message",0);
    }

    public void setPushLookMessage(int num){
        getPrefs().edit().putInt("push_look_message",num).apply();
    }

    public void setPushLookMessageLastContent(String content){
        getPrefs().edit().putString("push_look_message_last_content",content).apply();
    }

    public int getPushCallMessage(){
        return getPrefs().getInt("push_call_message",0);
    }

    public void setPushCallMessage(int num){
        getPrefs().edit().putInt("push_call_message",num).apply();
    }

    public int getPushDynamicMessage(){
        return getPrefs().getInt("push_dynamic_message",0);
    }

    public void setPushDynamicMessage(int num){
        getPrefs().edit().putInt("push_dynamic_message",num).apply();
    }

    public void setPushDynamicMessageLastContent(String content){
        getPrefs().edit().putString("push_dynamic_message_last_content",content).apply();
    }
}
