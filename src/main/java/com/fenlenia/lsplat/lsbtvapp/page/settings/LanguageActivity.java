/*
 * Shows the language choices from the language_arrays resource as a list with a check mark on one
 * row, and saves the choice when the title bar's finish button is tapped. The selected index is
 * kept in currentLanguagePosition, a field shared by the LiveData observer, the adapter's bind
 * step and the row click handler. onCreate shows a loading indicator and asks AppLanguageViewModel
 * for the current language. The observer then hides the indicator, moves the check mark to the
 * reported index and scrolls the nested scroll view to that row. Tapping rows only changes the
 * local selection; setLanguage is called once, with the final index, just before the activity
 * finishes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class LanguageActivity extends HsBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LanguageActivity.class));
    }

    private String[] languagesResourceList;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    private AppLanguageViewModel appLanguageViewModel;
    /**
     * Row 0 is drawn as selected until the view model reports the saved index.
     */
    private int currentLanguagePosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.language);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on rows only change currentLanguagePosition, so the choice is saved here,
                // just before the screen closes.
                appLanguageViewModel.setLanguage(currentLanguagePosition);
                finish();
            }
        });
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }
        languagesResourceList = getResources().getStringArray(R.array.language_arrays);
        recyclerView = findViewById(R.id.language_recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        // Rows are inflated with a null parent and so have no layout params of their own, which
        // makes RecyclerView fall back to these defaults; MATCH_PARENT width lets each row span
        // the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter();
        recyclerView.setAdapter(adapter);
        appLanguageViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(AppLanguageViewModel.class);
        appLanguageViewModel.getLanguageLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                dismissLoading();
                currentLanguagePosition = index;
                // The rows were first bound with position 0 selected, so row 0 is rebound to hide
                // its check mark. For example, if the index 3 arrives, rows 0 and 3 are rebound;
                // if 0 arrives, only row 0 is.
                if (currentLanguagePosition != 0) {
                    adapter.notifyItemChanged(0);
                }
                adapter.notifyItemChanged(currentLanguagePosition);
                scrollToPosition(currentLanguagePosition);
            }
        });
        showLoading();
        appLanguageViewModel.getCurrentLanguage();
    }

    /**
     * Does nothing when there is no nested scroll view, no recycler, or no child view at that
     * index yet. getChildAt uses the child index among attached views, which matches the adapter
     * position only while every row is attached.
     */
    private void scrollToPosition(int position) {
        if (getNestedScrollView() == null) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getChildAt(position) == null) {
            return;
        }
        // The offset is read now and captured by the posted runnable, which does the scrolling on
        // a later pass of the message queue.
        float y = recyclerView.getChildAt(position).getY();
        getNestedScrollView().post(new Runnable() {
            @Override
            public void run() {
                getNestedScrollView().fling(0);
                getNestedScrollView().smoothScrollTo(0, (int) y);
            }
        });
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = View.inflate(LanguageActivity.this, R.layout.item_language, null);
            return new LanguageViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            // The position is stored as the row view's tag so the click listener set in the view
            // holder can find out which row was tapped.
            holder.languageNameTextView.setText(languagesResourceList[position]);
            holder.chooseView.setVisibility(currentLanguagePosition == position ? View.VISIBLE : View.GONE);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the string array has been loaded in onCreate.
            return languagesResourceList == null ? 0 : languagesResourceList.length;
        }
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView languageNameTextView;
        private View chooseView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            languageNameTextView = itemView.findViewById(R.id.language_name);
            chooseView = itemView.findViewById(R.id.language_choose);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only views whose tag was set to an Integer in onBindViewHolder react. The
                    // old and new rows are both rebound, so exactly one check mark stays visible.
                    // For example, going from 2 to 0 hides the mark on row 2 and shows it on row
                    // 0; tapping the row that is already selected rebinds that same row twice.
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        int position = (int) tag;
                        int oldPosition = currentLanguagePosition;
                        currentLanguagePosition = position;
                        adapter.notifyItemChanged(oldPosition);
                        adapter.notifyItemChanged(currentLanguagePosition);
                    }
                }
            });
        }
    }

}
