/*
 * Stand-in for Google Maps' SupportMapFragment (Google Maps is a renderer that isn't to be had
 * here). Its view is a plain text view in which its GoogleMap lists what it holds; the map is
 * handed to getMapAsync's callback once that view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
        ready();
    }

    private void ready() {
        if (map != null && callback != null) {
            OnMapReadyCallback waiting = callback;
            callback = null;
            waiting.onMapReady(map);
        }
    }
}
