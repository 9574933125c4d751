/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method maps to a path
 * resolved against the Retrofit instance's base URL, and Retrofit builds the request from the
 * annotations. Every method except downloadFile returns an RxJava Observable of BaseResponse, so
 * the Retrofit instance needs an RxJava 2 call adapter and a converter for these response types.
 * @Query and @QueryMap values go into the URL, while @FormUrlEncoded methods send @Field and
 * @FieldMap values as a form body. Several Java parameter names differ from the keys they are sent
 * under, and some paths are shared by more than one method.
 */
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

import io.reactivex.Observable;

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

/**
 * Retrofit.create supplies the implementation. Each Observable is cold, so no request is sent
 * until it is subscribed, and subscribing twice sends the request twice.
 */
public interface ApiService {
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @GET("live/refresh_room_info")
    Observable<BaseResponse<LiveRoomInfo>> refreshRoomInfo(@Query("room") String room);

    // studio
    @GET("studio/statistics")
    Observable<BaseResponse<AnchorData>> getAnchorData();

    @GET("studio/automatic")
    Observable<BaseResponse<GreetData>> getGreetList();

    @GET("studio/delete_automatic")
    Observable<BaseResponse<Object>> deleteGreetInfo(@Query("id") int id);

    @FormUrlEncoded
    @POST("studio/switch_automatic")
    Observable<BaseResponse<ResultData>> switchGreet(@Field("type") int type);

    /**
     * Primitive fields are sent as decimal text. Type 1, contentType 2 and duration 15 post
     * type=1&content_type=2&duration=15, next to the URL-encoded content.
     */
    @FormUrlEncoded
    @POST("studio/create_automatic")
    Observable<BaseResponse<Object>> addGreetInfo(@Field("type") int type, @Field("content_type") int contentType, @Field("content") String content, @Field("duration") int duration);

    @FormUrlEncoded
    @POST("studio/apply")
    Observable<BaseResponse<Object>> applyAnchor(@Field("type") String type, @Field("path") String path);

    @GET("studio/info")
    Observable<BaseResponse<StudioInfo>> getStudioInfo();

    @FormUrlEncoded
    @POST("studio/create")
    Observable<BaseResponse<TeamBean>> createTeam(@Field("email") String email);

    /**
     * The team code goes out under the key ghid. createTeam and joinTeam both parse their reply as
     * TeamBean.
     */
    @FormUrlEncoded
    @POST("studio/join")
    Observable<BaseResponse<TeamBean>> joinTeam(@Field("ghid") String ghid);

    @FormUrlEncoded
    @POST("studio/price")
    Observable<BaseResponse<Object>> setPrice(@Field("price") int price);

    // living
    @GET("live/join")
    Observable<BaseResponse<Room>> getRoom(@Query("room") String lid);

    /**
     * The Java name lid is sent under the key room, here and in the other live/ calls.
     */
    @GET("live/goout")
    Observable<BaseResponse<Object>> exitRoom(@Query("room") String lid);

    @GET("live/glamour")
    Observable<BaseResponse<ListInfo<Anchor>>> getPopularRank(@Query("room") String lid, @Query("filter") String filter);

    /**
     * The Java parameter is named type but goes out under the filter key, the same key
     * getPopularRank uses.
     */
    @GET("live/wealthy")
    Observable<BaseResponse<ListInfo<Anchor>>> getGoldRank(@Query("room") String lid, @Query("filter") String type);

    @FormUrlEncoded
    @POST("live/send_gift")
    Observable<BaseResponse<LiveGiftData>> sendLiveGift(@Field("gift_id") String giftId, @Field("ltid") String ltid, @Field("room_no") String roomNo);

    @GET("live/refresh_token")
    Observable<BaseResponse<LiveRoom>> getRoomToken(@Query("room") String lid);

    @GET("live/hostin")
    Observable<BaseResponse<List<Anchor>>> getHostinList(@Query("room") String lid);

    @GET("live/onseat")
    Observable<BaseResponse<Anchor>> takeSeat(@Query("room") String lid, @Query("seat") int seat);

    @GET("live/outseat")
    Observable<BaseResponse<Object>> leaveSeat(@Query("room") String lid);

    /**
     * time is posted as a string field, so the caller formats it. A null time is dropped from the
     * form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("live/kick_user")
    Observable<BaseResponse<Object>> kickUser(@Field("room") String lid, @Field("ltid") String ltid, @Field("time") String time);

    @GET("live/profile")
    Observable<BaseResponse<Anchor>> getRoomAnchorInfo(@Query("ltid") String ltid, @Query("room") String lid);

    @GET("live/online")
    Observable<BaseResponse<ListInfo<Anchor>>> getOnlineRank(@Query("room") String lid, @Query("role") String role, @QueryMap Map<String, String> options);

    @GET("live/onhostess")
    Observable<BaseResponse<Anchor>> takeHostSeat(@Query("room") String lid);

    @GET("live/outhostess")
    Observable<BaseResponse<Object>> leaveHostSeat(@Query("room") String lid);

    @GET("live/remove_hostess")
    Observable<BaseResponse<Object>> cancelHost(@Query("ltid") String ltid);

    @FormUrlEncoded
    @POST("live/add_hostess")
    Observable<BaseResponse<Object>> addHost(@Field("ltid") String ltid);

    // calling
    @GET("call/video")
    Observable<BaseResponse<CallData>> sendRose(@Query("ltid") String ltid, @Query("push") String push);

    /**
     * sendFlower targets call/voice and sendRose targets call/video. Both take ltid and push as
     * query values and parse into CallData.
     */
    @GET("call/voice")
    Observable<BaseResponse<CallData>> sendFlower(@Query("ltid") String ltid, @Query("push") String push);

    /**
     * The Java name no is sent as call_no, matching acceptCall and keepCall.
     */
    @GET("call/hangup")
    Observable<BaseResponse<CallResult>> hangUp(@Query("call_no") String no);

    /**
     * acceptCall and hangUp are both keyed only by call_no but parse into different types:
     * CallData here, CallResult for hangUp.
     */
    @GET("call/accept")
    Observable<BaseResponse<CallData>> acceptCall(@Query("call_no") String no);

    /**
     * score is sent as the float's Java text, so 4.5f posts score=4.5.
     */
    @FormUrlEncoded
    @POST("user/evaluate")
    Observable<BaseResponse<Object>> evaluate(@Field("ltid") String ltid, @Field("score") float score, @Field("content") String content, @Field("desc") String desc);

    @GET("user/evaluates")
    Observable<BaseResponse<ListInfo<Evaluate>>> getEvaluateList(@Query("ltid") String ltid, @QueryMap Map<String, String> options);

    @GET("call/machine")
    Observable<BaseResponse<Show1V1View>> getMachineInfo();

    @GET("call/machine_act")
    Observable<BaseResponse<Object>> machineAct(@Query("act") int act);

    @GET("call/keeping")
    Observable<BaseResponse<CallKeeping>> keepCall(@Query("call_no") String callNo);

    // login & reg
    @GET("index/cycode")
    Observable<BaseResponse<List<CountryData>>> getCountryCodes();

    /**
     * Each map entry becomes its own form field, so the caller decides every key the register
     * endpoint receives.
     */
    @FormUrlEncoded
    @POST("register")
    Observable<BaseResponse<Login>> register(@FieldMap Map<String, String> params);

    /**
     * Three methods post to the login path and differ only in body: phone and password here, a
     * facebook field in loginByFacebook, and nothing at all in guestLogin.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseResponse<Login>> loginByPhone(@Field("phone") String phone, @Field("password") String password);

    @GET("index/sms")
    Observable<BaseResponse<SmsCode>> sendSmsCode(@Query("country_code") String countryCode, @Query("phone") String phone, @Query("type") int type);

    @GET("my/refresh_token")
    Observable<BaseResponse<Login>> refreshRongToken();

    @POST("login")
    Observable<BaseResponse<Login>> guestLogin();

    @FormUrlEncoded
    @POST("login")
    Observable<BaseResponse<Login>> loginByFacebook(@Field("facebook") String facebook);

    // Main
    @GET("index/check_access_permission")
    Observable<BaseResponse<ResultData>> getHomeConfig();

    @GET("index/banner")
    Observable<BaseResponse<BannerData>> getBanners();

    /**
     * The three ranking calls differ only in path. Each takes a single filter value and parses
     * into ListInfo<UserInfo>.
     */
    @GET("ranking/wealthy")
    Observable<BaseResponse<ListInfo<UserInfo>>> getManRankList(@Query("filter") String filter);

    @GET("ranking/glamour")
    Observable<BaseResponse<ListInfo<UserInfo>>> getWomanRankList(@Query("filter") String filter);

    @GET("ranking/intimacy")
    Observable<BaseResponse<ListInfo<UserInfo>>> getIntimateRank(@Query("filter") String filter);

    @GET("message/system")
    Observable<BaseResponse<ListInfo<SystemMessage>>> getSystemMessageList(@QueryMap Map<String, String> options);

    @GET("index/check_version")
    Observable<BaseResponse<UpdateInfo>> getUpdateInfo();

    @GET("index/labels")
    Observable<BaseResponse<List<Option>>> getOptions(@Query("type") String type);

    /**
     * type is placed before the options entries. If options also holds a type key, Retrofit
     * appends it, so both values are sent.
     */
    @GET("user/users")
    Observable<BaseResponse<ListInfo<UserInfo>>> getUserList(@Query("type") int type, @QueryMap Map<String, String> options);

    @GET("user/search")
    Observable<BaseResponse<ListInfo<UserInfo>>> searchUsers(@Query("keyword") String keyword, @Query("label") String label, @QueryMap Map<String, String> options);

    @GET("user/before_search")
    Observable<BaseResponse<SearchInfo>> getSearchInfo();

    @GET("configure/loading")
    Observable<BaseResponse<Config>> getConfig();

    @GET("user/chat")
    Observable<BaseResponse<Chat>> checkChat(@Query("ltid") String ltid, @Query("confirm") int confirm);

    /**
     * Either roomNo or callNo may be null; that key is then left out of the query.
     */
    @GET("gift/gifts")
    Observable<BaseResponse<GiftData>> getGiftList(@Query("room_no") String roomNo, @Query("call_no") String callNo);

    @FormUrlEncoded
    @POST("gift/send")
    Observable<BaseResponse<LiveGiftData>> sendGift(@Field("ltid") String ltid, @Field("gift_id") String giftId, @Field("call_no") String callNo);

    /**
     * Posts to its own path and adds room_no to the three fields that sendGift sends.
     */
    @FormUrlEncoded
    @POST("gift/send_bag_gift")
    Observable<BaseResponse<LiveGiftData>> sendBagGift(@Field("ltid") String ltid, @Field("gift_id") String giftId, @Field("call_no") String callNo, @Field("room_no") String roomNo);

    // my
    @FormUrlEncoded
    @POST("my/account")
    Observable<BaseResponse<Withdraw>> saveAccount(@FieldMap Map<String, String> options);

    /**
     * applyWithdraw is overloaded and Java picks by argument count. This one posts rose to
     * my/withdraw; the two-argument form posts type and number to my/share_withdraw.
     */
    @FormUrlEncoded
    @POST("my/withdraw")
    Observable<BaseResponse<Withdraw>> applyWithdraw(@Field("rose") String rose);

    @GET("my/withdraw_log")
    Observable<BaseResponse<ListInfo<WithdrawRecord>>> getWithdrawRecords(@QueryMap Map<String, String> options);

    @GET("my/withdraw_info")
    Observable<BaseResponse<Withdraw>> getWithdrawInfo();

    @FormUrlEncoded
    @POST("my/share_withdraw")
    Observable<BaseResponse<Withdraw>> applyWithdraw(@Field("type") String type, @Field("number") String number);

    @GET("my/share_withdraw_info")
    Observable<BaseResponse<Withdraw>> getShareWithdrawInfo();

    /**
     * Overloads the one-argument getWithdrawRecords, which reads my/withdraw_log. This one reads
     * my/share_withdraw_log and puts a type value ahead of options.
     */
    @GET("my/share_withdraw_log")
    Observable<BaseResponse<ListInfo<WithdrawRecord>>> getWithdrawRecords(@Query("type") String type, @QueryMap Map<String, String> options);

    @GET("my/unbind_bank")
    Observable<BaseResponse<Object>> deleteBankCard();

    @GET("my/purchase_vip")
    Observable<BaseResponse<VipData>> buyVip(@Query("product_id") String productId);

    @GET("my/records")
    Observable<BaseResponse<ListInfo<RoseRecord>>> getRoseRecords(@QueryMap Map<String, String> options);

    /**
     * The Java parameter field is sent under the key name, so updateInfo("age", "20") posts
     * name=age&value=20. The reply payload parses as a String.
     */
    @FormUrlEncoded
    @POST("my/profile")
    Observable<BaseResponse<String>> updateInfo(@Field("name") String field, @Field("value") String value);

    @GET("my/wallet")
    Observable<BaseResponse<Wallet>> getWallet();

    /**
     * A form POST, not a GET: type 2 posts type=2 and the reply parses into SettingInfo.
     */
    @FormUrlEncoded
    @POST("my/setting")
    Observable<BaseResponse<SettingInfo>> getSetting(@Field("type") int type);

    /**
     * getMyInfo(latest) requests the same my path and differs only by the latest query value.
     */
    @GET("my")
    Observable<BaseResponse<MyInfo>> getMyInfo();

    @GET("my/black_list")
    Observable<BaseResponse<ListInfo<Blacklist>>> getBlacklist(@QueryMap Map<String, String> options);

    @GET("my/follows")
    Observable<BaseResponse<ListInfo<UserInfo>>> getFollowList(@QueryMap Map<String, String> options);

    @GET("my/fans")
    Observable<BaseResponse<ListInfo<UserInfo>>> getFansList(@QueryMap Map<String, String> options);

    @GET("my/share")
    Observable<BaseResponse<Share>> getShareInfo();

    @GET("my/share_log")
    Observable<BaseResponse<ListInfo<ShareDetails>>> getInviteList(@QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("my/feedback")
    Observable<BaseResponse<Object>> submitFeedback(@Field("content") String content);

    /**
     * bindFacebook and bindPhone post to the same my/binding path, differ only in the form fields,
     * and both parse into Login.
     */
    @FormUrlEncoded
    @POST("my/binding")
    Observable<BaseResponse<Login>> bindFacebook(@Field("facebook") String facebook);

    @FormUrlEncoded
    @POST("my/binding")
    Observable<BaseResponse<Login>> bindPhone(@Field("phone") String phone, @Field("verify") String verify);

    // order
    @GET("index/products")
    Observable<BaseResponse<List<Pay>>> getPays();

    @FormUrlEncoded
    @POST("pay/google")
    Observable<BaseResponse<ResultData>> verifyGooglePay(@Field("type") String type, @Field("product_id") String productId, @Field("pay_token") String payToken);

    // recharge
    @GET("index/recharge_tips")
    Observable<BaseResponse<Object>> cancelRecharge();

    @GET("index/golds")
    Observable<BaseResponse<List<Rose>>> getRoses();

    @GET("index/vips")
    Observable<BaseResponse<List<Vip>>> getVips();

    /**
     * The Java name open is sent under the key switch, which is a reserved word in Java and cannot
     * name a parameter. open 1 posts switch=1.
     */
    @FormUrlEncoded
    @POST("my/setting_1v1_switch")
    Observable<BaseResponse<ResultData>> setCallSwitch(@Field("switch") int open);

    // profile
    @GET("index/simple")
    Observable<BaseResponse<UserInfo>> getSimpleUser(@Query("ltid") String ltid);

    @GET("user/profile")
    Observable<BaseResponse<UserInfo>> getUserInfo(@Query("ltid") String ltid);

    // profile (message)
    @GET("message/likes")
    Observable<BaseResponse<ListInfo<DynamicMessage>>> getDynamicMessageList(@QueryMap Map<String, String> options);

    @GET("message/comments")
    Observable<BaseResponse<ListInfo<DynamicMessage>>> getDynamicMessages(@QueryMap Map<String, String> options);

    @GET("message/call_logs")
    Observable<BaseResponse<ListInfo<CallRecord>>> getCallRecords(@QueryMap Map<String, String> options);

    @GET("message/looks")
    Observable<BaseResponse<ListInfo<UserInfo>>> getLookMeList(@QueryMap Map<String, String> options);

    // chat message
    @GET("message/barrage")
    Observable<BaseResponse<ListInfo<UserInfo>>> getBarrageUsers(@Query("gift_barrage") int giftBarrage, @Query("lottery_barrage") int lotteryBarrage);

    @GET("group/users")
    Observable<BaseResponse<ListInfo<UserInfo>>> getGroupSendUsers(@Query("toggle") int toggle);

    /**
     * msgId goes out as msg and ltid as target.
     */
    @FormUrlEncoded
    @POST("group/report")
    Observable<BaseResponse<Object>> reportGroupSend(@Field("msg") String msgId, @Field("target") String ltid);

    // profile
    @GET("my")
    Observable<BaseResponse<MyInfo>> getMyInfo(@Query("latest") int latest);

    /**
     * The doubles are sent as their Java text, so 12.5 and -3.25 give
     * longitude=12.5&latitude=-3.25, followed by country and city.
     */
    @GET("my/geo")
    Observable<BaseResponse<Object>> reportLocation(@Query("longitude") double longitude, @Query("latitude") double latitude, @Query("country") String country, @Query("city") String city);

    @FormUrlEncoded
    @POST("album/delete")
    Observable<BaseResponse<Object>> deleteAlbum(@Field("id") int id);

    @FormUrlEncoded
    @POST("album/upload")
    Observable<BaseResponse<Object>> addDynamic(@Field("type") int type, @Field("image") String image);

    @GET("album")
    Observable<BaseResponse<ListInfo<Album>>> getAlbumList(@Query("type") String type, @Query("ltid") String ltid, @QueryMap Map<String, String> options);

    // lucky activity
    @GET("activity/lottery_rules")
    Observable<BaseResponse<LotteryInfo>> getLotteryInfo();

    @FormUrlEncoded
    @POST("activity/lottery")
    Observable<BaseResponse<Lottery>> drawLottery(@Field("num") String num);

    // profile room
    @GET("room/channels")
    Observable<BaseResponse<ListInfo<Room>>> getRoomList(@Query("type") int type, @Query("v") int v, @QueryMap Map<String, String> params);

    /**
     * Overloads getRoom(String). An int argument selects room/my with a type query; a String
     * selects live/join with a room query.
     */
    @GET("room/my")
    Observable<BaseResponse<Room>> getRoom(@Query("type") int type);

    @GET("room/online")
    Observable<BaseResponse<ListInfo<UserInfo>>> getOnlineUsers(@Query("room_no") String roomNo, @QueryMap Map<String, String> options);

    /**
     * getIncomeRank and getUserIncomeRank request the same path with the same filter key. They
     * differ only in whether the list entries parse as Anchor or as UserInfo.
     */
    @GET("room/ranking_earning")
    Observable<BaseResponse<ListInfo<Anchor>>> getIncomeRank(@Query("filter") String filter);

    @GET("room/ranking_earning")
    Observable<BaseResponse<ListInfo<UserInfo>>> getUserIncomeRank(@Query("filter") String filter);

    @GET("room/earning")
    Observable<BaseResponse<LiveIncome>> getLiveIncome(@Query("room") String roomNo);

    @GET("room/ticket")
    Observable<BaseResponse<Room>> buyTicket(@Query("room") String roomNo, @Query("v") int v);

    @GET("room/check_ticket")
    Observable<BaseResponse<Room>> getRoomInfo(@Query("room") String roomNo);

    @GET("room/remove_manager")
    Observable<BaseResponse<Object>> cancelManager(@Query("ltid") String ltid, @Query("room_no") String roomNo);

    @GET("room/add_manager")
    Observable<BaseResponse<Object>> addManager(@Query("ltid") String ltid, @Query("room_no") String roomNo);

    /**
     * next is sent under next_time and roomNo under room_no.
     */
    @GET("room/close")
    Observable<BaseResponse<Object>> closeRoom(@Query("next_time") String next, @Query("room_no") String roomNo);

    @FormUrlEncoded
    @POST("room/on")
    Observable<BaseResponse<Room>> openLive(@Field("signature") String signature, @Field("notice") String notice, @Field("type") int type);

    @GET("room/join")
    Observable<BaseResponse<Room>> getJoinRoomInfo(@Query("room") String roomNo);

    /**
     * Overloads the no-argument getShareInfo, which reads my/share. This one reads room/share with
     * lid under room_no, and both parse into Share.
     */
    @GET("room/share")
    Observable<BaseResponse<Share>> getShareInfo(@Query("room_no") String lid);

    // posts
    @FormUrlEncoded
    @POST("post/comment")
    Observable<BaseResponse<Object>> sendComment(@Field("pid") String pid, @Field("reply") String reply, @Field("content") String content);

    @GET("post/comments")
    Observable<BaseResponse<ListInfo<Comment>>> getCommentList(@Query("pid") String pid, @QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("login/forgot")
    Observable<BaseResponse<Object>> resetPassword(@FieldMap Map<String, String> params);

    @GET("task/index")
    Observable<BaseResponse<ListInfo<Task>>> getTaskList();

    @GET("post/replies")
    Observable<BaseResponse<ListInfo<Comment>>> getCommentReplies(@Query("cid") String cid, @QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST("post/publish")
    Observable<BaseResponse<Object>> publishDynamic(@FieldMap Map<String, String> params);

    // vod
    @GET("index/vod_upload_info")
    Observable<BaseResponse<UploadVideo>> createUploadVideo(@Query("title") String title, @Query("file_name") String fileName, @Query("description") String desc, @Query("cate_id") long cate, @Query("tags") String tags);

    /**
     * id and type are both strings here, unlike the int ids taken by deleteGreetInfo and
     * deleteAlbum.
     */
    @FormUrlEncoded
    @POST("post/like")
    Observable<BaseResponse<ResultData>> like(@Field("id") String id, @Field("type") String type);

    @FormUrlEncoded
    @POST("user/black")
    Observable<BaseResponse<ResultData>> blackUser(@Field("ltid") String ltid);

    @FormUrlEncoded
    @POST("user/follow")
    Observable<BaseResponse<ResultData>> followUser(@Field("ltid") String ltid);

    /**
     * Any null among image, postId and room is left out of the form body, while the other fields
     * are still sent.
     */
    @FormUrlEncoded
    @POST("user/report")
    Observable<BaseResponse<Object>> submitReport(@Field("ltid") String ltid, @Field("reason") String reason, @Field("image") String image, @Field("post_id") String postId, @Field("room") String room);


}
