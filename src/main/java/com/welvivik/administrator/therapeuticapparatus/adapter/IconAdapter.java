/*
 * Grid adapter that shows the Bitmap of each Icon in the given list, one cell per entry in list
 * order, with the position doubling as item id. It keeps the caller's list itself rather than a
 * copy, so changes to that list show once the grid is refreshed.
 */
package com.welvivik.administrator.therapeuticapparatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.model.Icon;

import java.util.ArrayList;

/**
 * 默认头像网格, 按列表顺序显示
 */
public class IconAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Icon> mIcons;

    public IconAdapter(Context context, ArrayList<Icon> icons) {
        mContext = context;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        return mIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return mIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates item_default_icon only when no recycled cell is offered; a recycled cell just
        // has its image replaced for this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default_icon, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.img_default_icon)).setImageBitmap(mIcons.get(position).getIcon());
        return convertView;
    }
}
