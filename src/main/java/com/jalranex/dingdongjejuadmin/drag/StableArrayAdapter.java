/*
 * Backs a list of image rows, each a local file path or a web address, with a delete and a modify
 * button on every row. The constructor gives each path an ID equal to its starting index and add
 * hands out the next ID, so getItemId can return the same ID for an item wherever it sits. getView
 * builds or reuses a row through ViewHolder, loads its picture and tags the delete button with the
 * row position so the shared delete listener can tell which row was pressed. The list, inflater
 * and listeners are static, so the newest adapter's values serve every instance.
 */
package com.jalranex.dingdongjejuadmin.drag;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.util.CUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StableArrayAdapter extends ArrayAdapter<String>{
    /**
     * The same list object is handed to ArrayAdapter, so getItem and getCount see the same
     * contents; because it is static, constructing another adapter replaces it for all instances.
     */
    private  static List<String>	mList			= null;
    private  int layoutId	= 0;
    /**
     * Maps each item string to its ID; a duplicate string overwrites its earlier entry, so the map
     * can hold fewer entries than the list.
     */
    private Map<String, Integer> mIdMap = new ConcurrentHashMap<String, Integer>();
    private Context 				mContext	= null;
    private static LayoutInflater	inflater	= null;
    private static View.OnClickListener ctrlListener = null;
    private static View.OnClickListener delListener = null;
    public StableArrayAdapter(Context context, int resource, List<String> objects, View.OnClickListener ctrl, View.OnClickListener del) {
        super(context, resource, objects);
        this.layoutId = resource;
        if(objects.size() > 0) {
            // IDs are starting indexes: for [a, b, c] the map becomes a=0, b=1, c=2.
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
                CUtil.d("mIdMap.put : "+i);
            }
        }
        mContext = context;
        inflater = LayoutInflater.from( mContext );
        mList = objects;
        ctrlListener = ctrl;
        delListener = del;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        String imagePath = mList.get(position);
        ImageView mediasel_iv_img;
        ImageView mediasel_btn_delete;
        ImageView mediasel_btn_modify;
        if (convertView == null) {
            //해당 레이아웃은 리스트 각 항목의 모양이다!
            convertView = inflater.inflate(layoutId, null);
            mediasel_iv_img = convertView.findViewById(R.id.mediasel_iv_img);
            mediasel_btn_delete = convertView.findViewById(R.id.mediasel_btn_delete);
            mediasel_btn_modify = convertView.findViewById(R.id.mediasel_btn_modify);
            mediasel_btn_modify.setOnClickListener(ctrlListener);
            mediasel_btn_delete.setOnClickListener(delListener);
            mediasel_btn_modify.setTag(convertView);
            // Paths containing "http" load asynchronously through Glide; anything else is decoded
            // from a local file on the calling thread, and a file that can't be decoded gives a
            // null bitmap and an empty image.
            if(imagePath.contains("http")){
                Glide
                        .with(mContext)
                        .load(imagePath)
                        .into(mediasel_iv_img);
            }else {
                mediasel_iv_img.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mediasel_iv_img = mediasel_iv_img;
            viewHolder.mediasel_btn_modify = mediasel_btn_modify;
            viewHolder.mediasel_btn_delete = mediasel_btn_delete;
            convertView.setTag(viewHolder);
        }else {
            ViewHolder holder = (ViewHolder)convertView.getTag();
            mediasel_iv_img = holder.mediasel_iv_img;
            mediasel_btn_delete = holder.mediasel_btn_delete;
            if(imagePath.contains("http")){
                Glide
                        .with(mContext)
                        .load(imagePath)
                        .into(mediasel_iv_img);
            }else {
                mediasel_iv_img.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
            // A reused row starts with its delete button hidden; only a freshly inflated row keeps
            // the visibility set in the layout.
            if(mediasel_btn_delete.getVisibility() == View.VISIBLE){
                mediasel_btn_delete.setVisibility(View.INVISIBLE);
            }
        }
        // Both paths refresh this tag, so the delete listener gets the current position rather
        // than the one a reused row first showed.
        mediasel_btn_delete.setTag(position);

        return convertView;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void add(String object) {
        mList.add(object);
        // The next ID is the map size: with IDs 0 to 2 in use, the new item gets 3.
        mIdMap.put(object, mIdMap.size());
        notifyDataSetChanged();
    }
    public void removeAll(){
        mList.clear();
        mIdMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the list shrinks; the ID map keeps every entry, so the remaining items keep the IDs
     * they already had.
     */
    public void remove(String object) {
        mList.remove(object);
        notifyDataSetChanged();
    }

    private final int INVALID_ID = -1;
    @Override
    public long getItemId(int position) {
        // Bounds come from the number of IDs; the item's ID is then looked up by its string.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        String item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        // IDs are reported as stable only below API level 20 (KITKAT_WATCH).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    static class ViewHolder{
        ImageView mediasel_iv_img;
        ImageView mediasel_btn_delete;
        ImageView mediasel_btn_modify;
    }
}
