/*
 * One page of channels, plus a list of time ranges.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Moment event.
 */
public class MomentEvent {
	
	public int pageTotal;
	
	/**
	 * Each Channel carries its own event list.
	 */
	public ArrayList<Channel> channels;
	
	public ArrayList<TitelTime> titelTime;

    @Override
    public String toString() {
        return "MomentEvent:{[pageTotal:" + pageTotal + "],[" + (channels != null ? "channels:" + channels + "],["
                : "") + (titelTime != null ? "titelTime:" + titelTime : "") + "]}";
    }

    /**
     * The type Titel time.
     */
    public class TitelTime {
		
		public String startTime;
		
		public String endTime;

        @Override
        public String toString() {
            // Prints startTime under the label "starttime", in lowercase.
            return "TitelTime:{[" + (startTime != null ? "starttime:" + startTime + "],[" : "")
                    + (endTime != null ? "endTime:" + endTime : "") + "]}";
        }
    }
}
