/*
 * Lists group names in a ListView. A tap on a row starts MembersInSelectedGrpActivity with that
 * group's id and name as the extras gid and gname.
 */
package com.lanbetro.location360;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the name of each group; tapping one opens its members. The map goes from group id to name.
 */
public class GroupListAdapter extends ArrayAdapter<String> {

    /**
     * The map's keys, copied from the same unmodified HashMap as the values given to the
     * superclass, so both iterate in the same order and the id at each position belongs to the
     * name shown there.
     */
    private final ArrayList<String> groupIds;

    public GroupListAdapter(Context context, HashMap<String, String> groups) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(groups.values()));
        groupIds = new ArrayList<>(groups.keySet());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The default row may be recycled, so the listener is set again on every bind; it captures
        // this call's position.
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent members = new Intent(getContext(), MembersInSelectedGrpActivity.class);
                members.putExtra("gid", groupIds.get(position));
                members.putExtra("gname", getItem(position));
                getContext().startActivity(members);
            }
        });
        return row;
    }
}
