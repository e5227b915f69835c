/*
 * Binds three parallel string lists to list rows, each row showing a title and an icon loaded from
 * a URL with Glide. The row count comes from the market-link list, so the title and icon lists
 * must be at least as long. Rows are recycled through a holder kept in the view's tag, so
 * inflation and font setup happen once per row view.
 */
package com.lantavel.template.promotion;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantavel.template.R;

import java.util.ArrayList;

public class LatestAppListAdapter extends BaseAdapter{

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<String> appTitles, appIconLinks, appMarketLinks;
    Typeface tf;
	public LatestAppListAdapter(Context c, ArrayList<String> appTitles, ArrayList<String> appIconLinks, ArrayList<String> appMarketLinks){
		this.mContext = c;
		this.appTitles = appTitles;
		this.appIconLinks = appIconLinks;
		this.appMarketLinks = appMarketLinks;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once and applied to each newly inflated title view.
        tf= Typeface.createFromAsset(mContext.getAssets(), "arial.ttf");
		
	}


    @Override
	public int getCount() {
		return appMarketLinks.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects; callers index the lists by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestAppItemHolder holder = null;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is built and tagged.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.keyboard_list_item, null);
			holder = new LatestAppItemHolder();
			holder.latestAppIcon = convertView.findViewById(R.id.latestAppIcon);
			holder.txtlatestAppTitle = convertView.findViewById(R.id.latestAppTitle); 
            holder.txtlatestAppTitle.setTypeface(tf);
			convertView.setTag(holder);
		} else {
			holder = (LatestAppItemHolder) convertView.getTag();
		}
		// Recycled rows are rebound every time; Glide replaces any earlier request on the same
		// ImageView, so a reused row does not keep an older icon.
		holder.txtlatestAppTitle.setText(appTitles.get(position));
        Glide.with(mContext)
                .asBitmap()
                .load(appIconLinks.get(position))
                .into(holder.latestAppIcon);

		return convertView;
	}
	
	public class LatestAppItemHolder {
		ImageView latestAppIcon;
		TextView txtlatestAppTitle;

	}
}
