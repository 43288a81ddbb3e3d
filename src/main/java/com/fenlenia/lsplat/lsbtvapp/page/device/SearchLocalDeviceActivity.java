/*
 * Runs a local-network device search through SearchLocalViewModel and lists the devices found.
 * onCreate sets up the list, observes the result LiveData, then starts the search. Each result
 * hides the loading view, shows the status image, and either replaces the list contents or
 * switches to the not-found state. Tapping a row opens AddSearchLocalDeviceActivity for that
 * device. The adapter and view holders read localDeviceList directly, so that list is the single
 * backing store for the UI.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.device.SearchLocalViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.LocalDevice;

import java.util.ArrayList;
import java.util.List;

public class SearchLocalDeviceActivity extends HsBaseActivity {

    /**
     * Backing list shared by the adapter and holders; it is changed only in the LiveData observer,
     * which runs on the main thread.
     */
    private final List<LocalDevice> localDeviceList = new ArrayList<>();
    /**
     * Reused for every row's address text and cleared before each bind.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    private RecyclerView recyclerView;
    private View searchLoadingView;
    private ImageView searchStatusImageView;
    private TextView searchStatusTextView;
    private SearchLocalViewModel searchLocalViewModel;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchLocalDeviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local_device);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.lan_search);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        searchLoadingView = findViewById(R.id.search_loading);
        searchStatusImageView = findViewById(R.id.search_ret_img);
        searchStatusTextView = findViewById(R.id.search_status);
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated with a null parent and carry no layout params, so RecyclerView falls
        // back to these defaults. Overriding them here makes each row fill the list width instead
        // of using the default wrap-content width.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12 dp gap below every row, including the last.
                outRect.bottom = SizeUtil.dp2px(12, SearchLocalDeviceActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        searchLocalViewModel = ViewModelProviders.of(this).get(SearchLocalViewModel.class);
        searchLocalViewModel.getSearchResultLiveData().observe(this, new Observer<List<LocalDevice>>() {
            @Override
            public void onChanged(List<LocalDevice> localDevices) {
                //回调结果listener
                animationDismissView(searchLoadingView);
                animationShowView(searchStatusImageView);
                // A null or empty result counts as "no device found". Either way the list is
                // cleared first, so rows from an earlier search do not remain.
                if (localDevices != null && localDevices.size() > 0) {
                    localDeviceList.clear();
                    localDeviceList.addAll(localDevices);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    searchStatusImageView.setImageResource(R.mipmap.search_local_complete);
                    // If formatting the found-count string fails, the exception is swallowed and
                    // the status keeps its previous text.
                    try {
                        searchStatusTextView.setText(getString(R.string.shake_device_found, String.valueOf(localDeviceList.size())));
                    } catch (Exception e) {

                    }
                } else {
                    localDeviceList.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    searchStatusImageView.setImageResource(R.mipmap.search_local_fail);
                    searchStatusTextView.setText(R.string.find_no_device);
                }
            }
        });
        // Shows the searching text until the first search result arrives.
        searchStatusTextView.setText(R.string.search_doing);
        searchLocalViewModel.search();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(SearchLocalDeviceActivity.this, R.layout.search_local_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return localDeviceList.size();
        }
    }

    /**
     * Each holder stores its bound position in the row's tag, and the click listener uses it to
     * look up the device in localDeviceList.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView deviceIconImageView;
        private TextView serialNumberTextView, ipAddressTextView;
        private View childView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceIconImageView = itemView.findViewById(R.id.device_icon);
            serialNumberTextView = itemView.findViewById(R.id.serial_number);
            ipAddressTextView = itemView.findViewById(R.id.ip_addr);
            childView = itemView.findViewById(R.id.item_child);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if (o instanceof Integer) {
                        int pos = (int) o;
                        LocalDevice localDevice = localDeviceList.get(pos);
                        AddSearchLocalDeviceActivity.start(SearchLocalDeviceActivity.this, localDevice);
                    }
                }
            });
        }

        public void setData(int pos) {
            childView.setTag(pos);
            LocalDevice localDevice = localDeviceList.get(pos);
            // Devices with more than one channel get the manage_nvr icon, and all others the
            // manage_ipc icon; for example, 4 channels shows manage_nvr.
            deviceIconImageView.setImageResource(localDevice.getDevChannelNum() > 1 ? R.mipmap.manage_nvr : R.mipmap.manage_ipc);
            serialNumberTextView.setText(localDevice.getDeviceId());
            stringBuilder.setLength(0);
            // Shows the address as "<ip> : <port>".
            stringBuilder.append(localDevice.getDeviceIp()).append(" : ").append(localDevice.getDevicePort());
            ipAddressTextView.setText(stringBuilder.toString());
        }
    }


}
