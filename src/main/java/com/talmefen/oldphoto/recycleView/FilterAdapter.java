/*
 * Feeds the filter strip from a list of filter entries. Every item shows the one shared bitmap
 * above the entry's name. The item whose index equals the selected index gets the theme colour as
 * its background. Changing the selection through the setter redraws all items, so exactly one item
 * is marked while the index is in range.
 */
package com.talmefen.oldphoto.recycleView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmefen.oldphoto.R;
import com.talmefen.oldphoto.utils.FilterEffect;

import java.util.List;

/**
 * The filter strip: each item shows the photo small with the filter's name under it; the selected
 * one is marked in the theme colour.
 */
public class FilterAdapter extends BaseAdapter {
    private Context context;
    private List<FilterEffect> filters;
    private Bitmap background;
    /**
     * Index into filters of the marked item; it starts at 0, the first entry, and an index outside
     * the list marks no item.
     */
    private int selectFilter = 0;

    public FilterAdapter(Context context, List<FilterEffect> filters, Bitmap background) {
        this.context = context;
        this.filters = filters;
        this.background = background;
    }

    public int getSelectFilter() {
        return selectFilter;
    }

    public void setSelectFilter(int selectFilter) {
        this.selectFilter = selectFilter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item side is 64 density-independent pixels in pixels; at density 2 this is 128,
        // which makes the thumbnail 128 by 128 and the padding 16 on each side.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(size / 8, size / 8, size / 8, size / 8);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(background);
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setText(filters.get(position).getName());
        item.addView(name);
        // The colour is chosen on every call, so a view built for the old selection loses its mark
        // when notifyDataSetChanged rebuilds the items.
        item.setBackgroundColor(position == selectFilter ? context.getResources().getColor(R.color.themeColor) : Color.TRANSPARENT);
        return item;
    }
}
