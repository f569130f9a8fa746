/*
 * Declares the absolute endpoint addresses of a remote API, grouped by feature area, and two
 * requestData overloads for sending a string parameter map to one of those addresses. Each
 * constant is a complete address with its host, so moving to another host means editing every
 * line. The first overload takes only parameters, address and a cache flag; the second adds an
 * HTTP method name and optional file entries. TVME refers to these constants when it builds its
 * typed calls, choosing one address per method.
 */
package com.torvetra.android.tvme.api;

import com.torvetra.android.tvme.api.bean.FileEntry;
import com.torvetra.android.tvme.api.net.NetResponse;

import java.util.HashMap;

public interface IInterface {
	
	/**
	 * Area lookup address; no method of TVME refers to it.
	 */
	public static final String AREA_FINDAREAS = "http://www.api-host.example/api/area/areaAction!findAreas.do";
	
	/**
	 * Channel group; TVME uses the channel types, both moment info addresses and the events by
	 * channel address.
	 */
	public static final String CHANNEL_FIND_CHANNEL_TYPES = "http://www.api-host.example/api/channel/channelAction!findChannelTypes.do";
	public static final String CHANNEL_FIND_MOMENT_INFO = "http://www.api-host.example/api/channel/channelAction!findMomentInfo.do";
	/**
	 * Second variant of the moment info action, called from TVME.findMomentInfo_new; the older
	 * address is still used by findMomentInfo.
	 */
	public static final String CHANNEL_FIND_MOMENT_INFO_NEW = "http://www.api-host.example/api/channel/channelAction!findMomentInfo_new.do";
	public static final String CHANNEL_FIND_EVENTS_BY_CHANNEL = "http://www.api-host.example/api/channel/channelAction!findEventsByChannel.do";

	/**
	 * Collection actions behind TVME.saveCollectEvent, findCollect and removeCollectEvent, all
	 * three sent with the cache flag off.
	 */
	public static final String COLLECT_SAVECOLLECTEVENT = "http://www.api-host.example/api/collect/collectAction!saveCollectEvent.do";
	public static final String COLLECT_FIND_COLLECT = "http://www.api-host.example/api/collect/collectAction!findCollect.do";
	public static final String COLLECT_REMOVE_COLLECT_EVENT = "http://www.api-host.example/api/collect/collectAction!removeCollectEvent.do";

	public static final String COMMENT_FINDCOMMENTS = "http://www.api-host.example/api/comment/commentAction!findComments.do";
	/**
	 * Despite its COMMENT_ prefix, this address points at the history action rather than the
	 * comment action.
	 */
	public static final String COMMENT_HISTORY = "http://www.api-host.example/api/history/historyAction!findHistories.do";

	/**
	 * Login and account actions that all live under the common loginAction path.
	 */
	public static final String COMMON_INIT = "http://www.api-host.example/api/common/loginAction!init.do";
	public static final String COMMON_LOGIN_PHONE = "http://www.api-host.example/api/common/loginAction!loginPhone.do";
	public static final String COMMON_LOGIN_PHONE_NEW = "http://www.api-host.example/api/common/loginAction!loginPhone_new.do";
	public static final String COMMON_LOGIN_THIRD = "http://www.api-host.example/api/common/loginAction!loginThrid.do";
	public static final String COMMON_BIND_THRID = "http://www.api-host.example/api/common/loginAction!bindThrid.do";
	public static final String COMMON_GET_VERRIFYCODE = "http://www.api-host.example/api/common/loginAction!getVerificationNumber.do";
	public static final String COMMON_REGISTER_PHONE = "http://www.api-host.example/api/common/loginAction!registerPhone.do";
	public static final String COMMON_FORGETPASSWORD = "http://www.api-host.example/api/common/loginAction!forgetPassword.do";

	/**
	 * Event detail and performer works lookups.
	 */
	public static final String EVENT_FIND_EVENT_INFO = "http://www.api-host.example/api/event/eventAction!findEventInfo.do";
	public static final String EVENT_FIND_STAR_WORKS = "http://www.api-host.example/api/event/eventAction!findStarWorks.do";

	public static final String FEEDBACK_SAVEFEEDBACK = "http://www.api-host.example/api/feedback/feedbackAction!saveFeedback.do";

	/**
	 * Friend list actions: save, remove and upload.
	 */
	public static final String FRIENDS_SAVE = "http://www.api-host.example/api/friend/friendAction!saveFriends.do";
	public static final String FRIENDS_REMOVE = "http://www.api-host.example/api/friend/friendAction!removeFriends.do";
	public static final String FRIENDS_UPLOAD = "http://www.api-host.example/api/friend/friendAction!uploadFriend.do";

	/**
	 * Remind actions; unlike the other groups, the path has no feature folder before the action
	 * name.
	 */
	public static final String REMIND_SAVE = "http://www.api-host.example/api/remindAction!saveRemind.do";
	public static final String REMIND_FIND = "http://www.api-host.example/api/remindAction!findRemind.do";
	public static final String REMIND_REMOVE = "http://www.api-host.example/api/remindAction!removeRemind.do";

	/**
	 * TVME.search sends to SEARCH with caching off, while searchNew sends to SEARCH_NEW with
	 * caching on.
	 */
	public static final String SEARCH = "http://www.api-host.example/api/search/searchAction!search.do";
	public static final String SEARCH_NEW = "http://www.api-host.example/api/search/searchAction!search_new.do";
	public static final String SEARCH_SEARCHRECOMMEND = "http://www.api-host.example/api/search/searchAction!searchRecommend.do";

	/**
	 * Ranking, stage photo, photo collection and performer lookups.
	 */
	public static final String TOP_FIND_TOP_TYPES = "http://www.api-host.example/api/top/topAction!findTopTypes.do";
	public static final String TOP_FIND_TOPS_BY_TYPE = "http://www.api-host.example/api/top/topAction!findTopsByType.do";
	public static final String TOP_FIND_STAGEPHOTO_PHOTOS = "http://www.api-host.example/api/top/topAction!findStagephotoPhotos.do";
	public static final String TOP_FIND_PHOTOS_COLLECTION = "http://www.api-host.example/api/top/topAction!findPhotosCollection.do";
	public static final String TOP_FIND_PERFORMER_LIST = "http://www.api-host.example/api/top/topAction!findperformerList.do";
	public static final String TOP_FIND_PERFORMER_PHOTOS = "http://www.api-host.example/api/top/topAction!findperformerPhotos.do";
	public static final String TOP_FIND_PERFORMER_INFO = "http://www.api-host.example/api/top/topAction!findperformerInfo.do";

	/**
	 * Saves the user's profile information.
	 */
	public static final String USER_SAVEUSERINFO = "http://www.api-host.example/api/user/userAction!saveUserInfo.do";

	/**
	 * Shortest form, with no HTTP method and no files; needCache is passed through to the
	 * implementation.
	 */
	public NetResponse requestData(HashMap<String, String> params, String url, boolean needCache);
	/**
	 * fileEntries is a varargs parameter, so callers with nothing to upload can leave it out and
	 * pass an empty array.
	 */
	public NetResponse requestData(HashMap<String, String> params, String url, String method, boolean needCache, FileEntry... fileEntries);
	
}
