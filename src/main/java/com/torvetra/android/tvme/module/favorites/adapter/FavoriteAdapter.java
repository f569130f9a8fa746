/*
 * Binds a list of Collect records to list rows that show a picture, a name and a description,
 * using the view-holder pattern. The constructor passes the row layout and the list to NXAdapter
 * and keeps an inflater. getView either inflates a new row and stores its three child views in a
 * Helper set as the row's tag, or reuses a recycled row and reads the Helper back from that tag.
 */
package com.torvetra.android.tvme.module.favorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Collect;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class FavoriteAdapter extends NXAdapter<Collect> {
	    private LayoutInflater mInflater;
	    int mGalleryItemBackground;
	    
	    /**
	     * Holds the child views of one row so a reused row skips the findViewById lookups.
	     */
	    class Helper{
			ImageView favorite_history_item_image;
			TextView favorite_history_item_name;
			TextView favorite_history_item_action;
		}
		
	    public FavoriteAdapter(Context c, ArrayList<Collect> movieList) {
	        super(c, R.layout.frag_favorite_history_item,movieList);
	        context = c;
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	Helper helper = null;
            if (convertView == null) {
            	 helper = new Helper();
                 // Inflated with a null parent, so the layout_* attributes on the row's root are
                 // not applied from the list.
                 convertView = mInflater.inflate(R.layout.frag_favorite_history_item,null);
                 helper.favorite_history_item_image = (ImageView)convertView.findViewById(R.id.favorite_history_item_image);
                 helper.favorite_history_item_name = (TextView) convertView.findViewById(R.id.favorite_history_item_name);
                 helper.favorite_history_item_action = (TextView) convertView.findViewById(R.id.favorite_history_item_action);
                 convertView.setTag(helper);
            }else{
            	helper = (Helper) convertView.getTag();
            }
            Collect favorite = getItem(position);
            // A null item leaves a recycled row showing the data it was last bound to.
            if(favorite != null){
            	helper.favorite_history_item_name.setText(favorite.eventname);
            	helper.favorite_history_item_action.setText(favorite.ccontent);
            	// picfile is loaded into the row's own image view, which is also reused when the
            	// row is recycled.
            	ImageTools.load(context, favorite.picfile, helper.favorite_history_item_image, ImageTools.ImageSource.EPG, ImageTools.ImageType.RECTANGULAR_V);
            }
            return convertView;
	    }
    
}
