/*
 * Reuses the parent's rows and selection colouring for AnnouncerCategory entries, naming each row
 * by getVcategoryName.
 */
package com.jalbebex.ihip;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerCategory;

import java.util.ArrayList;

/**
 * Drop-down grid of FMFragment's announcer categories.
 */
public class FMClassifyAdapteranno extends FMClassifyAdapter {

    public FMClassifyAdapteranno(Context context, ArrayList<AnnouncerCategory> list) {
        super(context, list);
    }

    /**
     * Casts through getItem, so the list must hold only AnnouncerCategory entries.
     */
    @Override
    String getName(int position) {
        return ((AnnouncerCategory) getItem(position)).getVcategoryName();
    }
}
