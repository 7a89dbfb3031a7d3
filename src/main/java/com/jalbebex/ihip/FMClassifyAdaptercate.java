/*
 * Reuses the parent's rows and selection colouring for Category entries, naming each row by
 * getCategoryName.
 */
package com.jalbebex.ihip;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.ArrayList;

/**
 * Drop-down grid of FMFragment's categories.
 */
public class FMClassifyAdaptercate extends FMClassifyAdapter {

    public FMClassifyAdaptercate(Context context, ArrayList<Category> list) {
        super(context, list);
    }

    /**
     * Casts through getItem; an entry of another type throws ClassCastException here.
     */
    @Override
    String getName(int position) {
        return ((Category) getItem(position)).getCategoryName();
    }
}
