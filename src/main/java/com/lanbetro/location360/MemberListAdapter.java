/*
 * Lists member names in a simple one-line row. Only the map's values are kept; the user ids are
 * dropped, so rows carry no id.
 */
package com.lanbetro.location360;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the name of each member of a group. The map goes from user id to name.
 */
public class MemberListAdapter extends ArrayAdapter<String> {

    public MemberListAdapter(Context context, HashMap<String, String> members) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(members.values()));
    }
}
