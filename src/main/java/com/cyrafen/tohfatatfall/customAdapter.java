/*
 * Adapts a list of itemClass entries to list rows: ArrayAdapter holds the list and answers
 * getItem, while getView inflates item_list only when no recycled row is offered and fills its two
 * text views with the entry's two titles.
 */
package com.cyrafen.tohfatatfall;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class customAdapter extends ArrayAdapter<itemClass> {


    public customAdapter (@NonNull Context context, ArrayList<itemClass> resource) {
        // Layout id 0 is passed because getView does its own inflation.
        super(context,0, resource);
    }
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        itemClass item = getItem(position);
        // Reusing convertView avoids inflating a new row each time a row scrolls into view.
        if(convertView==null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list,parent,false);
        }
        TextView titleText2 = convertView.findViewById(R.id.txTitle2);
        titleText2.setText(item.getTitle2());

        TextView titleText = convertView.findViewById(R.id.txTitle);
        titleText.setText(item.getTitle());

        return convertView;
    }

}
