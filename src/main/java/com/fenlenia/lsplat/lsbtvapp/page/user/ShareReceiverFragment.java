/*
 * Shows the device shares other users have sent to this account and lets the user accept one. On
 * view creation it shows loading and asks DeviceShareDataViewModel for the receiver list. Each
 * emission is merged into shareReceiverList and sorted newest first, and then the list or an empty
 * placeholder is shown. Tapping an enabled accept button stores the row in currentPosition and
 * asks the view model to accept that item. A true result on the agree LiveData then marks that row
 * accepted and redraws only it. Both observers follow the view lifecycle, and the adapter and
 * holders read the fragment's list directly.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.graphics.Rect;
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

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.device.DeviceShareDataViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IShareReceiver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShareReceiverFragment extends HsBaseFragment {
    private  View rootView;
    private  View emptyView;
    private  RecyclerView recyclerView;

    private DeviceShareDataViewModel deviceShareDataViewModel;

    /**
     * Accumulates across emissions. Items are only added, when not already present by equals, and
     * never removed, so a receiver missing from a later emission stays on screen.
     */
    private final List<IShareReceiver> shareReceiverList = new ArrayList<>();
    /**
     * Row whose accept request is pending, or -1 for none. The click handler sets it, and it is
     * reset only after a true agree result for an in-range row.
     */
    private int currentPosition = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.share_receiver_fg_layout,null);
        rootView = view.findViewById(R.id.root_bg_ctrl);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView =view.findViewById(R.id.empty_icon_share);

        // Rows are inflated without a parent, so they carry no layout params of their own and
        // RecyclerView falls back on these defaults. The override makes each row full width rather
        // than wrap-content wide.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);


        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12dp gap below every row, including the last.
                outRect.bottom = SizeUtil.dp2px(12f,requireContext());
            }
        });
        recyclerView.setAdapter(new Adapter());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceShareDataViewModel = ViewModelProviders.of(this).get(DeviceShareDataViewModel.class);
        deviceShareDataViewModel.getShareReceiverLiveData().observe(getViewLifecycleOwner(), new Observer<List<IShareReceiver>>() {
            @Override
            public void onChanged(List<IShareReceiver> iShareReceivers) {
                // Loading is cleared on every emission, including a null one, which leaves the
                // list and visibility untouched.
                dismissLoading();
                if (iShareReceivers != null) {
                    for(IShareReceiver iShareReceiver:iShareReceivers){
                        // Duplicate detection relies on the equals method of the IShareReceiver
                        // implementation.
                        if(!shareReceiverList.contains(iShareReceiver)){
                            shareReceiverList.add(iShareReceiver);
                        }
                    }
                    // Sorts newest first. For share times 100 and 200, Long.compare gives -1, and
                    // negating it gives 1, so the item at 100 goes after the item at 200.
                    Collections.sort(shareReceiverList, new Comparator<IShareReceiver>() {
                        @Override
                        public int compare(IShareReceiver o1, IShareReceiver o2) {
                            // A null entry compares equal to everything, so it has no defined
                            // place in the order.
                            if(o1==null || o2 == null){
                                return 0;
                            }
                            return -1 * Long.compare(o1.shareTime(),o2.shareTime());
                        }
                    });

                    // Visibility is updated only while an adapter is attached. An empty merged
                    // list shows the white background and the empty placeholder instead of the
                    // list.
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                       if(shareReceiverList.size()>0){
                           emptyView.setVisibility(View.GONE);
                           rootView.setBackgroundResource(R.color.homeUserBackground);
                           recyclerView.setVisibility(View.VISIBLE);
                       }else{
                           rootView.setBackgroundResource(R.color.white);
                           recyclerView.setVisibility(View.GONE);
                           emptyView.setVisibility(View.VISIBLE);

                       }
                    }
                }
            }
        });
        deviceShareDataViewModel.getAgreeLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // A false or null result changes nothing and leaves currentPosition as it was. The
                // range check keeps -1 and out-of-range positions from reaching get.
                if (Boolean.TRUE.equals(aBoolean)) {
                    if (currentPosition >= 0 && currentPosition < shareReceiverList.size()) {
                        IShareReceiver shareItem = shareReceiverList.get(currentPosition);
                        // Changes the item in place. notifyItemChanged then rebinds only this row,
                        // where the new agreeStatus decides the button state.
                        shareItem.setAgreeStatus();
                        recyclerView.getAdapter().notifyItemChanged(currentPosition);
                        currentPosition = -1;
                    }
                }
            }
        });

        // Loading is shown before the request, and the first receiver emission or agree result
        // dismisses it.
        showLoading();
        deviceShareDataViewModel.requestShareReceiverData();
    }





    /**
     * Binds shareReceiverList directly, so every change to that list must be followed by a notify
     * call.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(),R.layout.share_receiver_item,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            IShareReceiver iShareReceiver = shareReceiverList.get(position);
            // Stores the bind-time position on the button, because the click listener is set once
            // in the holder's constructor and stays the same across rebinds.
            holder.agreeTextView.setTag(position);

            final int deviceType = iShareReceiver.deviceType();
            // 1 shows the IPC image and 2 shows the NVR image. Any other odd value shows the
            // channel image. Even values other than 2 clear the image.
            if(deviceType == 1){
                holder.deviceImgView.setImageResource(R.mipmap.image_ipc);
            }else if(deviceType == 2){
                holder.deviceImgView.setImageResource(R.mipmap.img_nvr);
            }else if((deviceType&1)>0){
                holder.deviceImgView.setImageResource(R.mipmap.device_channel);
            }else {
                holder.deviceImgView.setImageDrawable(null);
            }

            holder.deviceNameTextView.setText(iShareReceiver.deviceName());
            holder.deviceIdTextView.setText(iShareReceiver.deviceId());
            holder.shareUserTextView.setText(iShareReceiver.shareFromUser());

            // Taken as milliseconds since the epoch and formatted in the device's default locale
            // and time zone.
            long shareTime = iShareReceiver.shareTime();
            holder.shareTimeTextView.setText(DateFormat.getDateTimeInstance().format(new Date(shareTime)));

            final int agreeStatus = iShareReceiver.agreeStatus();
            // Only status 1 leaves the button enabled, so only those rows can start an accept
            // request. Statuses 2 and 4 show a disabled label, and any other value hides the
            // button while keeping its space.
            if(agreeStatus == 2){
                holder.agreeTextView.setEnabled(false);
                holder.agreeTextView.setText(R.string.share_approved);
                holder.agreeTextView.setVisibility(View.VISIBLE);
            }else if(agreeStatus==1){
                holder.agreeTextView.setEnabled(true);
                holder.agreeTextView.setText(R.string.sure);
                holder.agreeTextView.setVisibility(View.VISIBLE);
            }else if(agreeStatus==4){
                holder.agreeTextView.setEnabled(false);
                holder.agreeTextView.setText(R.string.service_inactive);
                holder.agreeTextView.setVisibility(View.VISIBLE);
            }else {
                holder.agreeTextView.setEnabled(false);
                holder.agreeTextView.setText("");
                holder.agreeTextView.setVisibility(View.INVISIBLE);
            }


        }

        @Override
        public int getItemCount() {
            return shareReceiverList.size();
        }
    }

    /**
     * Looks up the row views once per inflated row. The device id text goes into the view with id
     * service_status, and the accept button is the view with id to_pay_menu.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
         ImageView deviceImgView;
         TextView deviceNameTextView;
         TextView deviceIdTextView;
         TextView agreeTextView;
         TextView shareUserTextView;
         TextView shareTimeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImgView = itemView.findViewById(R.id.device_image);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceIdTextView = itemView.findViewById(R.id.service_status);
            agreeTextView = itemView.findViewById(R.id.to_pay_menu);
            shareUserTextView = itemView.findViewById(R.id.share_user);
            shareTimeTextView = itemView.findViewById(R.id.share_time);

            // Reads the position from the tag set during binding, stores it in currentPosition and
            // shows loading until the agree LiveData answers.
            agreeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if(tag instanceof Integer){
                        final int position = (int) tag;

                        IShareReceiver iShareReceiver = shareReceiverList.get(position);
                        if(iShareReceiver!=null){
                            currentPosition = position;
                            showLoading();
                            deviceShareDataViewModel.agreeShareItem(iShareReceiver);
                        }
                    }
                }
            });
        }
    }


}
