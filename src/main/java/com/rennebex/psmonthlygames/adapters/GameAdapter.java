/*
 * Turns a list of Game objects into rows that show the name, the platform and a thumbnail fetched
 * through the shared ImageLoader. The constructor keeps the caller's list and prepares one set of
 * display options. getView then inflates a new row from the given layout resource on every call
 * and binds the game at that position to it.
 */
package com.rennebex.psmonthlygames.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennebex.psmonthlygames.R;
import com.rennebex.psmonthlygames.models.Game;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class GameAdapter extends ArrayAdapter<Game> {
    private final String TAG = "TESTER-GameAdapter";
    private final int mResource;
    private final LayoutInflater inflater;
    private final ArrayList<Game> mItems;
    private final DisplayImageOptions imageLoaderOptions;
    private final ImageLoader imageLoader;

    /**
     * The list is kept by reference, so getCount follows later changes the caller makes to it. The
     * display options cache decoded images in memory, scale them to the target view and fade them
     * in over 300 ms.
     */
    public GameAdapter(Context context, int resource, ArrayList<Game> items) {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
        mItems = items;
        mResource = resource;

        // Get singleton instance of ImageLoader
        imageLoader = ImageLoader.getInstance();
        // Initialize ImageLoader with configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
        // Setup options for ImageLoader so it will handle caching for us.
        imageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing.
        return mItems!=null ? mItems.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = inflater.inflate(mResource, null);
        Game item = getItem(position);
        // A null item yields the freshly inflated row with its layout defaults untouched.
        if(item != null) {
            ViewHolder vh = new ViewHolder();
            vh.tvGameName = v.findViewById(R.id.tv_game_name);
            vh.tvGameInfo = v.findViewById(R.id.tv_game_info);

            vh.ivGameThumbnail = v.findViewById(R.id.iv_game_thumbnail);

            vh.tvGameName.setText(item.getName());
            vh.tvGameInfo.setText(item.getPlatform());

            // The thumbnail is requested only for a non-empty URL; rows without one keep the
            // layout's image.
            if(!TextUtils.isEmpty(item.getImgUrl())) {
                imageLoader.displayImage(item.getImgUrl(), vh.ivGameThumbnail, imageLoaderOptions);
            }
        }
        return v;
    }

    //view holder
    private static class ViewHolder{
        private TextView tvGameName;
        private TextView tvGameInfo;
        private ImageView ivGameThumbnail;
    }
}
