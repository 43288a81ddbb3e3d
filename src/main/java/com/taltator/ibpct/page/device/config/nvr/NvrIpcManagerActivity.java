/*
 * List screen for the IPC channels bound to an NVR. onCreate styles the status bar, background and
 * title, then builds a vertical RecyclerView with full-width rows and a bottom gap under each. The
 * inner Adapter renders one row per entry of nvrLocalChannelInfoList, which it shares with the
 * ViewHolder. Each bind stores the row position as a tag on the row's edit and delete controls.
 * The listeners, set once per holder, read that tag back on click. Delete turns the position into
 * a delete request for that entry's channel, sent through deviceConfig.setting.
 */
package com.taltator.ibpct.page.device.config.nvr;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.NvrLocalChannelInfo;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;
import com.common.apptools.SizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Nvr Ipc 配置
 */
public class NvrIpcManagerActivity extends BaseDeviceConfigActivity {

    private RecyclerView recyclerView;

    /**
     * The single data source for the adapter; row count and every bind read from it.
     */
    private List<NvrLocalChannelInfo> nvrLocalChannelInfoList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The colours are set before super.onCreate, so they are in place when the base class sets
        // up the window.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.myls_activity_nvr_ipc_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.bind_ipc_dev);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        recyclerView = findViewById(R.id.recyclerview);
        // Rows are inflated without a parent and so carry no layout params. RecyclerView then asks
        // this method for them, and it returns full width and wrap height instead of
        // LinearLayoutManager's wrap-both default.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NvrIpcManagerActivity.this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds the result of SizeUtil.dp2px for 12 below every row, the last one included.
                outRect.bottom = SizeUtil.dp2px(NvrIpcManagerActivity.this, 12);
            }
        });
        recyclerView.setAdapter(new Adapter());
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void showContent() {
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-edit";
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing a null parent leaves the row without layout params, which is why the layout
            // manager above supplies them.
            View view = View.inflate(NvrIpcManagerActivity.this, R.layout.myls_ipc_manager_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NvrLocalChannelInfo nvrLocalChannelInfo = nvrLocalChannelInfoList.get(position);
            // The position tags let the single listener on each control know which entry it
            // belongs to after the holder is reused for another row.
            holder.deleteView.setTag(position);
            holder.editorView.setTag(position);
            holder.ipcNameTextView.setText(nvrLocalChannelInfo.getChannelName());
            int index = (position + 1);
            // One-based numbers are padded to two digits: position 0 shows "01", position 9 shows
            // "10", and position 99 shows "100".
            holder.ipcNumberTextView.setText((index < 10 ? "0" : "") + index + "");
            // Each detail line is a localized label, a colon and the raw value, for example the
            // port string, ":" and the port.
            holder.ipTextView.setText(getString(R.string.ip) + ":" + nvrLocalChannelInfo.getIp());
            holder.protocolTextView.setText(getString(R.string.protocol_type) + ":" + nvrLocalChannelInfo.getProtocolType());
            holder.portTextView.setText(getString(R.string.port_str) + ":" + nvrLocalChannelInfo.getPort());
        }

        @Override
        public int getItemCount() {
            // There is exactly one row per list entry.
            return nvrLocalChannelInfoList.size();
        }
    }

    /**
     * Caches the row's views and installs the edit and delete listeners once. The listeners take
     * their position from the tag set on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView ipcNameTextView;

        private TextView ipcNumberTextView;

        private TextView ipTextView;

        private TextView protocolTextView;

        private TextView portTextView;

        private View editorView;

        private View deleteView;

        public ViewHolder(View itemView) {
            super(itemView);
            ipcNameTextView = itemView.findViewById(R.id.ipc_name);
            ipcNumberTextView = itemView.findViewById(R.id.ipc_number);
            ipTextView = itemView.findViewById(R.id.ipc_ip);
            protocolTextView = itemView.findViewById(R.id.ipc_protocol);
            portTextView = itemView.findViewById(R.id.ipc_port);
            editorView = itemView.findViewById(R.id.edit_ipc);
            deleteView = itemView.findViewById(R.id.delete_ipc);
            editorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // A non-Integer tag, such as an unbound view, is ignored.
                    if (tag instanceof Integer) {
                        int position = (int) tag;
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // Acts only on an Integer tag written by onBindViewHolder.
                    if (tag instanceof Integer) {
                        int position = (int) tag;
                        // Builds {"action":"delete","channel":<channel of the tagged entry>}.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("action", "delete");
                            jsonObject.put("channel", nvrLocalChannelInfoList.get(position).getChannel());
                        } catch (Exception e) {
                        }
                        // The request uses a different action code from the "current" requests
                        // sent by the alarm screens.
                        deviceConfig.setting(-2147483516, jsonObject.toString());
                    }
                }
            });
        }
    }
}
