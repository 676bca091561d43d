/*
 * List adapter that shows each name string from the given list in an item_location row, in list
 * order, with the position as item id. It keeps the caller's list itself rather than a copy, so
 * edits to that list change what later getView calls show.
 */
package com.welvivik.administrator.therapeuticapparatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.R;

import java.util.ArrayList;

/**
 * 省、市名称列表
 */
public class LocationAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mNames;

    public LocationAdapter(Context context, ArrayList<String> names) {
        mContext = context;
        mNames = names;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered and inflates a new row only otherwise; either
        // way the text is reset for this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_location_name)).setText(mNames.get(position));
        return convertView;
    }
}
