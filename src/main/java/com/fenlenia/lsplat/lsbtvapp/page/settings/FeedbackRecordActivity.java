/*
 * Shows the user's past feedback newest first, grouped under one date header for each day that has
 * entries. onCreate sets up the list and an observer, then asks FeedbackViewModel for the records.
 * On each result, shownDataList keeps the rows that were showing and dataList takes the new
 * entries. createDateAndSortImageData then inserts Calendar headers, sorts the rows, drops headers
 * for empty days and sends a DiffUtil update against the old rows. The adapter draws straight from
 * dataList and picks a row type from each element's class.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.settings.FeedbackInfo;
import com.fenlenia.lsplat.live.settings.FeedbackViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FeedbackRecordActivity extends HsBaseActivity {

    /**
     * Opens the record list with no extras; the records are fetched in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackRecordActivity.class));
    }

    private RecyclerView recyclerView;

    /**
     * The rows the adapter draws, with FeedbackInfo entries and Calendar day headers mixed
     * together. It is rebuilt on every result.
     */
    private final List<Object> dataList = new ArrayList<>();
    /**
     * Copy of the rows the adapter showed before the latest result arrived.
     */
    private final List<Object> shownDataList = new ArrayList<>();
    private FeedbackViewModel feedbackViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.feedback_record);
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated without a parent and so carry no layout params. This default gives
        // each row the full width and its own height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds an 8 dp gap below every row, headers included.
                outRect.bottom = SizeUtil.dp2px(8, FeedbackRecordActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());

        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }

        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        feedbackViewModel.getFeedbackListLiveData().observe(this, new Observer<List<FeedbackInfo>>() {
            @Override
            public void onChanged(List<FeedbackInfo> feedbackInfos) {
                dismissLoading();
                // The shown rows are copied before dataList is cleared, so the diff at the end of
                // createDateAndSortImageData can compare the old rows with the new ones.
                shownDataList.clear();
                shownDataList.addAll(dataList);
                dataList.clear();
                // A null result empties the list and redraws it all, with no diff.
                if (feedbackInfos == null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    return;
                }
                dataList.addAll(feedbackInfos);
                createDateAndSortImageData();
            }
        });
        showLoading();
        feedbackViewModel.getFeedbackList();
    }


    /**
     * Turns the raw entries in dataList into the displayed rows. It builds a Calendar header for
     * each day in range, sorts headers and entries newest first and removes headers that have no
     * entries under them. It then dispatches a DiffUtil update from the snapshot of the old rows.
     */
    private void createDateAndSortImageData() {
        // With no entries there is nothing to group, so the list is redrawn empty.
        if (dataList.size() == 0) {
            dataList.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            return;
        }
        // 两个间隔天之间填充日期item
        List<Object> dataListBak = new ArrayList<>();
        List<Object> dateAndItemList = new ArrayList<>();
        dataListBak.addAll(shownDataList);
        // The range ends come from the first and last entries as delivered, and whichever is
        // earlier starts the walk.
        long top = ((FeedbackInfo) dataList.get(0)).getTime();
        long bottom = ((FeedbackInfo) dataList.get(dataList.size() - 1)).getTime();
        Calendar topCalendar = Calendar.getInstance();
        topCalendar.setTimeInMillis(top);
        // Setting each end to the last millisecond of its day lets a header sort above every entry
        // of that same day. It also makes the day-by-day walk land exactly on the end day.
        topCalendar.set(Calendar.HOUR_OF_DAY, 23);
        topCalendar.set(Calendar.MINUTE, 59);
        topCalendar.set(Calendar.SECOND, 59);
        topCalendar.set(Calendar.MILLISECOND, 999);
        Calendar bottomCalendar = Calendar.getInstance();
        bottomCalendar.setTimeInMillis(bottom);
        bottomCalendar.set(Calendar.HOUR_OF_DAY, 23);
        bottomCalendar.set(Calendar.MINUTE, 59);
        bottomCalendar.set(Calendar.SECOND, 59);
        bottomCalendar.set(Calendar.MILLISECOND, 999);

        // Cloned so that stepping dayCalendar forward leaves the end calendars untouched.
        Calendar dayCalendar = (Calendar) (top <= bottom ? topCalendar : bottomCalendar).clone();
        Calendar endCalendar = top <= bottom ? bottomCalendar : topCalendar;

        // One header per calendar day from the earliest entry's day to the latest's. For example,
        // entries on the 3rd and the 7th give headers for days 3 through 7.
        while (!dayCalendar.after(endCalendar)) {
            dateAndItemList.add(dayCalendar.clone());
            dayCalendar.add(Calendar.DATE, 1);
        }
        dateAndItemList.addAll(dataList);
        Collections.sort(dateAndItemList, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object t1) {
                // Anything that is neither a Calendar nor a FeedbackInfo is treated as the current
                // time; only those two types are put in this list.
                long o1longTime = System.currentTimeMillis();
                if (o instanceof Calendar) {
                    o1longTime = ((Calendar) o).getTimeInMillis();
                } else if (o instanceof FeedbackInfo) {
                    o1longTime = ((FeedbackInfo) o).getTime();
                }
                long o2longTime = System.currentTimeMillis();
                if (t1 instanceof Calendar) {
                    o2longTime = ((Calendar) t1).getTimeInMillis();
                } else if (t1 instanceof FeedbackInfo) {
                    o2longTime = ((FeedbackInfo) t1).getTime();
                }
                // Negated to sort newest first. For example, the 7th's header at 23:59:59.999
                // comes before an entry at 10:00 on the 7th, which comes before the 6th's header.
                return Long.compare(o1longTime, o2longTime) * -1;
            }
        });

        // Marks each header that is directly followed by another header, meaning a day with no
        // entries. With entries on the 3rd and 7th, the sorted list is [H7, E7, H6, H5, H4, H3,
        // E3], which gives indexes 2, 3 and 4.
        List<Integer> deadDateList = new ArrayList<>();
        for (int i = 0; i < dateAndItemList.size(); i++) {
            if (dateAndItemList.get(i) instanceof Calendar) {
                if (i + 1 < dateAndItemList.size() && dateAndItemList.get(i + 1) instanceof Calendar) {
                    deadDateList.add(i);
                }
            }
        }
        KLog.d("debug media Calendar deadDateList = %s", deadDateList);
        // i advances on every step, so it counts positions in the list as it was before any
        // removal and matches the marked indexes. cursor stops the walk after the last marked
        // header, so the example above ends as [H7, E7, H3, E3].
        int i = 0;
        int cursor = 0;
        for (Iterator<Object> iterator = dateAndItemList.iterator(); iterator.hasNext(); ) {
            iterator.next();
            if (deadDateList.contains(i)) {
                iterator.remove();
                cursor++;
                if (deadDateList.size() == cursor) {
                    break;
                }
            }
            i++;
        }
        dataList.clear();
        dataList.addAll(dateAndItemList);
        // The old list is the snapshot of what the adapter showed before this result, so the
        // adapter moves from those rows to the new ones.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return dataListBak.size();
            }

            @Override
            public int getNewListSize() {
                return dataList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows match when equals holds; for Calendar headers this compares their time and
                // calendar settings.
                if (dataListBak.get(oldItemPosition).equals(dataList.get(newItemPosition))) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItemPosition == newItemPosition;
            }
        });
        result.dispatchUpdatesTo(recyclerView.getAdapter());
    }

    class Adapter extends RecyclerView.Adapter {
        /**
         * View type ids: a FeedbackInfo row uses the content type and every other row uses the
         * title type.
         */
        private static final int FEED_BACK_TITLE = 0x1ee;

        private static final int FEED_BACK_CONTENT = 0x304;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == FEED_BACK_TITLE) {
                View view = View.inflate(FeedbackRecordActivity.this, R.layout.feedback_title_item, null);
                return new TimeViewHolder(view);
            }
            View view = View.inflate(FeedbackRecordActivity.this, R.layout.feedback_content_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object itemObject = dataList.get(position);
            // Each holder is filled only when the row's object has the matching class.
            if (holder instanceof ViewHolder) {
                if (itemObject instanceof FeedbackInfo) {
                    FeedbackInfo feedbackInfo = (FeedbackInfo) itemObject;
                    ViewHolder viewHolder = (ViewHolder) holder;
                    viewHolder.typeTextView.setText(getFeedbackType(feedbackInfo.getType()));
                    viewHolder.contentTextView.setText(feedbackInfo.getMessage());
                }
            } else if (holder instanceof TimeViewHolder) {
                if (itemObject instanceof Calendar) {
                    // The header shows its day in the system locale's medium date style.
                    Calendar calendar = (Calendar) itemObject;
                    ((TimeViewHolder) holder).timeTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getSystemLocale()).format(new Date(calendar.getTimeInMillis())));
                }
            }
        }


        /**
         * Maps the stored type to its label. 0, 1 and 2 are the values FeedbackContentActivity
         * sends, and any other value shows as other issues.
         */
        private int getFeedbackType(int type) {
            if (type == 0) {
                return R.string.abnormal_feedback;
            }
            if (type == 1) {
                return R.string.function_suggestion;
            }
            if (type == 2) {
                return R.string.other_issues;
            }
            return R.string.other_issues;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (dataList.get(position) instanceof FeedbackInfo) {
                return FEED_BACK_CONTENT;
            } else {
                return FEED_BACK_TITLE;
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeTextView;
        TextView contentTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            typeTextView = itemView.findViewById(R.id.type_name);
            contentTextView = itemView.findViewById(R.id.feedback_value);
        }
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeTextView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_value);
        }
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
