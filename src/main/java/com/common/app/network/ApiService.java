package com.common.app.network;

import com.common.app.network.base.BaseResponse;
import com.common.app.network.response.Album;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.AnchorData;
import com.common.app.network.response.BannerData;
import com.common.app.network.response.Blacklist;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallKeeping;
import com.common.app.network.response.CallRecord;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Chat;
import com.common.app.network.response.Comment;
import com.common.app.network.response.Config;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.DynamicMessage;
import com.common.app.network.response.Evaluate;
import com.common.app.network.response.GiftData;
import com.common.app.network.response.GreetData;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.LiveRoomInfo;
import com.common.app.network.response.Login;
import com.common.app.network.response.Lottery;
import com.common.app.network.response.LotteryInfo;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.Option;
import com.common.app.network.response.Pay;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.Rose;
import com.common.app.network.response.RoseRecord;
import com.common.app.network.response.SearchInfo;
import com.common.app.network.response.SettingInfo;
import com.common.app.network.response.Share;
import com.common.app.network.response.ShareDetails;
import com.common.app.network.response.Show1V1View;
import com.common.app.network.response.SmsCode;
import com.common.app.network.response.StudioInfo;
import com.common.app.network.response.SystemMessage;
import com.common.app.network.response.Task;
import com.common.app.network.response.TeamBean;
import com.common.app.network.response.UpdateInfo;
import com.common.app.network.response.UploadVideo;
import com.common.app.network.response.UserInfo;
import com.common.app.network.response.Vip;
import com.common.app.network.response.VipData;
import com.common.app.network.response.Wallet;
import com.common.app.network.response.Withdraw;
import com.common.app.network.response.WithdrawRecord;

import io.a.l;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    @GET("live/refresh_room_info")
    l<BaseResponse<LiveRoomInfo>> refreshRoomInfo(@Query("room") String room);

    // studio
    @GET("studio/statistics")
    l<BaseResponse<AnchorData>> getStudioStatistics();

    @GET("studio/automatic")
    l<BaseResponse<GreetData>> getAutomaticGreet();

    /**
     * Deletion goes over GET, with the id in the query string.
     */
    @GET("studio/delete_automatic")
    l<BaseResponse<Object>> deleteAutomatic(@Query("id") int id);

    @FormUrlEncoded
    @POST("studio/switch_automatic")
    l<BaseResponse<ResultData>> switchAutomatic(@Field("type") int type);

    /**
     * All four values go as form fields, and ints travel as decimal text, so duration 15 is sent
     * as "15".
     */
    @FormUrlEncoded
    @POST("studio/create_automatic")
    l<BaseResponse<Object>> createAutomaticReply(@Field("type") int type, @Field("content_type") int contentType, @Field("content") String content, @Field("duration") int duration);

    @FormUrlEncoded
    @POST("studio/apply")
    l<BaseResponse<Object>> applyStudio(@Field("type") String type, @Field("path") String path);

    @GET("studio/info")
    l<BaseResponse<StudioInfo>> getStudioInfo();

    @FormUrlEncoded
    @POST("studio/create")
    l<BaseResponse<TeamBean>> createStudio(@Field("email") String email);

    @FormUrlEncoded
    @POST("studio/join")
    l<BaseResponse<TeamBean>> joinStudio(@Field("ghid") String ghid);

    @FormUrlEncoded
    @POST("studio/price")
    l<BaseResponse<Object>> setStudioPrice(@Field("price") int price);

    // living
    @GET("live/join")
    l<BaseResponse<Room>> joinLiveRoom(@Query("room") String lid);

    /**
     * lid is sent under the query key room, as in the other live calls.
     */
    @GET("live/goout")
    l<BaseResponse<Object>> goOutRoom(@Query("room") String lid);

    @GET("live/glamour")
    l<BaseResponse<ListInfo<Anchor>>> getGlamourAnchors(@Query("room") String lid, @Query("filter") String filter);

    /**
     * The Java parameter is named type but goes out under the filter key, the same key
     * getGlamourAnchors uses.
     */
    @GET("live/wealthy")
    l<BaseResponse<ListInfo<Anchor>>> getWealthyAnchors(@Query("room") String lid, @Query("filter") String type);

    @FormUrlEncoded
    @POST("live/send_gift")
    l<BaseResponse<LiveGiftData>> sendLiveGift(@Field("gift_id") String giftId, @Field("ltid") String ltid, @Field("room_no") String roomNo);

    @GET("live/refresh_token")
    l<BaseResponse<LiveRoom>> refreshRoomToken(@Query("room") String lid);

    @GET("live/hostin")
    l<BaseResponse<List<Anchor>>> getHostinAnchors(@Query("room") String lid);

    @GET("live/onseat")
    l<BaseResponse<Anchor>> getOnSeatAnchor(@Query("room") String lid, @Query("seat") int seat);

    @GET("live/outseat")
    l<BaseResponse<Object>> leaveSeat(@Query("room") String lid);

    /**
     * time is sent as the caller's text; no unit or format is applied here.
     */
    @FormUrlEncoded
    @POST("live/kick_user")
    l<BaseResponse<Object>> kickUser(@Field("room") String lid, @Field("ltid") String ltid, @Field("time") String time);

    @GET("live/profile")
    l<BaseResponse<Anchor>> getLiveProfile(@Query("ltid") String ltid, @Query("room") String lid);

    /**
     * role is added beside the map entries. A map key of "room" or "role" adds a second value for
     * that name rather than replacing it.
     */
    @GET("live/online")
    l<BaseResponse<ListInfo<Anchor>>> getOnlineAnchors(@Query("room") String lid, @Query("role") String role, @QueryMap Map<String, String> options);

    @GET("live/onhostess")
    l<BaseResponse<Anchor>> getOnHostess(@Query("room") String lid);

    @GET("live/outhostess")
    l<BaseResponse<Object>> leaveHostess(@Query("room") String lid);

    @GET("live/remove_hostess")
    l<BaseResponse<Object>> removeHostess(@Query("ltid") String ltid);

    @FormUrlEncoded
    @POST("live/add_hostess")
    l<BaseResponse<Object>> addHostess(@Field("ltid") String ltid);

    // calling
    @GET("call/video")
    l<BaseResponse<CallData>> getVideoCall(@Query("ltid") String ltid, @Query("push") String push);

    @GET("call/voice")
    l<BaseResponse<CallData>> getVoiceCall(@Query("ltid") String ltid, @Query("push") String push);

    /**
     * The Java name no is sent as call_no, matching acceptCall and getCallKeeping.
     */
    @GET("call/hangup")
    l<BaseResponse<CallResult>> hangupCall(@Query("call_no") String no);

    @GET("call/accept")
    l<BaseResponse<CallData>> acceptCall(@Query("call_no") String no);

    /**
     * score is a float sent in its string form, so 4.5f goes out as "4.5".
     */
    @FormUrlEncoded
    @POST("user/evaluate")
    l<BaseResponse<Object>> evaluateUser(@Field("ltid") String ltid, @Field("score") float score, @Field("content") String content, @Field("desc") String desc);

    @GET("user/evaluates")
    l<BaseResponse<ListInfo<Evaluate>>> getEvaluates(@Query("ltid") String ltid, @QueryMap Map<String, String> options);

    @GET("call/machine")
    l<BaseResponse<Show1V1View>> getMachineInfo();

    @GET("call/machine_act")
    l<BaseResponse<Object>> machineAct(@Query("act") int act);

    @GET("call/keeping")
    l<BaseResponse<CallKeeping>> getCallKeeping(@Query("call_no") String callNo);

    // login & reg
    @GET("index/cycode")
    l<BaseResponse<List<CountryData>>> getCountryCodes();

    /**
     * Registration, password reset, post publishing and account updates pass whole field maps, so
     * their form keys come from the caller.
     */
    @FormUrlEncoded
    @POST("register")
    l<BaseResponse<Login>> register(@FieldMap Map<String, String> params);

    /**
     * Three methods post to the login path and differ only in body: phone and password here, a
     * facebook field in loginFacebook, and nothing at all in loginSession.
     */
    @FormUrlEncoded
    @POST("login")
    l<BaseResponse<Login>> login(@Field("phone") String phone, @Field("password") String password);

    /**
     * type is an int query value, sent as decimal text beside the country code and phone.
     */
    @GET("index/sms")
    l<BaseResponse<SmsCode>> sendSmsCode(@Query("country_code") String countryCode, @Query("phone") String phone, @Query("type") int type);

    @GET("my/refresh_token")
    l<BaseResponse<Login>> refreshToken();

    @POST("login")
    l<BaseResponse<Login>> loginSession();

    @FormUrlEncoded
    @POST("login")
    l<BaseResponse<Login>> loginFacebook(@Field("facebook") String facebook);

    // Main
    @GET("index/check_access_permission")
    l<BaseResponse<ResultData>> checkAccessPermission();

    @GET("index/banner")
    l<BaseResponse<BannerData>> getBanner();

    @GET("ranking/wealthy")
    l<BaseResponse<ListInfo<UserInfo>>> getWealthyRanking(@Query("filter") String filter);

    @GET("ranking/glamour")
    l<BaseResponse<ListInfo<UserInfo>>> getGlamourRanking(@Query("filter") String filter);

    @GET("ranking/intimacy")
    l<BaseResponse<ListInfo<UserInfo>>> getIntimacyRanking(@Query("filter") String filter);

    @GET("message/system")
    l<BaseResponse<ListInfo<SystemMessage>>> getSystemMessages(@QueryMap Map<String, String> options);

    @GET("index/check_version")
    l<BaseResponse<UpdateInfo>> checkVersion();

    @GET("index/labels")
    l<BaseResponse<List<Option>>> getLabels(@Query("type") String type);

    @GET("user/users")
    l<BaseResponse<ListInfo<UserInfo>>> getUsers(@Query("type") int type, @QueryMap Map<String, String> options);

    @GET("user/search")
    l<BaseResponse<ListInfo<UserInfo>>> searchUsers(@Query("keyword") String keyword, @Query("label") String label, @QueryMap Map<String, String> options);

    @GET("user/before_search")
    l<BaseResponse<SearchInfo>> getSearchHistory();

    @GET("configure/loading")
    l<BaseResponse<Config>> getLoadingConfig();

    @GET("user/chat")
    l<BaseResponse<Chat>> getChat(@Query("ltid") String ltid, @Query("confirm") int confirm);

    @GET("gift/gifts")
    l<BaseResponse<GiftData>> getGifts(@Query("room_no") String roomNo, @Query("call_no") String callNo);

    @FormUrlEncoded
    @POST("gift/send")
    l<BaseResponse<LiveGiftData>> sendGift(@Field("ltid") String ltid, @Field("gift_id") String giftId, @Field("call_no") String callNo);

    /**
     * Unlike sendGift this also sends room_no; whichever of call_no or room_no is null is dropped
     * from the form.
     */
    @FormUrlEncoded
    @POST("gift/send_bag_gift")
    l<BaseResponse<LiveGiftData>> sendBagGift(@Field("ltid") String ltid, @Field("gift_id") String giftId, @Field("call_no") String callNo, @Field("room_no") String roomNo);

    // my
    @FormUrlEncoded
    @POST("my/account")
    l<BaseResponse<Withdraw>> updateAccount(@FieldMap Map<String, String> options);

    /**
     * The amount is a String, so it goes out exactly as the caller formats it.
     */
    @FormUrlEncoded
    @POST("my/withdraw")
    l<BaseResponse<Withdraw>> withdraw(@Field("rose") String rose);

    @GET("my/withdraw_log")
    l<BaseResponse<ListInfo<WithdrawRecord>>> getWithdrawLog(@QueryMap Map<String, String> options);

    @GET("my/withdraw_info")
    l<BaseResponse<Withdraw>> getWithdrawInfo();

    @FormUrlEncoded
    @POST("my/share_withdraw")
    l<BaseResponse<Withdraw>> shareWithdraw(@Field("type") String type, @Field("number") String number);

    @GET("my/share_withdraw_info")
    l<BaseResponse<Withdraw>> getShareWithdrawInfo();

    @GET("my/share_withdraw_log")
    l<BaseResponse<ListInfo<WithdrawRecord>>> getShareWithdrawLog(@Query("type") String type, @QueryMap Map<String, String> options);

    @GET("my/unbind_bank")
    l<BaseResponse<Object>> unbindBank();

    @GET("my/purchase_vip")
    l<BaseResponse<VipData>> purchaseVip(@Query("product_id") String productId);

    @GET("my/records")
    l<BaseResponse<ListInfo<RoseRecord>>> getRoseRecords(@QueryMap Map<String, String> options);

    /**
     * The Java parameter field is sent under the form key name, paired with value.
     */
    @FormUrlEncoded
    @POST("my/profile")
    l<BaseResponse<String>> updateProfile(@Field("name") String field, @Field("value") String value);

    @GET("my/wallet")
    l<BaseResponse<Wallet>> getWallet();

    @FormUrlEncoded
    @POST("my/setting")
    l<BaseResponse<SettingInfo>> updateSetting(@Field("type") int type);

    /**
     * getLatestMyInfo requests the same my path and differs only by the latest query value.
     */
    @GET("my")
    l<BaseResponse<MyInfo>> getMyInfo();

    @GET("my/black_list")
    l<BaseResponse<ListInfo<Blacklist>>> getBlacklist(@QueryMap Map<String, String> options);

    @GET("my/follows")
    l<BaseResponse<ListInfo<UserInfo>>> getFollows(@QueryMap Map<String, String> options);

    @GET("my/fans")
    l<BaseResponse<ListInfo<UserInfo>>> getFans(@QueryMap Map<String, String> options);

    @GET("my/share")
    l<BaseResponse<Share>> getMyShare();

    @GET("my/share_log")
    l<BaseResponse<ListInfo<ShareDetails>>> getShareLog(@QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("my/feedback")
    l<BaseResponse<Object>> sendFeedback(@Field("content") String content);

    /**
     * bindFacebook and bindPhone share the my/binding path; only the submitted fields tell them
     * apart.
     */
    @FormUrlEncoded
    @POST("my/binding")
    l<BaseResponse<Login>> bindFacebook(@Field("facebook") String facebook);

    @FormUrlEncoded
    @POST("my/binding")
    l<BaseResponse<Login>> bindPhone(@Field("phone") String phone, @Field("verify") String verify);

    // order
    @GET("index/products")
    l<BaseResponse<List<Pay>>> getProducts();

    @FormUrlEncoded
    @POST("pay/google")
    l<BaseResponse<ResultData>> payGoogle(@Field("type") String type, @Field("product_id") String productId, @Field("pay_token") String payToken);

    // recharge
    @GET("index/recharge_tips")
    l<BaseResponse<Object>> getRechargeTips();

    @GET("index/golds")
    l<BaseResponse<List<Rose>>> getGoldList();

    @GET("index/vips")
    l<BaseResponse<List<Vip>>> getVipList();

    /**
     * open is sent under the form key switch as decimal text.
     */
    @FormUrlEncoded
    @POST("my/setting_1v1_switch")
    l<BaseResponse<ResultData>> set1v1Switch(@Field("switch") int open);

    // profile
    @GET("index/simple")
    l<BaseResponse<UserInfo>> getSimpleUser(@Query("ltid") String ltid);

    @GET("user/profile")
    l<BaseResponse<UserInfo>> getUserProfile(@Query("ltid") String ltid);

    // profile (message)
    @GET("message/likes")
    l<BaseResponse<ListInfo<DynamicMessage>>> getLikesMessages(@QueryMap Map<String, String> options);

    @GET("message/comments")
    l<BaseResponse<ListInfo<DynamicMessage>>> getCommentMessages(@QueryMap Map<String, String> options);

    @GET("message/call_logs")
    l<BaseResponse<ListInfo<CallRecord>>> getCallLogs(@QueryMap Map<String, String> options);

    @GET("message/looks")
    l<BaseResponse<ListInfo<UserInfo>>> getLooks(@QueryMap Map<String, String> options);

    // chat message
    @GET("message/barrage")
    l<BaseResponse<ListInfo<UserInfo>>> getBarrageUsers(@Query("gift_barrage") int giftBarrage, @Query("lottery_barrage") int lotteryBarrage);

    @GET("group/users")
    l<BaseResponse<ListInfo<UserInfo>>> getGroupUsers(@Query("toggle") int toggle);

    /**
     * msgId goes out as msg and ltid as target.
     */
    @FormUrlEncoded
    @POST("group/report")
    l<BaseResponse<Object>> reportGroup(@Field("msg") String msgId, @Field("target") String ltid);

    // profile
    @GET("my")
    l<BaseResponse<MyInfo>> getLatestMyInfo(@Query("latest") int latest);

    /**
     * Coordinates are doubles sent in their string form, so 121.5 becomes "121.5". All four values
     * ride in the query string.
     */
    @GET("my/geo")
    l<BaseResponse<Object>> reportLocation(@Query("longitude") double longitude, @Query("latitude") double latitude, @Query("country") String country, @Query("city") String city);

    @FormUrlEncoded
    @POST("album/delete")
    l<BaseResponse<Object>> deleteAlbumPhoto(@Field("id") int id);

    @FormUrlEncoded
    @POST("album/upload")
    l<BaseResponse<Object>> uploadAlbumPhoto(@Field("type") int type, @Field("image") String image);

    /**
     * type and ltid are strings, so a null one is dropped from the query rather than sent empty.
     */
    @GET("album")
    l<BaseResponse<ListInfo<Album>>> getAlbum(@Query("type") String type, @Query("ltid") String ltid, @QueryMap Map<String, String> options);

    // lucky activity
    @GET("activity/lottery_rules")
    l<BaseResponse<LotteryInfo>> getLotteryRules();

    @FormUrlEncoded
    @POST("activity/lottery")
    l<BaseResponse<Lottery>> drawLottery(@Field("num") String num);

    // profile room
    @GET("room/channels")
    l<BaseResponse<ListInfo<Room>>> getChannels(@Query("type") int type, @Query("v") int v, @QueryMap Map<String, String> params);

    @GET("room/my")
    l<BaseResponse<Room>> getMyRooms(@Query("type") int type);

    @GET("room/online")
    l<BaseResponse<ListInfo<UserInfo>>> getRoomOnline(@Query("room_no") String roomNo, @QueryMap Map<String, String> options);

    @GET("room/ranking_earning")
    l<BaseResponse<ListInfo<Anchor>>> getAnchorRanking(@Query("filter") String filter);

    @GET("room/earning")
    l<BaseResponse<LiveIncome>> getRoomIncome(@Query("room") String roomNo);

    @GET("room/ticket")
    l<BaseResponse<Room>> getRoomTicket(@Query("room") String roomNo, @Query("v") int v);

    @GET("room/check_ticket")
    l<BaseResponse<Room>> checkTicket(@Query("room") String roomNo);

    @GET("room/remove_manager")
    l<BaseResponse<Object>> removeManager(@Query("ltid") String ltid, @Query("room_no") String roomNo);

    @GET("room/add_manager")
    l<BaseResponse<Object>> addManager(@Query("ltid") String ltid, @Query("room_no") String roomNo);

    /**
     * The Java parameter next is sent as next_time.
     */
    @GET("room/close")
    l<BaseResponse<Object>> closeRoom(@Query("next_time") String next, @Query("room_no") String roomNo);

    @FormUrlEncoded
    @POST("room/on")
    l<BaseResponse<Room>> startRoom(@Field("signature") String signature, @Field("notice") String notice, @Field("type") int type);

    @GET("room/join")
    l<BaseResponse<Room>> enterRoom(@Query("room") String roomNo);

    /**
     * lid is sent as room_no here, while most room calls use the key room.
     */
    @GET("room/share")
    l<BaseResponse<Share>> getRoomShare(@Query("room_no") String lid);

    // posts
    @FormUrlEncoded
    @POST("post/comment")
    l<BaseResponse<Object>> postComment(@Field("pid") String pid, @Field("reply") String reply, @Field("content") String content);

    @GET("post/comments")
    l<BaseResponse<ListInfo<Comment>>> getPostComments(@Query("pid") String pid, @QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("login/forgot")
    l<BaseResponse<Object>> forgotPassword(@FieldMap Map<String, String> params);

    @GET("task/index")
    l<BaseResponse<ListInfo<Task>>> getTaskList();

    @GET("post/replies")
    l<BaseResponse<ListInfo<Comment>>> getPostReplies(@Query("cid") String cid, @QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("post/publish")
    l<BaseResponse<Object>> publishPost(@FieldMap Map<String, String> params);

    // vod
    @GET("index/vod_upload_info")
    l<BaseResponse<UploadVideo>> getVodUploadInfo(@Query("title") String title, @Query("file_name") String fileName, @Query("description") String desc, @Query("cate_id") long cate, @Query("tags") String tags);

    @FormUrlEncoded
    @POST("post/like")
    l<BaseResponse<ResultData>> likePost(@Field("id") String id, @Field("type") String type);

    @FormUrlEncoded
    @POST("user/black")
    l<BaseResponse<ResultData>> blackUser(@Field("ltid") String ltid);

    @FormUrlEncoded
    @POST("user/follow")
    l<BaseResponse<ResultData>> followUser(@Field("ltid") String ltid);

    /**
     * image, post_id and room may be passed as null and are then left out of the form.
     */
    @FormUrlEncoded
    @POST("user/report")
    l<BaseResponse<Object>> reportUser(@Field("ltid") String ltid, @Field("reason") String reason, @Field("image") String image, @Field("post_id") String postId, @Field("room") String room);


}
