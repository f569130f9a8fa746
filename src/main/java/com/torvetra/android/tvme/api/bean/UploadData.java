/*
 * Groups the records sent to the server in one upload: collect entries (UpCollect), history
 * entries (UpHistory) and reminders (UpRemind), with each list held by the outer object. The
 * nested classes are static, so each can be built without an UploadData instance. Every toString
 * prints numeric fields always and string or list fields only when they are not null, each wrapped
 * in square brackets.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.List;

/**
 * 上传的数据集合
 */
public class UploadData {
	public static class UpCollect{
		public long eventid ;
		
		public String userid ; 

		@Override
		public String toString() {
			return "UpCollect:{" +
					"[eventid:" + eventid + "],[" +
					(userid != null ? "userId:" + userid : "")+ "]}";
		}
		
	}
	
public static class UpHistory{
	public int type;
	public String type_id;
	public String userId;
	public String type_json;
	
	@Override
	public String toString() {
		return "UpHistory:{" +
				"[type:" + type + "],[" +
				(type_id != null ? "type_id:" + type_id + "],[":"") +
				(userId != null ? "userId:" + userId + "],[":"") +
				(type_json != null ? "type_json:" + type_json : "")+ "]}";
	}
	
	}
	
	public static class UpRemind{
	public String begintime ;
	public String endtime ; 
	public long   channelid ;
	public long   eventid ;
	public String userid ;
	
	@Override
	public String toString() {
		return "UpRemind:{[" +
				(begintime != null ? "begintime:" + begintime + "],[":"") +
				(endtime != null ? "endtime:" + endtime + "],[":"") +
				"channelid:" + channelid + "],"+
				"[eventid:" + eventid + "],"+
				"[" + (userid != null ? "userid:" + userid : "")+ "]}";
	}
}
	/**
	 * A null list is left out together with its separator, so with only reminds set the output is
	 * UploadDataJson:{[reminds:[...]]}.
	 */
	@Override
	public String toString() {
		return "UploadDataJson:{" +
				"[" + (collects != null ? "collects:" + collects + "],[" :"")+
				(histories != null ? "histories:" + histories + "],[":"")+
				(reminds != null ? "reminds:" + reminds : "")+"]}";
	}
	public List<UpCollect> collects ;
	public List<UpHistory> histories ;
	public List<UpRemind> reminds ;

}
