/*
 * Supplies ListView rows from the list of sound titles it is given, the same list object
 * ListController sorted, so rows show in sorted order. Each row shows its title and tags its share
 * and play buttons with it, which is how MainActivity.onClick learns which sound a tap refers to.
 */
package com.galtania.animals;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class StableArrayAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> items;

    public StableArrayAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so each row's tags
        // always match its position.
        View vi = mInflater.inflate(R.layout.list_item, parent, false);
        TextView tv = vi.findViewById(R.id.tvTitle); // sound title
        String songName = items.get(position);
        tv.setText(songName); // setting sound title to TextView
        ImageView ivShareBtn = vi.findViewById(R.id.btn_share); // share button
        ivShareBtn.setTag(songName);
        ImageView ivPlayBtn = vi.findViewById(R.id.btn_play); // play button
        ivPlayBtn.setTag(songName);
        return vi;
    }

    /**
     * The id of a row is simply its position in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
