/*
 * Serializable model of one content row: position, header, poster style, row type, its Post items,
 * a layout key and two loading flags. The public constructors always start with an empty header
 * and set the rest from their arguments; the one without a layout key leaves it empty. The loading
 * and loaded flags are independent, and nothing here resets them when data changes.
 */
package com.dravetec.core.model;

import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.io.Serializable;
import java.util.ArrayList;

class Row implements Serializable {
    public static final String POSTER_TYPE_POSTER = "poster";
    public static final String POSTER_TYPE_WIDE = "wide";

    private int linePosition;
    private String header;
    private String posterType;
    private String type;
    private ArrayList<Post> data;
    private boolean mIsLoading = false;
    private boolean mIsLoaded = false;
    private String layoutKey = "";

    /**
     * All constructors chain into this one. It stores the given list reference itself, which may
     * be null.
     */
    private Row(int linePosition, String header, String posterType, String type, ArrayList<Post> data, String layoutKey) {
        this.linePosition = linePosition;
        this.header = header;
        this.posterType = posterType;
        this.type = type;
        this.data = data;
        this.layoutKey = layoutKey;
    }

    private Row(int linePosition, String header, String posterType, String type, ArrayList<Post> data) {
        this(linePosition, header, posterType, type, data, "");
    }

    public Row(int linePosition, String posterType, String type, ArrayList<Post> data) {
        this(linePosition, "", posterType, type, data);
    }

    public Row(int linePosition, String posterType, String type, ArrayList<Post> data, String layoutKey) {
        this(linePosition, "", posterType, type, data, layoutKey);
    }


    public String getLayoutKey() {
        return layoutKey;
    }

    public int getLinePosition() {
        return linePosition;
    }

    public void setLinePosition(int linePosition) {
        this.linePosition = linePosition;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Post> getData() {
        return data;
    }

    /**
     * Refills the existing list in place, so a list reference obtained earlier from getData sees
     * the new items. If the argument is that same list, clear empties it first and the row ends up
     * empty. A null argument throws on addAll.
     */
    public void setData(ArrayList<Post> list) {
        if (data == null) {
            this.data = new ArrayList<Post>();
        } else {
            data.clear();
        }
        this.data.addAll(list);
    }

    /**
     * Throws NullPointerException when the row was built with a null list and setData has never
     * been called.
     */
    public boolean isEmptyRow() {
        return data.size() == 0;
    }

    public String getPosterType() {
        return posterType;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setLoaded(boolean loaded) {
        mIsLoaded = loaded;
    }

    /**
     * Needs an exact, case-sensitive match on the type; a null type gives false.
     */
    public boolean isFeaturedHero() {
        return "featured-hero".equals(this.type);
    }
}
