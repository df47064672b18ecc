package com.dalvavan.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalvavan.mobile.databinding.FloatingMessageRowBinding;
import com.dalvavan.mobile.model.InstantMessageModel;

import java.util.ArrayList;

/**
 * Shows each instant message's title in the floating bubble's list.
 */
public class FloatingListAdapter extends ArrayAdapter<InstantMessageModel> {

    public FloatingListAdapter(ArrayList<InstantMessageModel> data, Context context) {
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FloatingMessageRowBinding binding = convertView == null
                ? FloatingMessageRowBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : FloatingMessageRowBinding.bind(convertView);
        binding.floatigMessage.setText(getItem(position).getmTitle());
        return binding.getRoot();
    }
}
