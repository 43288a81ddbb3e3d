/*
 * Turns the SDK's online placement configuration into foldable list sections for a debug screen,
 * working through `DebugSdkBridge` callbacks. `getPlcConfigData` yields an app-info section and
 * one placement-list entry per ad format. `getPlcSingleData` yields the AB-group and segment
 * entries for one placement. `getPlcDebugAdSourceData` yields bidding and waterfall ad-source
 * sections. Raw JSON is parsed by private helpers into `OnlinePlcInfo` objects, and per-network
 * tips are shared through `DebugNetworkManager`: `parsePlcGroups` stores them and `parseAdSource`
 * reads them. `getPlcDebugAdSourceData` also stores the placement strategy on the `PlcData`, so it
 * must run before `getLoadAdExtra` can add that strategy.
 */
package com.brilano.sdk.debug.contract.onlineplc

import android.content.Context
import com.brilano.sdk.core.debugger.api.DebuggerAdSourceInfo
import com.brilano.sdk.core.debugger.api.DebuggerPlacementInfo
import com.brilano.sdk.core.debugger.api.IOnlinePlcCfgGetter
import com.brilano.sdk.debug.R
import com.brilano.sdk.debug.bean.AdBidType
import com.brilano.sdk.debug.bean.AdFormat
import com.brilano.sdk.debug.bean.DebugAdProxy
import com.brilano.sdk.debug.bean.DebuggerError
import com.brilano.sdk.debug.bean.FoldItem
import com.brilano.sdk.debug.bean.FoldItemType
import com.brilano.sdk.debug.bean.FoldItemViewData
import com.brilano.sdk.debug.bean.FoldListData
import com.brilano.sdk.debug.bean.FoldTitleExtraInfo
import com.brilano.sdk.debug.bean.FoldTitleType
import com.brilano.sdk.debug.bean.OnlinePlcInfo
import com.brilano.sdk.debug.bean.toAdFormat
import com.brilano.sdk.debug.bean.toDisplayName
import com.brilano.sdk.debug.bean.toPlcType
import com.brilano.sdk.debug.manager.DebugNetworkManager
import com.brilano.sdk.debug.manager.DebugSdkBridge
import com.brilano.sdk.debug.util.DebugDeviceUtils
import com.brilano.sdk.debug.util.DebugLog
import com.brilano.sdk.debug.util.DebugReflectUtils
import com.brilano.sdk.debug.util.formatVersionName
import com.brilano.sdk.debug.util.string
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless apart from what it writes into shared objects: the `PlcData` it is given and the
 * network tips held by `DebugNetworkManager`.
 */
internal class OnlineAdPlcModel : OnlineAdPlcContract.Model{
    /**
     * 解析所有广告位分组信息
     */
    private fun parsePlcGroups(placementInfo: DebuggerPlacementInfo): List<OnlinePlcInfo.PlcGroupData>{
        // One group per entry of the "wfs" array, kept in array order; if the strategy is not a
        // `JSONObject` or has no "wfs", the result is an empty list.
        val results = ArrayList<OnlinePlcInfo.PlcGroupData>()

        (placementInfo.onlinePlaceGroupStrategy as? JSONObject)?.let { plcGroupStrategyObj ->
            plcGroupStrategyObj.optJSONArray("wfs")?.let { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    val plcObj = jsonArray.optJSONObject(i)
                    // optInt and optString fall back to 0 and an empty string, so a group missing
                    // these keys still appears, with id 0 and a blank name.
                    val plcGroupId = plcObj.optInt("t_g_id")
                    val plcGroupName = plcObj.optString("t_g_name")

                    // A group without a "segs" array keeps an empty segment list rather than being
                    // dropped.
                    val segments = ArrayList<OnlinePlcInfo.PlcGroupSegment>()
                    plcObj.optJSONArray("segs")?.let { segsJsonArray ->
                        for (j in 0 until segsJsonArray.length()) {
                            val segObj = segsJsonArray.optJSONObject(j)
                            val segId = segObj.optInt("id")
                            val segName = segObj.optString("name")

                            segments.add(OnlinePlcInfo.PlcGroupSegment(segId, segName))
                        }
                    }

                    // Only the first segment with id 0 is moved to the front, and the rest keep
                    // their order; for example ids [3, 0, 5] become [0, 3, 5]. With one segment or
                    // none, nothing changes.
                    if (segments.size > 1) {
                        // 如果包含分层实验 分层ID=0 的分层实验，将分层ID=0的分层实验排到第一位index=0
                        val firstIndexSeg =
                            segments.find {
                                it.segmentId == 0
                            }
                        if (firstIndexSeg != null) {
                            segments.remove(firstIndexSeg)
                            segments.add(0, firstIndexSeg)
                        }
                    }
                    results.add(OnlinePlcInfo.PlcGroupData(plcGroupId, plcGroupName, segments))
                }
            }
        }

        // 处理网络信息
        (placementInfo.onlinePlaceGroupStrategy as? JSONObject)?.let { plcGroupStrategyObj ->
            plcGroupStrategyObj.optJSONObject("nw_tips")?.let {jsonObj ->
                DebugNetworkManager.setNetworkTips(jsonObj)
            }
        }
        return results
    }

    /**
     * 解析广告位配置信息
     * @param placementInfo [DebuggerPlacementInfo]
     */
    private fun parsePlcList(placementInfo: DebuggerPlacementInfo): List<OnlinePlcInfo.PlcData>{
        // Reads the "debug_pls" array of the online placement config in order; a missing array or
        // a non-JSONObject config gives an empty list.
        val plcList = ArrayList<OnlinePlcInfo.PlcData>()

        (placementInfo.onlinePlacementConfig as? JSONObject)?.let { jsonObj ->
            jsonObj.optJSONArray("debug_pls")?.let {jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    val plcObj = jsonArray.optJSONObject(i)
                    val plcId = plcObj.optString("id")
                    val plcName = plcObj.optString("name")
                    // A missing "type" or "format" is read as 0 before conversion by `toPlcType` /
                    // `toAdFormat`.
                    val plcType = plcObj.optInt("type").toPlcType()
                    val plcFormat = plcObj.optInt("format").toAdFormat()

                    plcList.add(
                        OnlinePlcInfo.PlcData(
                            plcId = plcId,
                            plcName = plcName,
                            plcType = plcType,
                            plcFormat = plcFormat
                        )
                    )
                }
            }
        }
        return plcList
    }

    /**
     * 为每个广告位元素创建 item
     * @param plcDataList 所有广告位数据列表
     * @param plcFormat 广告位类型
     */
    private fun buildPlcListItem(plcDataList: List<OnlinePlcInfo.PlcData>, plcFormat: AdFormat): FoldItem {
        // The section title comes from the format itself, so each of the six calls in
        // `getPlcConfigData` gets its own label even when its list is empty.
        val plcTitle = plcFormat.toDisplayName()
        val plcItmeType = FoldItemType.PLACE_LIST_INFO
        val arrowViewData = FoldItemViewData(
            imgResId = R.drawable.brilano_debug_arrow_right
        )
        // Keeps only placements whose format equals the requested one, in their original order;
        // with no match the item is still built, holding an empty list.
        val matchPlcDataList = ArrayList<OnlinePlcInfo.PlcData>()
        plcDataList.forEach {
            if(it.plcFormat == plcFormat){
                matchPlcDataList.add(it)
            }
        }

        return FoldItem(
            title = plcTitle,
            itemType = plcItmeType,
            itemRightViewData = arrowViewData,
            itemViewData = OnlinePlcInfo.PlcViewData(
                plcDataList = matchPlcDataList
            )
        )
    }

    /**
     * 获取语言的国家区域码
     */
    private fun getLanguageCode(): String = if(DebugDeviceUtils.isChineseLanguage()) "cn" else "en"

    /**
     * 解析所有的广告源配置信息
     * @param plcData 广告位数据
     * @param placementInfo SDK返回的原始配置信息
     */
    private fun parseAdSources(
        plcData: OnlinePlcInfo.PlcData,
        placementInfo: DebuggerPlacementInfo
    ): List<OnlinePlcInfo.AdSourceData> {
        // Sources are appended in a fixed order: normal and default waterfall, C2S header bidding,
        // the S2S-typed lists, the three dynamic-price lists, online waterfall, then the two
        // in-house lists. `buildAdItems` keeps this order within each section.
        val results = ArrayList<OnlinePlcInfo.AdSourceData>()
        // Every source is stamped with the placement's format, not a format read from the source
        // JSON.
        val plcFormat = plcData.plcFormat

        placementInfo.debuggerAdSourceInfo?.let { adSourceInfo ->
            adSourceInfo.apply {
                // If anything in this block throws, the remaining lists are skipped but sources
                // already added are still returned.
                try {
                    // 瀑布流竞价类型
                    val wfSourceJArray = AdBidType.WF
                    // c2s 竞价类型
                    val c2sSourceJArray = AdBidType.C2S
                    // s2s 竞价类型
                    val s2sSourceJArray = AdBidType.S2S

                    // 解析瀑布流广告源
                    results.addAll(parseAdSourceJson(normalUnitGroupListStr, wfSourceJArray, plcFormat))
                    results.addAll(parseAdSourceJson(defaultUnitGroupListStr, wfSourceJArray, plcFormat))
                    // 解析 c2s 广告源
                    results.addAll(parseAdSourceJson(c2sHeadBiddingUnitGroupListStr, c2sSourceJArray, plcFormat))
                    // 解析 s2s 广告源
                    results.addAll(parseAdSourceJson(s2sHeadBiddingUnitGroupListStr, s2sSourceJArray, plcFormat))
                    // ADX, direct and ADX-open lists are all tagged S2S, so they land in the
                    // bidding section and get a price of 0.0.
                    results.addAll(parseAdSourceJson(adxUnitGroupListStr, s2sSourceJArray, plcFormat))
                    results.addAll(parseAdSourceJson(directlyUnitGroupListStr, s2sSourceJArray, plcFormat))
                    results.addAll(parseAdSourceJson(adxOpenUnitGroupListStr, s2sSourceJArray, plcFormat))

                    // 动态价格
                    adSourceInfo.invokeStringGetter("getDynamicPriceAdSourceListStr")?.let { dynamicStr ->
                        if(dynamicStr.isNotEmpty()){
                            // The dynamic-price getters are looked up by name at runtime. A null
                            // result skips the `let`, and an empty string is skipped by the check,
                            // which covers the empty string that `invokeStringGetter` returns on
                            // failure.
                            results.addAll(parseAdSourceJson(dynamicStr, c2sSourceJArray, plcFormat))
                        }
                    }

                    adSourceInfo.invokeStringGetter("getC2sDynamicPriceAdSourceListStr")?.let { c2sDynamicStr ->
                        if(c2sDynamicStr.isNotEmpty()){
                            results.addAll(parseAdSourceJson(c2sDynamicStr, c2sSourceJArray, plcFormat))
                        }
                    }

                    adSourceInfo.invokeStringGetter("getS2sDynamicPriceAdSourceListStr")?.let { s2sDynamicStr ->
                        if(s2sDynamicStr.isNotEmpty()){
                            results.addAll(parseAdSourceJson(s2sDynamicStr, s2sSourceJArray, plcFormat))
                        }
                    }

                    // 在线广告源
                    results.addAll(parseAdSourceJson(onlineUnitGroupListStr, wfSourceJArray, plcFormat))
                    // in-house 竞价广告源
                    results.addAll(parseAdSourceJson(fbInHouseHeadBiddingUnitGroupListStr, c2sSourceJArray, plcFormat))
                    // The two in-house lists get different bid types, C2S for the first and S2S
                    // for this one, though both end up in the bidding section.
                    results.addAll(parseAdSourceJson(customInHouseHeadBiddingUnitGroupListStr, s2sSourceJArray, plcFormat))
                }catch (e: Exception) {

                }
            }
        }

        return results
    }

    /**
     * 解析广告源的json 数据
     * @param jsonArrayStr json字符串
     * @param adBidType 竞价类型
     * @param plcFormat 广告位类型
     */
    private fun parseAdSourceJson(jsonArrayStr: String, adBidType: AdBidType, plcFormat: AdFormat): List<OnlinePlcInfo.AdSourceData>{
        // Never throws: malformed JSON or a failure while reading entries is caught, and whatever
        // was collected so far is returned, so an empty or invalid string gives an empty list.
        val resultList = ArrayList<OnlinePlcInfo.AdSourceData>()
        try {
            val unitGroupJsonArray = JSONArray(jsonArrayStr)
            val unitGroupLength = unitGroupJsonArray.length()
            for(j in 0 until unitGroupLength){
                val jsonObj = unitGroupJsonArray.optJSONObject(j)
                // Array entries that are not JSON objects are skipped silently.
                if(jsonObj != null){
                    val adSourceData = parseAdSource(jsonObj, adBidType, plcFormat)
                    if(adSourceData != null){
                        resultList.add(adSourceData)
                    }
                }
            }

        }catch (e: Exception){

        }
        return resultList
    }

    /**
     * Maps one unit-group object to `AdSourceData`. Missing numeric keys become 0 and missing
     * strings become empty strings.
     */
    private fun parseAdSource(jsonObj: JSONObject, adBidType: AdBidType, plcFormat: AdFormat): OnlinePlcInfo.AdSourceData {
        val networkFirmId = jsonObj.optInt("nw_firm_id")
        val adSourceId = jsonObj.optInt("unit_id")
        val adSourceName = jsonObj.optString("unit_name")
        val networkFirmName = jsonObj.optString("nw_firm_name")
        // Only waterfall sources carry an eCPM price; for example a WF source with "ecpm": 1.5
        // gets 1.5, while a C2S or S2S source gets 0.0 whatever its JSON holds.
        val adSourcePrice = if (adBidType == AdBidType.WF) jsonObj.optDouble("ecpm", 0.0) else 0.0

        // 获取广告源描述
        val adSourceDescription = DebugNetworkManager.getNetworkTips()?.optJSONObject(networkFirmId.toString())?.let { networkTipsObj ->
                networkTipsObj.optString(getLanguageCode())
        } ?: ""

        return OnlinePlcInfo.AdSourceData(
            adSourceId = adSourceId,
            adSourceName = adSourceName,
            adSourceBidType = adBidType,
            adSourcePlcFormat = plcFormat,
            networkFirmId = networkFirmId,
            networkFirmName = networkFirmName,
            adSourcePrice = adSourcePrice,
            adSourceDescription = adSourceDescription
        )
    }

    /**
     * 反射调用 DebuggerAdSourceInfo 的字符串 getter 方法
     * @param methodName 方法名称
     */
    private fun DebuggerAdSourceInfo.invokeStringGetter(methodName: String): String? {
        // Calls the named method on this instance through `DebugReflectUtils`. Any exception, such
        // as the method not existing on this SDK build, is turned into an empty string rather than
        // null.
        return try {
            DebugReflectUtils.invokeMethod(DebuggerAdSourceInfo::class.java, methodName, this) as String?
        } catch(e: Exception){
            ""
        }
    }

    /**
     * 构建指定竞价类型的广告源item
     * @param plcData 广告位
     * @param adSourceDataList 所有广告源数据
     * @param containBidTypes 包含的广告源竞价类型列表
     */
    private fun buildAdItems(
        plcData: OnlinePlcInfo.PlcData,
        adSourceDataList: List<OnlinePlcInfo.AdSourceData>,
        containBidTypes: List<AdBidType>
    ):List<FoldItem>{
        // Keeps only sources whose bid type is in `containBidTypes`, preserving the order produced
        // by `parseAdSources`.
        val newAdSourceDataList = ArrayList<OnlinePlcInfo.AdSourceData>()
        adSourceDataList.forEach {
            if(containBidTypes.contains(it.adSourceBidType)){
                newAdSourceDataList.add(it)
            }
        }

        return ArrayList<FoldItem>(newAdSourceDataList.size).also { resultList ->
            newAdSourceDataList.forEach {
                // Each source becomes one `AD_SOURCE_INFO` row. The owning placement goes in the
                // view data and the source itself goes in `extraData`.
                val fi = FoldItem(
                    itemType = FoldItemType.AD_SOURCE_INFO,
                    itemViewData = OnlinePlcInfo.PlcViewData(plcData = plcData),
                    extraData = it
                )
                resultList.add(fi)
            }
        }
    }

    /**
     * Builds two sections, app info first and then the online placement list. If the bridge
     * reports a null `placementInfo`, neither `callback` nor `errorCallback` is called.
     */
    override fun getPlcConfigData(
        context: Context,
        callback: ((List<FoldListData>) -> Unit),
        errorCallback:((DebuggerError.Error) -> Unit)
    ) {
        // 请求在线广告位配置
        DebugSdkBridge.getOnlinePlcConfig(context, object : IOnlinePlcCfgGetter{
            override fun onOnlinePlcCfgCallback(placementInfo: DebuggerPlacementInfo?) {
                // 获取到在线广告位配置信息
                placementInfo?.let { notNullPI ->
                    val adConfigFoldList = ArrayList<FoldListData>()

                    // 获取SDK 信息
                    val sdkInfo = DebugSdkBridge.getSdkInfo()

                    // 获取App 信息
                    val appInfoFoldTitle = string(R.string.brilano_debug_app_info)
                    // Package name of the host app, read from the given context.
                    val appInfoFI1 = FoldItem(
                        title = string(R.string.brilano_debug_app_package_name),
                        itemContent = DebugDeviceUtils.getPackageName(context)
                    )
                    // A missing SDK version name shows as an empty string instead of going through
                    // `formatVersionName`.
                    val appInfoFI2 = FoldItem(
                        title = string(R.string.brilano_debug_sdk_version_name),
                        itemContent = sdkInfo.versionName?.let {
                            formatVersionName(it)
                        } ?: ""
                    )
                    // The title extra info carries the app name and the SDK app id, each falling
                    // back to an empty string.
                    val appInfoFoldData = FoldListData(
                        foldItemTitle = appInfoFoldTitle,
                        foldItemList = mutableListOf(appInfoFI1, appInfoFI2),
                        foldItemType = FoldTitleType.THREE_ELEMENT,
                        foldTitleExtraInfo =  FoldTitleExtraInfo(
                            title = DebugDeviceUtils.getAppName(context) ?: "",
                            appId = sdkInfo.appId ?: ""
                        )
                    )
                    adConfigFoldList.add(appInfoFoldData)

                    // 获取广告位列表
                    val plcList = parsePlcList(notNullPI)
                    // 插入广告位配置信息
                    val foldTitle = string(R.string.brilano_debug_ol_place_config)
                    // Always six entries in this fixed order, one per format, whether or not any
                    // placement has that format.
                    val plcItemList = mutableListOf(
                        buildPlcListItem(plcList, AdFormat.NATIVE),
                        buildPlcListItem(plcList, AdFormat.BANNER),
                        buildPlcListItem(plcList, AdFormat.INTERSTITIAL),
                        buildPlcListItem(plcList, AdFormat.SPLASH),
                        buildPlcListItem(plcList, AdFormat.REWARD_VIDEO),
                        buildPlcListItem(plcList, AdFormat.MEDIA_VIDEO)
                    )
                    adConfigFoldList.add(
                        FoldListData(
                            foldItemTitle = foldTitle,
                            foldItemList = plcItemList,
                            foldItemType = FoldTitleType.THREE_ELEMENT
                        )
                    )

                    // The callback receives the app-info section first, then the placement
                    // section.
                    callback(adConfigFoldList)
                }
            }

            override fun onOnlinePlcCfgError(message: String?) {
                // A null error message is passed on as an empty string; the same rule holds in the
                // other two error handlers.
                errorCallback(DebuggerError.Error(message ?: ""))
            }
        })
    }

    override fun getPlcSingleData(
        context: Context,
        plcData: OnlinePlcInfo.PlcData,
        callback: (FoldListData) -> Unit,
        errorCallback: (DebuggerError.Error) -> Unit
    ) {
        // Fetches the config for this single placement id. As in the other calls, a null result
        // produces no callback at all.
        DebugSdkBridge.getPlacementConfig(context, plcData.plcId, object : IOnlinePlcCfgGetter{
            override fun onOnlinePlcCfgCallback(placementInfo: DebuggerPlacementInfo?) {
                // 获取到在线广告位配置信息
                placementInfo?.let { notNullPI ->
                    // 广告位分组信息
                    val plcGroupList =  parsePlcGroups(notNullPI)

                    // 插入广告位分组信息，包括AB分组、分层实验
                    val foldTitle = string(R.string.brilano_debug_ol_place_info)
                    // The AB entry and the segment entry share the same group list and differ only
                    // in `isShowForSeg`: false here, true for the segment entry below.
                    val abTitle = string(R.string.brilano_debug_ol_place_ab_test)
                    val abViewData = OnlinePlcInfo.PlcViewData(
                        plcData = plcData,
                        plcGroupDataList = plcGroupList,
                        isShowForSeg = false
                    )
                    val abArrowViewData = FoldItemViewData(
                        imgResId = R.drawable.brilano_debug_icon_arrow
                    )
                    val abFoldItem = FoldItem(
                        title = abTitle,
                        itemType = FoldItemType.PLACE_GROUP_INFO,
                        itemViewData = abViewData,
                        itemRightViewData = abArrowViewData
                    )
                    val layerTitle = string(R.string.brilano_debug_ol_place_segment)
                    val layerViewData = OnlinePlcInfo.PlcViewData(
                        plcData = plcData,
                        plcGroupDataList = plcGroupList,
                        isShowForSeg = true
                    )
                    val layerArrowViewData = FoldItemViewData(
                        imgResId = R.drawable.brilano_debug_icon_arrow
                    )
                    val layerItem = FoldItem(
                        title = layerTitle,
                        itemType = FoldItemType.PLACE_GROUP_INFO,
                        itemViewData = layerViewData,
                        itemRightViewData = layerArrowViewData
                    )
                    // The placement's name and id fill the extra-info title and `appId` slots, so
                    // the header shows the placement rather than the app.
                    val foldListData = FoldListData(
                        foldItemTitle = foldTitle,
                        foldItemList = mutableListOf(abFoldItem, layerItem),
                        foldItemType = FoldTitleType.THREE_ELEMENT,
                        foldTitleExtraInfo = FoldTitleExtraInfo(
                            title = plcData.plcName,
                            appId = plcData.plcId
                        )
                    )

                    callback(foldListData)
                }


            }

            override fun onOnlinePlcCfgError(message: String?) {
                errorCallback(DebuggerError.Error(message ?: ""))
            }
        })
    }

    override fun getPlcDebugAdSourceData(
        context: Context,
        plcData: OnlinePlcInfo.PlcData,
        wfJsonObj: JSONObject,
        callback: (List<FoldListData>) -> Unit,
        errorCallback: (DebuggerError.Error) -> Unit
    ) {
        // Requests the debug config for this placement, passing `wfJsonObj` through to the bridge
        // unchanged.
        DebugSdkBridge.getPlacementDebugConfig(context, plcData.plcId, wfJsonObj, object : IOnlinePlcCfgGetter{
            override fun onOnlinePlcCfgCallback(placementInfo: DebuggerPlacementInfo?) {
                // 获取到在线广告位配置信息
                placementInfo?.let { notNullPI ->
                    // 设置广告位策略对象
                    plcData.placementStrategy = notNullPI.onlinePlacementStrategy

                    // 获取广告位的所有广告源列表
                    val adSourceDataList = parseAdSources(plcData, notNullPI)
                    // The full parsed list, both bidding and waterfall, is also kept on the
                    // placement object.
                    plcData.adSourceDataList = adSourceDataList

                    val result = ArrayList<FoldListData>()

                    // 竞价广告源
                    val biddingTitle = string(R.string.brilano_debug_ol_ad_bidding)
                    // C2S and S2S sources share one bidding section, which is added before the
                    // waterfall section.
                    val biddingItemList = buildAdItems(plcData, adSourceDataList, mutableListOf(AdBidType.C2S, AdBidType.S2S))

                    val biddingFoldData = FoldListData(
                        foldItemTitle = biddingTitle,
                        foldItemList = biddingItemList,
                        foldItemType = FoldTitleType.FOUR_ELEMENT,
                        foldTitleExtraInfo = FoldTitleExtraInfo(
                            matchNetworkInfoName = string(R.string.brilano_debug_ol_ad_debug_switch),
                            probeDebugName = string(R.string.brilano_debug_ol_ad_price),
                            arrowRsrId = R.drawable.brilano_debug_icon_arrow
                        )
                    )
                    result.add(biddingFoldData)

                    // 瀑布流广告源
                    val waterFlowTitle = string(R.string.brilano_debug_ol_ad_waterfall)
                    // Only WF sources appear here, the only ones with a non-zero price from
                    // `parseAdSource`.
                    val waterFlowItemList = buildAdItems(plcData, adSourceDataList, mutableListOf(AdBidType.WF))

                    val waterFlowFoldData = FoldListData(
                        foldItemTitle = waterFlowTitle,
                        foldItemList = waterFlowItemList,
                        foldItemType = FoldTitleType.FOUR_ELEMENT,
                        foldTitleExtraInfo = FoldTitleExtraInfo(
                            matchNetworkInfoName = string(R.string.brilano_debug_ol_ad_debug_switch),
                            probeDebugName = string(R.string.brilano_debug_ol_ad_price),
                            arrowRsrId = R.drawable.brilano_debug_icon_arrow
                        )
                    )
                    result.add(waterFlowFoldData)

                    // The callback always receives exactly two sections, bidding then waterfall,
                    // even if either is empty.
                    callback(result)
                }
            }

            override fun onOnlinePlcCfgError(message: String?) {
                errorCallback(DebuggerError.Error(message ?: ""))
            }
        })
    }

    /**
     * Returns null when `plcData` or its format is null, or when `DebugAdProxy` has no local extra
     * for that format.
     */
    override fun getLoadAdExtra(plcData: OnlinePlcInfo.PlcData?): Map<String, Any>? {
        // The `return` inside these lambdas exits `getLoadAdExtra` itself, so reaching the last
        // line means no map was found.
        plcData?.plcFormat?.let { adFormat ->
            DebugAdProxy.getLocalExtra(adFormat)?.let { extraInfoMap ->
                plcData.placementStrategy?.let { plcPriorityStrategy ->
                    DebugLog.Companion.apply {
                        d(ONLINE_TAG, "getLoadAdLocalExtra() >>> 广告位id: ${plcData.plcId}" +
                                " 广告位策略对象：$plcPriorityStrategy")
                    }
                    // Writes into the map obtained from `DebugAdProxy.getLocalExtra` and returns
                    // that same map. The strategy is added only when `getPlcDebugAdSourceData` has
                    // stored one; otherwise the map is returned without the key.
                    extraInfoMap["brilano_debug_place_strategy_obj"] = plcPriorityStrategy
                }
                return extraInfoMap
            }
        }
        return null
    }


}
