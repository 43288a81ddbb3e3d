/*
 * Lists the IPC channels bound to an NVR in a RecyclerView, with one card for each
 * NvrLocalChannelInfo in nvrLocalChannelInfoList. The adapter reads that list directly. Each card
 * stores its position in the tags of its edit and delete buttons, and the listeners, set once per
 * ViewHolder, read that tag when clicked. Delete builds a JSON object with action "delete" and the
 * channel value from getChannel, then passes it to deviceConfig.setting, using the config object
 * inherited from BaseDeviceConfigActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.work.data.NvrLocalChannelInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NvrIpcManagerActivity extends BaseDeviceConfigActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter. onBindViewHolder and the delete listener both read it by
     * position, so any change to it needs an adapter notify call before the next bind.
     */
    private List<NvrLocalChannelInfo> nvrLocalChannelInfoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Colors are set before super.onCreate, in the same order the other config screens here
        // use.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground) , getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_nvr_ipc_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.bind_ipc_dev);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        recyclerView = findViewById(R.id.recyclerview);
        // Items are inflated with a null parent, so they carry no layout params and RecyclerView
        // falls back to these defaults. The MATCH_PARENT width makes each card fill the row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 12dp below every card, the last one included, converted to pixels for the
                // current display density.
                outRect.bottom = SizeUtil.dp2px(12f,NvrIpcManagerActivity.this);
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
        IDeviceConfig deviceConfig = this.deviceConfig;
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-edit";
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = View.inflate(NvrIpcManagerActivity.this, R.layout.ipc_manager_item, null);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            NvrLocalChannelInfo nvrLocalChannelInfo = nvrLocalChannelInfoList.get(position);
            // The tags hold the zero-based index because they are written before position is
            // incremented below. This lets the click handlers index the list directly.
            holder.deleteView.setTag(position);
            holder.editorView.setTag(position);
            holder.ipcNameTextView.setText(nvrLocalChannelInfo.getChannelName());
            position++;
            // The displayed number is one-based and padded to two digits below ten: position 0
            // shows "01", position 9 shows "10", and position 99 shows "100".
            holder.ipcNumberTextView.setText(position < 10 ? "0" + position : position +"" );
            // Each detail line is the localized label, a colon, then the raw value from the
            // channel info.
            holder.ipTextView.setText(getString(R.string.ip) + ":" +nvrLocalChannelInfo.getIp());
            holder.protocolTextView.setText(getString(R.string.protocol_type) + ":" +nvrLocalChannelInfo.getProtocolType());
            holder.portTextView.setText(getString(R.string.port_str) + ":" + nvrLocalChannelInfo.getPort());
        }

        @Override
        public int getItemCount() {
            return nvrLocalChannelInfoList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView ipcNameTextView;
        private TextView ipcNumberTextView;
        private TextView ipTextView;
        private TextView protocolTextView;
        private TextView portTextView;
        private View editorView;
        private View deleteView;

        public ViewHolder(@NonNull View itemView) {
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
                    // Recovers the bound row index from the tag, falling back to 0 when the tag is
                    // not an Integer.
                    Object tag = v.getTag();
                    int position = 0;
                    if (tag instanceof Integer){
                        position = (int) tag;
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // Clicks are ignored on a button whose tag was never set by a bind.
                    if (tag instanceof Integer){
                        int position = (int) tag;
                        JSONObject jsonObject = new JSONObject();
                        // If a put throws, the exception is dropped and the object is sent with
                        // whatever fields were already added.
                        try {
                            jsonObject.put("action","delete");
                            jsonObject.put("channel",nvrLocalChannelInfoList.get(position).getChannel());
                        } catch (Exception e) {

                        }
                        // Sends the JSON string under a fixed numeric setting id. This handler
                        // does not change nvrLocalChannelInfoList itself.
                        deviceConfig.setting(-2147483528,jsonObject.toString());
                    }
                }
            });
        }
    }
}
