package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlenia.lsplat.TipsMessageHandler;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.longse.lsapc.lsacore.mode.Result;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The messages of one device, or of a group of devices, for one day (older generation). The day
 * is chosen at the top (today at first); pulling the list down asks refresh for it, and the
 * chosen messages are deleted with delete. The subclass asks for the messages and hands them to
 * showData. The device's id, or a JSON array of ids for a group, comes in the extra
 * "device_id_2". While the screen lives, each reply of the app's request path (AppCoreIml) is
 * posted on EventBus as a Result, to which the screen is subscribed.
 */
public abstract class EventGroupActivity extends HsBaseActivity {

    private static final String DEVICE_ID_2 = "device_id_2";

    /** Whether the next showData replaces the list (true) or adds to its end. */
    protected boolean isRefreshMode = true;

    private final Calendar day = Calendar.getInstance();
    private final List<IEventMessage> messages = new ArrayList<>();
    private final List<IEventMessage> chosen = new ArrayList<>();
    private boolean pageByPage = false;
    private TextView dateView;
    private TextView emptyView;
    private Button deleteButton;
    private MessageAdapter adapter;

    private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new Result(intent.getIntExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, 0),
                    intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1),
                    intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY)));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_event_group);
        getCustomTitleView().setTitleContent(R.string.msg_center);
        dateView = findViewById(R.id.event_group_date);
        emptyView = findViewById(R.id.event_group_empty);
        deleteButton = findViewById(R.id.event_group_delete);
        final SwipeRefreshLayout refreshLayout = findViewById(R.id.event_group_refresh);
        RecyclerView listView = findViewById(R.id.event_group_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EventGroupActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        day.set(year, month, dayOfMonth);
                        showDay();
                        refresh(dateStr());
                    }
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                refresh(dateStr());
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (pageByPage && newState == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.canScrollVertically(1) && !isLoadingShowing()) {
                    load(dateStr());
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<IEventMessage> select = new ArrayList<>(chosen);
                messages.removeAll(select);
                chosen.clear();
                showList();
                delete(select);
            }
        });

        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(replyReceiver,
                new IntentFilter(AppCoreIml.RESPONSE_DATA_ACTION));
        showDay();
        showList();
        refresh(dateStr());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(replyReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Asks for the first page of the day; dateStr is a time of that day in seconds. */
    public abstract void refresh(String dateStr);

    /** Asks for the next page of the day. */
    public abstract void load(String dateStr);

    /** Deletes the chosen messages, already taken off the list. */
    public abstract void delete(List<IEventMessage> select);

    /** Sets the screen up for IoT devices, whose list goes on page by page as it is scrolled to its end. */
    public void iotViewSetting() {
        pageByPage = true;
    }

    public String getDeviceId_2() {
        String deviceId = getIntent().getStringExtra(DEVICE_ID_2);
        return deviceId == null ? "" : deviceId;
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void dismissProgressDialog() {
        dismissLoading();
    }

    /** Shows a failed command's message through the app's error display. */
    public void handleError(int errorCode, int cmd, Object data) {
        TipsMessageHandler.getInstance().handleError(cmd, errorCode, data);
    }

    /** Shows a page of messages: in place of the list after a refresh, else at its end. */
    public void showData(List<?> list) {
        if (isRefreshMode) {
            messages.clear();
            chosen.clear();
        }
        for (Object item : list) {
            if (item instanceof IEventMessage) {
                messages.add((IEventMessage) item);
            }
        }
        showList();
    }

    private String dateStr() {
        return String.valueOf(day.getTimeInMillis() / 1000);
    }

    private void showDay() {
        dateView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()));
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        deleteButton.setEnabled(!chosen.isEmpty());
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_event_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final MessageHolder holder, int position) {
            final IEventMessage message = messages.get(position);
            holder.nameView.setText(message.name());
            holder.timeView.setText(timeFormat.format(new Date(message.time())));
            holder.itemView.setActivated(chosen.contains(message));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chosen.remove(message)) {
                        chosen.add(message);
                    }
                    showList();
                }
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;

        MessageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.event_group_item_name);
            timeView = itemView.findViewById(R.id.event_group_item_time);
        }
    }
}
