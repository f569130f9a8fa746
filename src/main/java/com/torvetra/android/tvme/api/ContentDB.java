/*
 * Offers one method per content endpoint. Each builds a params map, makes a Gson TypeToken for the
 * expected bean, and calls BaseApi's five-argument requestApi, usually with caching turned on.
 * getModlueRank, getProgramDetail and getStarDetail call several of these one after another. They
 * merge the parts into a module bean and copy the status and response codes from selected
 * sub-calls. Each call waits until the network layer returns, so a composite method waits for all
 * of its requests in turn.
 */
package com.torvetra.android.tvme.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.api.bean.Comments;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.MovieList;
import com.torvetra.android.tvme.api.bean.PerformerList;
import com.torvetra.android.tvme.api.bean.PhotoList;
import com.torvetra.android.tvme.api.bean.ProgramDetailModule;
import com.torvetra.android.tvme.api.bean.RankModule;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.bean.StarDetailModule;
import com.torvetra.android.tvme.api.bean.StarList;
import com.torvetra.android.tvme.api.bean.StarPhotos;
import com.torvetra.android.tvme.api.bean.StarPhotosCollection;
import com.torvetra.android.tvme.api.bean.StarWorks;
import com.torvetra.android.tvme.api.bean.TopTypes;
import com.torvetra.android.tvme.api.bean.UploadData;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ContentDB extends BaseApi{

	public ContentDB(Context context){
		super(context);
	}
	//查询活动信息,eventid活动id
	public Content<Event> findEventInfo(String eventid, String cntid) {
		HashMap<String,String> params = new HashMap<String,String>();
        if(!TextUtils.isEmpty(eventid) && !eventid.equals("0")){
        	params.put("eventId", eventid);
        }
        if(!TextUtils.isEmpty(cntid)){
        	params.put("cntId", cntid);
        }
        // The anonymous TypeToken subclass records the full generic type for Gson. The cast is
        // unchecked because requestApi returns Content<?>, and it returns the same Content object
        // passed in.
        Type type =new TypeToken<Event>() {}.getType();
        Content<Event> result = (Content<Event>) requestApi(params, "http://www.tvservice.example/api/event/eventAction!findEventInfo.do", true, new Content<Event>(), type);
		return result;
	}
	//查询明星的作品
	public Content<StarWorks> findStarWorks(String starid, int index, int batch) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("starid", starid);
		params.put("pageStart", index+"");
		params.put("pageSize", batch+"");
		Type type =new TypeToken<StarWorks>() {}.getType();
        Content<StarWorks> result = (Content<StarWorks>) requestApi(params, "http://www.tvservice.example/api/event/eventAction!findStarWorks.do", true, new Content<StarWorks>(), type);
		return result;
	}
	//查询榜单类型
	public Content<TopTypes> findTopTypes(RankType rankType) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("modelKey", rankType.toString());
		Type type =new TypeToken<TopTypes>() {}.getType();
        Content<TopTypes> result = (Content<TopTypes>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findTopTypes.do", true, new Content<TopTypes>(), type);
		return result;
	}
	//按类型查询榜单
	public Content<MovieList> findTopsByType(String toptype) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("topType", toptype);
		Type type =new TypeToken<MovieList>() {}.getType();
        Content<MovieList> result = (Content<MovieList>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findTopsByType.do", true, new Content<MovieList>(), type);
		return result;
	}
	//按类型查询榜单,带uploadData
	public Content<MovieList> findTopsByType(String toptype, UploadData data) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("topType", toptype);
		if(data != null){
			String uploadData = GsonUtil.transformVo2Json(data);
			params.put("uploadData", uploadData);
		}
		Type type =new TypeToken<MovieList>() {}.getType();
        Content<MovieList> result = (Content<MovieList>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findTopsByType.do", false, new Content<MovieList>(), type);
		return result;
	}
	//按类型查询明星榜单
	public Content<StarList> findStarTopsByType(String toptype) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("topType", toptype);
		Type type =new TypeToken<StarList>() {}.getType();
        Content<StarList> result = (Content<StarList>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findTopsByType.do", true, new Content<StarList>(), type);
		return result;
	}
	//查询剧集的剧照
	public Content<PhotoList> findStagephotoPhotos(String cntid, int index, int batch) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("cntid", cntid);
		Type type =new TypeToken<PhotoList>() {}.getType();
        Content<PhotoList> result = (Content<PhotoList>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findStagephotoPhotos.do", true, new Content<PhotoList>(), type);
		return result;
	}
	//查询剧集的演职人员
	public Content<PerformerList> findperformerList(String cntid, int index, int batch) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("cntid", cntid);
		params.put("pageStart", index+"");
		params.put("pageSize", batch+"");
		Type type =new TypeToken<PerformerList>() {}.getType();
        Content<PerformerList> result = (Content<PerformerList>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findperformerList.do", true, new Content<PerformerList>(), type);
		return result;
	}
	//查询美女图片
	public Content<StarPhotosCollection> findPhotosCollection(int index, int batch) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("pageStart", index+"");
		params.put("pageSize", batch+"");
		Type type =new TypeToken<StarPhotosCollection>() {}.getType();
        Content<StarPhotosCollection> result = (Content<StarPhotosCollection>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findPhotosCollection.do", true, new Content<StarPhotosCollection>(), type);
		return result;
	}
	
	//查询活动的相关用户评论
	public Content<Comments> findComments(String cntid, String eventid, int index, int batch) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("cntid", cntid);
		params.put("eventid", eventid);
		params.put("pageStart", index+"");
		params.put("pageSize", batch+"");
		Type type =new TypeToken<Comments>() {}.getType();
        // A null cntid or eventid is stored as a null value; HashMap accepts null values.
        Content<Comments> result = (Content<Comments>) requestApi(params, COMMENT_FINDCOMMENTS, true, new Content<Comments>(), type);
		return result;
	}

    /**
     * 获取明星详情
     *
     * @param starid
     * @return Content<Star>
     */

    public Content<Star> findperformerInfo(String starid) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("starid", starid);
        Type type =new TypeToken<Star>() {}.getType();
        Content<Star> result = (Content<Star>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findperformerInfo.do", true, new Content<Star>(), type);
        return result;
    }

    /**
     * 获取明星相关的剧照
     *
     * @param starid 明星id
     * @param index  起始索引
     * @param batch  批次数量
     * @return Content<StarPhotos>
     */

    public Content<StarPhotos> findperformerPhotos(String starid, int index, int batch) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("starid", starid);
        params.put("pageStart", index+"");
        params.put("pageSize", batch+"");
        Type type =new TypeToken<StarPhotos>() {}.getType();
        Content<StarPhotos> result = (Content<StarPhotos>) requestApi(params, "http://www.tvservice.example/api/top/topAction!findperformerPhotos.do", true, new Content<StarPhotos>(), type);
        return result;
    }



    //节目榜单模块
    public Content<RankModule> getModlueRank(RankType rankType) {

        Content<RankModule> result = new Content<RankModule>();
        RankModule module = new RankModule();

        Content<TopTypes> resultRank = findTopTypes(rankType);
        if(resultRank.data!= null){
            module.ranks = resultRank.data.data;
        }
        Content<MovieList> resultMovie = null;
        Content<StarList> resultStar = null;
        // hot_movie and hot_tvseries differ only in the topType string. Any other RankType
        // constant leaves movies, stars and both codes at their defaults.
        switch(rankType){
            case hot_movie:
                resultMovie = findTopsByType("YoukuMoviesHotList");
                if(resultMovie.data != null){
                    module.movies = resultMovie.data.data;
                }
                result.responsecode = resultMovie.responsecode;
                result.statusCode = resultMovie.statusCode;
                break;
            case hot_tvseries:
                resultMovie = findTopsByType("YoukuTVSeriesHotList");
                if(resultMovie.data != null){
                    module.movies = resultMovie.data.data;
                }
                result.responsecode = resultMovie.responsecode;
                result.statusCode = resultMovie.statusCode;
                break;
            case hot_star:
                resultStar = findStarTopsByType("YuleCelebritiesTopList");
                if(resultStar.data != null){
                    module.stars = resultStar.data.data;
                }
                result.responsecode = resultStar.responsecode;
                result.statusCode = resultStar.statusCode;
                break;
        }
        result.data = module;
        return result;
    }

    /**
     * 获取节目详情模块
     * @param eventid 活动id
     * @param cntid
     * @return Content<ProgramDetailModule> 详情模块数据
     */

    public Content<ProgramDetailModule> getProgramDetail(String eventid, String cntid) {

        Content<ProgramDetailModule> result = new Content<ProgramDetailModule>();
        ProgramDetailModule module = new ProgramDetailModule();

        Content<Event> resultEvent = findEventInfo(eventid,cntid);
        if(resultEvent != null){
        	module.event = resultEvent.data;
            result.responsecode = resultEvent.responsecode;
            result.statusCode = resultEvent.statusCode;
        }
        if(!TextUtils.isEmpty(cntid)){
        	Content<PerformerList> resultPerformerList = findperformerList(cntid,0,4);
        	if(resultPerformerList != null && resultPerformerList.data != null ){
	            module.performers = resultPerformerList.data.performers;
	        }
        	Content<PhotoList> resultStage = findStagephotoPhotos(cntid,0,4);
        	if(resultStage != null && resultStage.data != null ){
	            module.stages = resultStage.data.stages;
	            result.responsecode = resultStage.responsecode;
	            result.statusCode = resultStage.statusCode;
        	}
        }
        // Comments are requested even when cntid is empty.
        Content<Comments> resultComment = findComments(cntid, eventid, 0, 3);
        if(resultComment != null && resultComment.data != null){
            module.comments = resultComment.data;
        }
        result.data = module;
        return result;
    }

    /**
     * 获取明星详情模块
     * @param starid 明星id
     * @return Content<StarDetailModule> 详情模块数据
     */

    public Content<StarDetailModule> getStarDetail(String starid) {
        Content<StarDetailModule> result = new Content<StarDetailModule>();
        StarDetailModule module = new StarDetailModule();
        Content<Star> resultStar = findperformerInfo(starid);
        Star star = resultStar.data;
        Content<StarPhotos> resultPhotos = findperformerPhotos(starid, 0, 4);
        if(resultPhotos != null && resultPhotos.data != null){
            module.stages = resultPhotos.data.photos;
        }
        Content<StarWorks> resultEvents = findStarWorks(starid, 0, 3);
        if(resultEvents != null && resultEvents.data != null) {

            module.events = resultEvents.data.data;
        }
        module.star = star;
        result.data = module;
        // The returned codes come only from the works call, so a failed details or photos request
        // is visible only as null fields.
        result.responsecode = resultEvents.responsecode;
        result.statusCode = resultEvents.statusCode;
        return result;
    }
	
}
