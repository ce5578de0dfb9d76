/*
 * Lists saved Bluetooth devices in sections. Each MyBleDeviceListBean is one section: its header
 * shows the tag name and its rows are its MybluetoothDevice entries. Rows in the section whose tag
 * equals the connected string are highlighted and show an update button. Tapping one opens a
 * control or EQ screen depending on the device type. Rows in other sections can be swiped to
 * reveal a delete button, unless the device MAC equals the one saved in PreferenceUtil.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MyBleDeviceListBean;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.ui.activity.BleDevicecontrolActivity;
import com.lorvivik.shanlingcontroller.ui.activity.EQActivity;
import com.lorvivik.shanlingcontroller.ui.activity.OTAActivity;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.view.SwipeMenuLayout;

import java.util.List;

import org.litepal.LitePal;

/**
 * Uses only headers and content rows; the footer type parameter is the plain ViewHolder and no
 * footer is ever created.
 */
public class BleDeviceListAdapter extends SectionedRecyclerViewAdapter<BleDeviceListAdapter.HeaderHolder, BleDeviceListAdapter.ContentHolder, RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<MyBleDeviceListBean> listData;
    private Context mContext;


    public BleDeviceListAdapter(List<MyBleDeviceListBean> listData, Context context) {
        this.listData = listData;
        this.mContext = context;
        // The inflater is built from the application context, while mContext keeps the given
        // context for strings, drawables and starting activities.
        mInflater = LayoutInflater.from(context.getApplicationContext());
    }


    @Override
    protected int getSectionCount() {
        // A null or empty list gives zero sections; otherwise there is one section per bean.
        if (listData == null || listData.size() == 0) {
            return 0;
        } else {
            return listData.size();
        }

    }

    @Override
    protected int getItemCountForSection(int section) {

        List<MybluetoothDevice> mybluetoothDevices = listData.get(section).getMybluetoothDevices();
        // A section whose device list is null or empty has zero rows.
        if (mybluetoothDevices == null|| mybluetoothDevices.size() == 0) {
            return 0;
        } else {
            return mybluetoothDevices.size();
        }
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, so the footer create method returns null and the footer bind
        // method does nothing.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.item_header, parent, false));
    }

    @Override
    protected ContentHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(mInflater.inflate(R.layout.item_content, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        if (listData != null&&listData.size()!=0) {
            String tagName = listData.get(section).getTagName();
            holder.tv_herader.setText(tagName);
        }

    }

    @Override
    protected void onBindItemViewHolder(ContentHolder holder, int section, int position, int flatPosition) {
        if (listData != null&&listData.size()!=0) {
            final List<MybluetoothDevice> infos = listData.get(section).getMybluetoothDevices();
            if(infos != null&&infos.size()!=0) {
                final String tagsName = listData.get(section).getTagName();
                final MybluetoothDevice mybluetoothDevice = infos.get(position);
                holder.tv_name.setText(mybluetoothDevice.getName());
                holder.tv_currentversion.setText(mContext.getString(R.string.current_version)+mybluetoothDevice.getCurrent_Version());
                // The section is chosen by comparing the tag name with the localized connected
                // string, so the tag text must match that resource exactly.
                if (tagsName.equals(mContext.getString(R.string.connected))) {
                    holder.rl_content.setBackground(mContext.getDrawable(R.drawable.item_check));
                    holder.iv_update.setVisibility(View.VISIBLE);
                    // Connected devices cannot be swiped, so they never show the delete button.
                    holder.swipeMenuLayout.setSwipeEnable(false);

                } else {
                    holder.rl_content.setBackground(mContext.getDrawable(R.drawable.item_diconnected));
                    holder.iv_update.setVisibility(View.GONE);
                    // A disconnected device whose MAC matches the saved BLE MAC also stays
                    // unswipable; any other disconnected device can be swiped to reveal delete.
                    if (mybluetoothDevice.getMac().equals(PreferenceUtil.getInstance(mContext).getBleMac())){
                        holder.swipeMenuLayout.setSwipeEnable(false);
                    }else{
                        holder.swipeMenuLayout.setSwipeEnable(true);
                    }

                }

                holder.iv_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //升级
                        startActivity(OTAActivity.class);
                    }
                });

                holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the database rows whose mac matches this device and removes the
                        // device from the section's in-memory list, so the redraw drops the row.
                        // It then closes the open swipe menu on this holder.
                        LitePal.deleteAll(MybluetoothDevice.class, "mac like ?", infos.get(position).getMac());
                        infos.remove(position);
                        notifyDataSetChanged();
                        holder.swipeMenuLayout.quickClose();
                    }
                });
                holder.rl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps act only in the connected section: type 3 opens the device control
                        // screen, type 2 opens the EQ screen, and any other type does nothing.
                        if (tagsName.equals(mContext.getString(R.string.connected))) {
                            switch (mybluetoothDevice.getType()) {
                                case 3:
                                    //启动蓝牙设备控制界面
                                    startActivity(BleDevicecontrolActivity.class);
                                    break;
                                case 2:
                                    //启动eq界面
                                    startActivity(EQActivity.class);
                                    break;
                            }
                        }

                    }
                });

            }

        }
    }

    /**
     * Starts the given activity from mContext with the extra "type" set to 2 for every target,
     * including OTAActivity.
     */
    private void startActivity(Class clazz) {
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra("type", 2);
        mContext.startActivity(intent);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    /**
     * Holds the views of one device row, including the SwipeMenuLayout whose swipe state is set
     * again on each bind.
     */
    static class ContentHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_currentversion, tv_delete;
        private ImageView iv_update;
        private SwipeMenuLayout swipeMenuLayout;
        private RelativeLayout rl_content;

        public ContentHolder(View itemView) {
            super(itemView);
            swipeMenuLayout = itemView.findViewById(R.id.sw);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_update = itemView.findViewById(R.id.iv_update);
            rl_content = itemView.findViewById(R.id.rl_content);
            tv_currentversion = itemView.findViewById(R.id.tv_currentversion);
            tv_delete = itemView.findViewById(R.id.tv_delete);

        }
    }


    static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView tv_herader;

        public HeaderHolder(View itemView) {
            super(itemView);
            tv_herader = itemView.findViewById(R.id.tv_herader);
        }


    }

}
