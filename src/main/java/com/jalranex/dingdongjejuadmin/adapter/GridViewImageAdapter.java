/*
 * Shows a grid of images, one cell per path or URL in a shared list of strings, loading each with
 * Glide and giving each cell a delete button that carries its path. The list, the delete listener
 * and the inflater are static fields set by the constructor, so every instance uses the values
 * from the most recently constructed adapter. The mutators change that list in place, and most
 * then call notifyDataSetChanged so the grid redraws; getList hands out the same list object.
 */
package com.jalranex.dingdongjejuadmin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.view.SquareImageView;

import java.util.List;

public class GridViewImageAdapter extends BaseAdapter {

    /**
     * Static, so a second constructor call replaces the list that every existing instance reads
     * and edits.
     */
    private static List<String> mList = null;
    private static View.OnClickListener delListener = null;

    private Context mContext = null;

    private static LayoutInflater inflater;
    private final int INVALID_ID = -1;

    private int layoutId = 0;

    public GridViewImageAdapter(Context context, int layoutId, List<String> objects, View.OnClickListener listener) {
        this.layoutId = layoutId;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mList = objects;

        delListener = listener;
    }


    @Override
    public int getCount() {
        // A null list counts as an empty grid rather than throwing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move when earlier items are removed.
        return i;
    }


    public void add(String object) {
        mList.add(object);
        notifyDataSetChanged();
    }

    public void set(int position, String object) {
        // Unlike the other mutators this does not call notifyDataSetChanged, so the change shows
        // only after a later notification or redraw.
        mList.set(position, object);
    }


    public void removeAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void remove(String object) {
        // Removes only the first equal path; if the path is absent the list is unchanged but the
        // grid is still notified.
        mList.remove(object);
        CUtil.d("on remove list : " + mList.toString());
        notifyDataSetChanged();
    }

    public void removeByPosition(int position) {
        // Removes by value, not by index, so duplicates shift the result: with [a, b, a] and
        // position 2 the first "a" goes, leaving [b, a].
        mList.remove(mList.get(position));
        notifyDataSetChanged();
    }

    public List<String> getList() {
        return mList;
    }

    public void  printList() {
        CUtil.d("list : " + mList.toString());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridImageViewHolder gridImageViewHolder;

        CUtil.d( "getView position :" + position);
        String imagePath = mList.get(position);
        CUtil.d( "getView imagePath :" + imagePath);

        // A fresh cell is inflated once and its two views cached in a holder on the tag; a
        // recycled cell reuses that holder and skips findViewById.
        if (convertView == null) {

            convertView = inflater.inflate( layoutId, null);

            gridImageViewHolder = new GridImageViewHolder();
            gridImageViewHolder.mediasel_iv_img = convertView.findViewById(R.id.imageViewCell);
            gridImageViewHolder.mediasel_btn_delete = convertView.findViewById(R.id.btnDeleteImage);

            convertView.setTag(gridImageViewHolder);

        } else {
            gridImageViewHolder = (GridImageViewHolder) convertView.getTag();
        }

        if (imagePath.contains("http")) {
            Glide.with(mContext).load(imagePath).into(gridImageViewHolder.mediasel_iv_img);
        } else {
            Glide.with(mContext).load(imagePath).into(gridImageViewHolder.mediasel_iv_img);
        }


        // One listener serves every cell, so it can tell which image to delete only from the tag
        // set next, which must be rewritten on each call because recycled cells still hold the
        // previous path.
        gridImageViewHolder.mediasel_btn_delete.setOnClickListener(delListener);
        // 이미지 경로를 tag 에 붙여서 보관한다.
        gridImageViewHolder.mediasel_btn_delete.setTag(imagePath);

        return convertView;
    }

    class GridImageViewHolder {
        SquareImageView mediasel_iv_img;
        ImageButton mediasel_btn_delete;
    }
}
