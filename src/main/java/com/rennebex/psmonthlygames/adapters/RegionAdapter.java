/*
 * Lists Region objects, showing each one's name and description in a row inflated from the layout
 * resource passed to the constructor. It holds the caller's list by reference and builds a new row
 * view on every getView call.
 */
package com.rennebex.psmonthlygames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennebex.psmonthlygames.R;
import com.rennebex.psmonthlygames.models.Region;

import java.util.ArrayList;

public class RegionAdapter extends ArrayAdapter<Region> {
    private final String TAG = "TESTER-RegionAdapter";
    private final int mResource;
    private final LayoutInflater inflater;
    private final ArrayList<Region> mItems;

    /**
     * The resource must contain tv_region_name and tv_region_description, because getView binds
     * both.
     */
    public RegionAdapter(Context context, int resource, ArrayList<Region> items) {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
        mItems = items;
        mResource = resource;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mItems!=null ? mItems.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       View v;
       v = inflater.inflate(mResource, null);
       Region item = getItem(position);
       // Rows for a null item are returned blank, as inflated.
       if(item != null) {
           ViewHolder vh = new ViewHolder();
           vh.tvRegionName = v.findViewById(R.id.tv_region_name);
           vh.tvRegionDescription = v.findViewById(R.id.tv_region_description);

           vh.tvRegionName.setText(item.getName());
           vh.tvRegionDescription.setText(item.getDescription());
       }
       return v;
    }

    //view holder
    private static class ViewHolder{
        private TextView tvRegionName;
        private TextView tvRegionDescription;
    }
}
