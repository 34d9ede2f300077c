/*
 * Fetches the home screen's server data and stores it for the UI: a page of topic viewing history,
 * the mall switch with the bottom navigation settings that follow from it, and the user's message
 * settings. Each suspend function builds its parameters from account state and awaits its request
 * inside coroutineScope. It then dismisses loading and publishes the result to a flow, saves it
 * through LiveRoomNotificationUtils or AccountManager, or shows a toast. In isAppMallOpen the
 * navigation step reads the id and shop switch produced by the mall step, so the two requests must
 * stay in that order.
 */
package com.norvovia.viewmodel

import coroutine.DelayUtils
import app.AppContext
import app.live.notification.AccountManager
import app.live.notification.EventBus
import app.live.notification.GsonHelper
import app.live.notification.LiveRoomNotificationUtils
import app.live.notification.LogUtils
import app.live.notification.SharedPrefsHelper
import app.live.notification.ToastHelper
import app.request.ApiClient
import app.request.FetchShopSwitch
import app.request.bottomNaviSettingRequest
import app.request.historyTopicRequest
import cn.jpush.android.api.JPushInterface
import com.vellevik.lib_base.base.BaseViewModel
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.MessageEvent
import com.vellevik.lib_base.bean.MsgSettingBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.ui.HomeBottomMenuHelper
import com.norvovia.utils.JPushNotificationUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

class HomeViewModel : BaseViewModel() {

    /**
     * With no replay, a page emitted while nothing is collecting is dropped; the one-slot buffer
     * lets an emission wait for a slow collector instead of suspending.
     */
    private val topicHistory = MutableSharedFlow<List<HistoryTopicBean>>(extraBufferCapacity = 1)

    /** 话题观看历史（每次成功请求的一页），页面收集后显示 */
    fun topicHistoryFlow(): MutableSharedFlow<List<HistoryTopicBean>> = topicHistory

    /**
     * Loads one page of history; pageIndex and pageSize are sent as strings.
     */
    suspend fun getTopicViewingHistory(pageIndex: Int, pageSize: Int) {

        val params = hashMapOf<String, String>().apply {
            this["pageindex"] = pageIndex.toString()
            this["pagesize"] = pageSize.toString()
            // The cookie value comes from shared preferences and is sent empty when nothing is
            // stored.
            this["cookieVal"] = SharedPrefsHelper.getString("vz_encryid", "")
            if (AccountManager.isDemo()) {
                this["isDemo"] = "1"
            }
        }
        val response = coroutineScope { historyTopicRequest(HashMap<String?, String?>(params)) }

        // Only the first page closes the loading indicator; later pages, such as pageIndex 2,
        // leave it alone.
        if (pageIndex==1){
            dismissLoading()
        }

        if (response.isSuccess) {
            val topicHistoryBeans: List<HistoryTopicBean>? = response.dataObj
            // A successful response with null data still emits an empty list, so the collector
            // always gets a result for the page.
            if (topicHistoryBeans != null) {
                topicHistoryFlow().emit(topicHistoryBeans)
            } else {
                topicHistoryFlow().emit(emptyList())
            }
        } else {
            // On failure the server message goes to errorFlow, or a fallback text when msg is
            // null, and the raw msg is also toasted.
            response.msg?.let { errorFlow().emit(it)}?:errorFlow().emit("接口异常")
            ToastHelper.showMessage(response.msg)
        }
    }


    /**
     * 查询首页商城配置信息
     */
    suspend fun isAppMallOpen(zbid: String) {
        // Demo accounts query zbid "0" with the isDemo flag, whatever zbid was passed.
        val params = hashMapOf<String, String>().apply {
            if (AccountManager.isDemo()) {
                this["zbid"] = "0"
                this["isDemo"] = "1"
            } else {
                this["zbid"] = zbid
            }
        }
        LogUtils.d("========获取首页商城配置====1111111==zbid=$zbid")
        val firstZbid = LiveRoomNotificationUtils.readFirstZbid()
        LogUtils.d("========获取首页商城配置====1111111==firstZbid=$firstZbid")

        // FetchShopSwitch(params) returns a function, which is invoked here with the scope.
        val response = coroutineScope { FetchShopSwitch(params)(this) }
        dismissLoading()
        if (response.isSuccess) {
            val value = response.dataObj
            if (value != null) {
                AccountManager.isDemo()
                if (AccountManager.isDemo() && "".isNotEmpty()) {
                    value.mallUrl = ""
                    LiveRoomNotificationUtils.saveShopSwitch(value)
                } else {
                    LiveRoomNotificationUtils.saveShopSwitch(value)
                }
                LogUtils.d("========获取首页商城配置====1111111==value.Id=" + value.id)

                // The returned id becomes the selected zbid before the counter is incremented.
                value.id?.let { LiveRoomNotificationUtils.selectZbid(it) }
                LiveRoomNotificationUtils.incrementCounter()
            } else {
                ToastHelper.show("接口异常")
            }
        } else {
            ToastHelper.show(response.msg ?: "接口异常")
        }

        LogUtils.d("========获取首页商城配置======zbid=" + zbid)
         // The id from the mall response is preferred; if it is null or empty, the passed zbid is
         // used, so a null id with zbid "12" queries "12".
         var naviZbid: String? =
            response.dataBean?.id
        if (naviZbid.isNullOrEmpty()) {
            naviZbid = zbid
        }



        //游客及形象id=0,不查询
        if (AccountManager.isDemo()
            || naviZbid == "0"
            || naviZbid.isBlank()
            || naviZbid.isNullOrEmpty()
        ) {
            LiveRoomNotificationUtils.saveBottomNaviSetting(BottomNaviGaSettingBean(false))
        } else if (naviZbid.isNotEmpty()) {
            val naviResponse = coroutineScope { bottomNaviSettingRequest(naviZbid) }
            val naviSetting = naviResponse.dataBean
            if (naviSetting != null) {
                if (naviSetting.isNative == 1)
                    AccountManager.setBottomNaviNative(true)
                else
                    AccountManager.setBottomNaviNative(false)


                AccountManager.setPersonalCenterNative(naviSetting.personalCenterIsNative == 1)

            }
            // The shop switch saved above is stored with the navigation settings; if the
            // navigation response has no dataBean, null is saved.
            LiveRoomNotificationUtils.saveBottomNaviSetting(naviResponse.dataBean?.copy(shopSwitch = LiveRoomNotificationUtils.loadShopSwitch()))

        }

        // The tag joins the navigation id, user id and login token, and it is emitted on every
        // path, so the bottom menu is asked to refresh after each call.
        val forcedUpdateTag = naviZbid + AccountManager.getUserId() + AccountManager.getLoginToken()
        HomeBottomMenuHelper.getForcedUpdateFlow().emit(forcedUpdateTag)
    }

    /**
     *  保存消息设置
     */
    suspend fun saveMsgSetting(bean: MsgSettingBean?) {
        bean?.appid = "YOUR_APP_ID"
        val json = GsonHelper.toJson(bean)
        LogUtils.d("=======json====$json")
        val baseResponse = coroutineScope { with(ApiClient) { postJsonMsgSettingRequest(json) } }
        dismissLoading()
        if (baseResponse.isSuccess) {
            //缓存服务端返回的数据
            baseResponse.data?.let {
                AccountManager.saveMsgSetting(it)

                //更新推送标签
                JPushNotificationUtils.setTags()
            }
            // The event is posted on any success, even when no data came back.
            EventBus.post(MessageEvent<Any>(655368, null))
        } else {
            baseResponse.msg?.let { message ->
                ToastHelper.show(message)
            }
        }
    }


    suspend fun resumePushAfterDelay() {
        // Pushes resume only after a 500 ms wait.
        DelayUtils.delay(500)
        JPushInterface.resumePush(AppContext.getContext())
    }
}
