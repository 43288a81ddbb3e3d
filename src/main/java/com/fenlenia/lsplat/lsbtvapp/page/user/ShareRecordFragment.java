/*
 * Lists the share records returned by DeviceShareDataViewModel, using the same layout as the
 * receiver screen. On view creation it shows loading and requests the records. Each non-null
 * emission replaces shareRecordAppList, refreshes the adapter and switches between the list and an
 * empty placeholder with the base class's animation helpers. The adapter reads the fragment's list
 * directly and shows each record's device image, name and id.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.device.DeviceShareDataViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IShareRecordApp;

import java.util.ArrayList;
import java.util.List;

public class ShareRecordFragment extends HsBaseFragment {
    private  RecyclerView recyclerView;
    private  View emptyView;
    private  View rootView;
    /**
     * Backing list for the adapter. Only the record observer changes it, and it calls
     * notifyDataSetChanged after each change.
     */
    private final List<IShareRecordApp> shareRecordAppList = new ArrayList<>();
    private DeviceShareDataViewModel deviceShareDataViewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.share_receiver_fg_layout,null);
        rootView = view.findViewById(R.id.root_bg_ctrl);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_icon_share);

        // Rows are inflated without a parent, so these defaults decide their params. Each row
        // fills the width and wraps its height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(new Adapter());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceShareDataViewModel = ViewModelProviders.of(this).get(DeviceShareDataViewModel.class);
        deviceShareDataViewModel.getShareRecordAppLiveData().observe(getViewLifecycleOwner(), new Observer<List<IShareRecordApp>>() {
            @Override
            public void onChanged(List<IShareRecordApp> iShareRecordApps) {
                // Cleared on every emission, including a null list, which leaves the previous
                // content on screen.
                dismissLoading();
                if (iShareRecordApps != null) {
                    // Every emission replaces the list as is. Nothing is sorted or
                    // deduplicated.
                    shareRecordAppList.clear();
                    shareRecordAppList.addAll(iShareRecordApps);
                    // An empty list turns the background white and shows the empty placeholder in
                    // place of the list.
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        if(shareRecordAppList.size()>0){
                            animationDismissView(emptyView);
                            rootView.setBackgroundResource(R.color.homeUserBackground);
                            animationShowView(recyclerView);
                        }else{
                            rootView.setBackgroundResource(R.color.white);
                            animationDismissView(recyclerView);
                            animationShowView(emptyView);
                        }
                    }
                }
            }
        });

        // Loading is shown before the request, and the record observer dismisses it.
        showLoading();
        deviceShareDataViewModel.requestShareRecordData();

    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's width comes from the layout manager's default
            // params.
            View view = View.inflate(requireContext(),R.layout.share_dev_item,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            IShareRecordApp iShareRecordApp =shareRecordAppList.get(position);

            final int deviceType = iShareRecordApp.deviceType();
            // 1 shows the IPC image and any other odd value shows the NVR image. Even values show
            // no image.
            if(deviceType==1){
                holder.deviceImageView.setImageResource(R.mipmap.image_ipc);
            }else if((deviceType&1)>0){
                holder.deviceImageView.setImageResource(R.mipmap.img_nvr);
            }else{
                holder.deviceImageView.setImageDrawable(null);
            }

            holder.deviceNameTextView.setText(iShareRecordApp.deviceName());
            holder.deviceIdTextView.setText(iShareRecordApp.deviceId());

        }

        @Override
        public int getItemCount() {
            return shareRecordAppList.size();
        }
    }

    /**
     * Looks up the three row views once per inflated row. The device id text goes into the view
     * with id device_type.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
         ImageView deviceImageView;
         TextView deviceNameTextView;
         TextView deviceIdTextView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceIdTextView = itemView.findViewById(R.id.device_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if(tag instanceof Integer){
                        final int position = (int) tag;
                        IShareRecordApp got = shareRecordAppList.get(position);
                    }
                }
            });

        }
    }
}
