/*
 * Shows an array of strings in a list or spinner, one row per string, each inflated from
 * layout_simple_sp_domains with its text allowed to wrap onto several lines.
 */
package com.dorlavia.office.key.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.office.key.R;

import org.holoeverywhere.widget.ArrayAdapter;

public class DomainAdapter extends ArrayAdapter<String>{
    LayoutInflater inflater;
    /**
     * Same array handed to the superclass; getView indexes it by position.
     */
    String[] domains;
    public DomainAdapter(Context context, int resourceId,
            String[] objects) {
        super(context, resourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        domains=objects;
    }
    
    public View getView(int position, View convertView, ViewGroup parent){  
        View view = convertView;
        // Only a missing view is inflated; a recycled one is reused and just gets new text.
        if(view == null)  
        {  
          view = inflater.inflate(R.layout.layout_simple_sp_domains, null);  
        }  
        TextView tv_text=view.findViewById(R.id.tv_text);
        tv_text.setSingleLine(false);
        tv_text.setText(domains[position]);
        return view; 
    }
}
