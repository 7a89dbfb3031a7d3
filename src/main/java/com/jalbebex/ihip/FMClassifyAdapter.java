/*
 * Turns a list of entries into TextView rows from fm_classify_item, each showing
 * getName(position), with the selected row green and the rest grey. The list is held as List<?> so
 * the package-private constructor can take any entry type. Subclasses override getName to cast to
 * their own type, while this class casts to HumanRecommendCategory.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down grid of FMFragment's recommended categories; the other two drop-downs extend it with
 * their own entries' names. The selected entry is shown in the colour of FMFragment's chosen
 * header; -1 selects none.
 */
public class FMClassifyAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<?> list;
    /**
     * Positions start at 0, so -1 colours no row.
     */
    private int selection = -1;

    public FMClassifyAdapter(Context context, ArrayList<HumanRecommendCategory> list) {
        this(context, (List<?>) list);
    }

    FMClassifyAdapter(Context context, List<?> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index; rows change colour when next drawn, after the caller refreshes the
     * list.
     */
    public void setSelection(int position) {
        selection = position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fm_classify_item, parent, false);
        }
        // The row layout's root is itself the TextView, so the row view is cast directly.
        TextView name = (TextView) convertView;
        name.setText(getName(position));
        // With selection 2, row 2 is drawn in #39ac69 and every other row in #5a5959.
        name.setTextColor(Color.parseColor(position == selection ? "#39ac69" : "#5a5959"));
        return convertView;
    }

    String getName(int position) {
        return ((HumanRecommendCategory) list.get(position)).getCategoryName();
    }
}
