/*
 * Fills a list view with device names. The device whose MAC equals the one saved in PreferenceUtil
 * is drawn in 0xffcab487 and every other device in white.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import java.util.List;

/**
 * 蓝牙列表适配器
 *
 */
public class MyblutoothItemAdapter extends BaseAdapter {
    private List<MybluetoothDevice> devices;
    private Context context;


    public MyblutoothItemAdapter(List<MybluetoothDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }


    /**
     * Replaces the contents of the held list in place and then redraws, so the list object passed
     * to the constructor is changed.
     */
    public void refresh(List<MybluetoothDevice> listData) {
        devices.clear();
        devices.addAll(listData);
        notifyDataSetChanged();

    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they are not stable across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row and its tagged ViewHolder when one is given; only a new row is
        // inflated and has its TextView looked up.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_device, null);
            holder = new ViewHolder();
            holder.blename = (TextView) convertView.findViewById(R.id.blename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.blename.setText(devices.get(position).getName());
        // The saved MAC is read again on every bind, so a change to it shows once the list
        // redraws.
        String bleMac = PreferenceUtil.getInstance(context).getBleMac();
        if (devices.get(position).getMac().equals(bleMac)){
            holder.blename.setTextColor(0xffcab487);

        }else{
            holder.blename.setTextColor(0xffffffff);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView blename;
    }

}
