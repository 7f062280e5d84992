/*
 * Feeds a GridView from an array of image URLs: each cell is an ImageView made once and reused
 * through convertView, with Picasso loading the link for its position.
 */
package com.miterix.vatsalyakhambhat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * The event gallery's grid: one square image cell per link, loaded with Picasso.
 */
public class LazyAdapterA extends BaseAdapter {

    private Activity activity;
    private String[] imageLinks;

    public LazyAdapterA(Activity a, String[] imageLinks) {
        activity = a;
        this.imageLinks = imageLinks;
    }

    public int getCount() {
        return imageLinks.length;
    }

    /**
     * Returns the position itself, not the link.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a cell this adapter built, so the cast holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            // Fills the column width at a fixed height of 300 px.
            imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Picasso cancels the previous request on a reused view, so a scrolled cell never shows a
        // stale image; the icon shows until loading ends.
        Picasso.with(activity).load(imageLinks[position]).placeholder(R.drawable.icon).into(imageView);
        return imageView;
    }
}
