/*
 * Turns endpoints from IInterface into typed calls. Each method puts its arguments into a string
 * map and hands requestApi, inherited from BaseApi, the endpoint, a cache flag, an empty Content
 * of the wanted type and a Gson TypeToken for the payload; it then casts the returned result.
 * Numbers are turned into strings by concatenation, and day strings get a midnight time added.
 * getTVModuleData chains two of these calls, channel types and moment info, into one ModuleTV
 * result.
 */
package com.torvetra.android.tvme.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.api.bean.CollectList;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.EpgTypes;
import com.torvetra.android.tvme.api.bean.Events;
import com.torvetra.android.tvme.api.bean.ModuleTV;
import com.torvetra.android.tvme.api.bean.MomentEvent;
import com.torvetra.android.tvme.api.bean.Recommends;
import com.torvetra.android.tvme.api.bean.SearchResult;

import java.util.HashMap;

public class TVME extends BaseApi {
	
	/**
	 * The Context is handed straight to BaseApi, which needs it to perform the requests.
	 */
	public TVME(Context pContext) {
		super(pContext);
		
	}
	
	public Content<EpgTypes> findChannelTypes() {
		Content<EpgTypes> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// The anonymous TypeToken subclass keeps the EpgTypes type available at runtime, which
		// erasure would otherwise lose, so the payload can be parsed. No parameters are sent, and
		// caching is on.
		content = (Content<EpgTypes>) requestApi(params, IInterface.CHANNEL_FIND_CHANNEL_TYPES, true, new Content<EpgTypes>(), new TypeToken<EpgTypes>() {
		}.getType());
		return content;
	}

	/**
	 * Pages through moment info for one channel type, using the longer requestApi form that also
	 * takes a first-page flag and a callback.
	 */
	public Content<MomentEvent> findMomentInfo(String channeltype, int pagestart, int pagesize, String date, APICallBack pAPICallBack) {
		Content<MomentEvent> content = null;
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("channelType", channeltype);
			params.put("pageStart", pagestart + "");
			params.put("pageSize", pagesize + "");
			// The caller passes only a day; " 00:00:00" is appended so the server receives
			// midnight of that day. A null date gives "null 00:00:00".
			params.put("date", date + " 00:00:00");
			// pagestart == 0 is true only for the first page; for example 0 passes true and 20
			// passes false.
			content = (Content<MomentEvent>) requestApi(params, IInterface.CHANNEL_FIND_MOMENT_INFO, true, pagestart == 0, new Content<MomentEvent>(), new TypeToken<MomentEvent>() {
			}.getType(), pAPICallBack);
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError during the request is logged, and content stays null, so callers
			// receive null.
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return content;
	}
	/**
	 * Same parameters and date handling as findMomentInfo, but sent to the newer address, with no
	 * callback and no first-page flag.
	 */
	public Content<MomentEvent> findMomentInfo_new(String channeltype, int pagestart, int pagesize, String date) {
		Content<MomentEvent> content = null;
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("channelType", channeltype);
			params.put("pageStart", pagestart + "");
			params.put("pageSize", pagesize + "");
			params.put("date", date + " 00:00:00");
			content = (Content<MomentEvent>) requestApi(params, IInterface.CHANNEL_FIND_MOMENT_INFO_NEW, true, new Content<MomentEvent>(), new TypeToken<MomentEvent>() {
			}.getType());
		} catch (OutOfMemoryError e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return content;
	}
	public Content<Events> findEventsByChannel(int channelnumber, int pagestart, int pagesize, String date) {
		Content<Events> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// The key here is all lower case, "channelnumber", while the moment calls use
		// "channelType".
		params.put("channelnumber", channelnumber + "");
		params.put("pageStart", pagestart + "");
		params.put("pageSize", pagesize + "");
		params.put("date", date + " 00:00:00");
		content = (Content<Events>) requestApi(params, IInterface.CHANNEL_FIND_EVENTS_BY_CHANNEL, true, new Content<Events>(), new TypeToken<Events>() {
		}.getType());
		return content;
	}
	
	public Content<Integer> saveCollectEvent(String userid, String eventid) {
		
		Content<Integer> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("eventid", eventid);
		params.put("userId", userid);
		// Collection changes and lookups are sent with caching off; the ids go under the keys
		// "eventid" and "userId".
		content = (Content<Integer>) requestApi(params, IInterface.COLLECT_SAVECOLLECTEVENT, false, new Content<Integer>(), new TypeToken<Integer>() {
		}.getType());
		return content;
	}

	public Content<CollectList> findCollect(String userid) {
		Content<CollectList> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		content = (Content<CollectList>) requestApi(params, IInterface.COLLECT_FIND_COLLECT, false, new Content<CollectList>(), new TypeToken<CollectList>() {
		}.getType());
		return content;
	}

	/**
	 * Deletes by collection id, the id of the saved entry, not by event id.
	 */
	public Content<Integer> removeCollectEvent(String collectid) {
		Content<Integer> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("collectId", collectid);
		content = (Content<Integer>) requestApi(params, IInterface.COLLECT_REMOVE_COLLECT_EVENT, false, new Content<Integer>(), new TypeToken<Integer>() {
		}.getType());
		return content;
	}

	public Content<SearchResult> search(String searchtype, String searchvalue, int pagestart, int pagesize) {
		Content<SearchResult> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchtype", searchtype);
		params.put("searchvalue", searchvalue);
		params.put("pageStart", pagestart + "");
		params.put("pageSize", pagesize + "");
		// Plain search is sent with caching off; searchNew below sends the same parameters to
		// SEARCH_NEW with caching on.
		content = (Content<SearchResult>) requestApi(params, IInterface.SEARCH, false, new Content<SearchResult>(), new TypeToken<SearchResult>() {
		}.getType());
		return content;
	}

	public Content<SearchResult> searchNew(String searchtype, String searchvalue, int pagestart, int pagesize) {
		Content<SearchResult> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchtype", searchtype);
		params.put("searchvalue", searchvalue);
		params.put("pageStart", pagestart + "");
		params.put("pageSize", pagesize + "");
		content = (Content<SearchResult>) requestApi(params, IInterface.SEARCH_NEW, true, new Content<SearchResult>(), new TypeToken<SearchResult>() {
		}.getType());
		return content;
	}
	
	/**
	 * Pages through recommendations with only page start and size; caching is on.
	 */
	public Content<Recommends> searchRecommend(int pagestart, int pagesize) {
		Content<Recommends> content = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageStart", pagestart + "");
		params.put("pageSize", pagesize + "");
		content = (Content<Recommends>) requestApi(params, IInterface.SEARCH_SEARCHRECOMMEND, true, new Content<Recommends>(), new TypeToken<Recommends>() {
		}.getType());
		return content;
	}

	public Content<Integer> saveFeedback(String content) {
		Content<Integer> result = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// The feedback text goes under the key "content", and the request is sent with the cache
		// flag set.
		params.put("content", content);
		result = (Content<Integer>) requestApi(params, IInterface.FEEDBACK_SAVEFEEDBACK, true, new Content<Integer>(), new TypeToken<Integer>() {
		}.getType());
		return result;
	}
	
	// Saving history is not implemented; always reports failure.
	public boolean saveHistory(EventType eventType, ProgramType programType, String programId, String data) {
		return false;
	}

	/**
	 * Makes two requests one after the other, first the channel types and then the moment info,
	 * and packs both into a new Content of ModuleTV.
	 */
	public Content<ModuleTV> getTVModuleData(String channeltype, int pagestart, int pagesize, String date, APICallBack pAPICallBack) {
		Content<ModuleTV> content = new Content<ModuleTV>();
		ModuleTV data = new ModuleTV();
		Content<EpgTypes> typecontent = findChannelTypes();
		// If the types request returns no data, types is left unset while the moment part is still
		// filled in.
		if(typecontent.data != null){
			data.types = typecontent.data.data;
		}
		Content<MomentEvent> moment = findMomentInfo(channeltype, pagestart, pagesize, date, pAPICallBack);
		data.momentEvent = moment.data;
		// Response and status codes are copied only from the moment request, so a failed types
		// request does not show in them.
		content.responsecode = moment.responsecode;
		content.statusCode = moment.statusCode;
		content.data = data;
		return content;
	}

}
