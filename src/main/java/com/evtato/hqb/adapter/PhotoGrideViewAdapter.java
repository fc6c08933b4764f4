/*
 * Binds path strings to a grid and appends one camera cell when takepic is set; getCount, getItem
 * and getView all treat position list.size() as that cell. Glide loads each photo cropped to the
 * cell, and an optional fixed height overrides the layout's height.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtato.hqb.R;

import java.util.List;

/**
 * Photo thumbnails from a list of paths (local files, or URLs of a saved record), followed by
 * one "take picture" cell at position list.size(). The callers' item clicks treat that position
 * as the camera cell and every other one as a photo to enlarge.
 */
public class PhotoGrideViewAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Whether the take-picture cell is shown; onlyShow(true) turns it off for records that are
     * only viewed.
     */
    private boolean takepic = true;
    /**
     * Cell height in px; 0 keeps the height of the layout.
     */
    private int height = 0;

    public PhotoGrideViewAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Redraws at once, since some callers hand over a new list without notifying.
     */
    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, and neither does onlyShow; the caller notifies afterwards.
     */
    public void setTakepic(boolean takepic) {
        this.takepic = takepic;
    }

    //只查看，不能拍照
    public void onlyShow(boolean only) {
        takepic = !only;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getCount() {
        // With three paths and takepic on there are four cells, the fourth being the camera cell;
        // with takepic off, position list.size() never occurs.
        return takepic ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // null for the camera cell, which has no path.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_photo, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.cell_photo_iv);
            holder.add = (TextView) convertView.findViewById(R.id.cell_photo_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (height > 0) {
            // Changes the cell's own layout params, so the height stays set on recycled cells;
            // height 0 leaves them as inflated.
            convertView.getLayoutParams().height = height;
        }
        if (position == list.size()) {
            //末尾的拍照格
            holder.photo.setVisibility(View.GONE);
            // Cancels any load still pending for this recycled cell, so an old photo does not
            // arrive in the camera cell.
            Glide.clear(holder.photo);
            holder.add.setVisibility(View.VISIBLE);
        } else {
            // Each branch sets the visibility of both views, because a recycled cell can switch
            // between the photo and camera roles.
            holder.add.setVisibility(View.GONE);
            holder.photo.setVisibility(View.VISIBLE);
            Glide.with(context).load(list.get(position)).centerCrop().into(holder.photo);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView add;
    }
}
