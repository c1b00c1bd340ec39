/*
 * Shows plain strings in the same row layout the contact picker uses, placing each string in the
 * row's user-name text view and reusing the view the ListView hands back.
 */
package com.selveno.call_a_com.Groups.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selveno.call_a_com.R;

import java.util.ArrayList;

public class GroupCirculateListAdapter extends ArrayAdapter<String> {

    private Context mContext;

    public GroupCirculateListAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated with a null parent, so its XML root layout parameters are not
        // applied. A reused row only has its name text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_circulate_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(getItem(position));

        return convertView;
    }
}
