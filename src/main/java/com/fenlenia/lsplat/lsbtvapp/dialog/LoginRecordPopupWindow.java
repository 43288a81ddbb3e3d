/*
 * Provides a drop-down under an input field that suggests previously used account names. setData
 * keeps only the records with the account_login type. inputFilter rebuilds the shown list from the
 * accounts that contain the trimmed input, resizes the list for up to four rows, and returns
 * whether anything matched. Tapping a row dismisses the popup and reports the account through
 * clickItem. Tapping its delete icon removes that account from the shown list and reports it
 * through deleteItem.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

public class LoginRecordPopupWindow {
    private Context context;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private LoginHistoryAdapter adapter;
    private List<LoginRecord> histories = new ArrayList<>();
    private List<String> localHistory = new ArrayList<>();
    private LoginHistoryListener loginHistoryListener;

    public LoginRecordPopupWindow(Context context, int width) {
        // Only the application context is kept, and it is used for dp conversion and for inflating
        // item rows; the popup root itself is inflated with the caller's context.
        this.context = context.getApplicationContext();
        View root = View.inflate(context, R.layout.dialog_login_history, null);
        recyclerView = root.findViewById(R.id.history_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LoginHistoryAdapter();
        recyclerView.setAdapter(adapter);
        popupWindow = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setLoginHistoryListener(LoginHistoryListener loginHistoryListener) {
        this.loginHistoryListener = loginHistoryListener;
    }

    public void show(View anchor) {
        // Anchored directly below the given view with no offsets; its width comes from the
        // constructor, and its height wraps the list.
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.CENTER);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The input must not be null. Empty or blank input clears the matches and returns false
     * without refreshing the list. Example: with accounts alice, alina and bob, " ali " gives
     * [alice, alina], an 80dp list, and true.
     */
    public boolean inputFilter(String input) {
        localHistory.clear();
        input = input.trim();
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        for (LoginRecord record : histories) {
            // Once any stored account equals the input exactly, this returns false immediately,
            // without resizing or refreshing the list.
            if (record.getAccount().equals(input)) {
                return false;
            }
            if (record.getAccount().contains(input)) {
                localHistory.add(record.getAccount());

            }
        }


        if (adapter != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // at most four rows of 40dp are shown
            if (localHistory.size() > 4) {
                // 160dp is four 40dp rows; any further matches scroll inside that height.
                layoutParams.height = SizeUtil.dp2px(160, context);
            } else {
                layoutParams.height = SizeUtil.dp2px(localHistory.size() * 40, context);
            }
            recyclerView.setLayoutParams(layoutParams);
            adapter.notifyDataSetChanged();
        }
        return localHistory.size() > 0;
    }


    /**
     * The list must not be null, and null records are skipped. The displayed suggestions are not
     * refreshed until the next inputFilter call.
     */
    public void setData(List<LoginRecord> records) {
        histories.clear();
        for (LoginRecord record : records) {
            if (record != null && "account_login".equals(record.getLoginType())) {
                histories.add(record);
            }
        }

    }

    class LoginHistoryAdapter extends RecyclerView.Adapter<LoginHistoryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.login_history_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.localeText.setText(localHistory.get(position));
            // The account text is stored as a tag, so the click handlers act on the row's value
            // rather than a position captured at bind time.
            holder.delImg.setTag(localHistory.get(position));
            holder.layout.setTag(localHistory.get(position));
            holder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginHistoryListener != null) {
                        Object tag = v.getTag();
                        if (tag instanceof String) {
                            // Finds the row's current index by value, defaulting to 0, so
                            // notifyItemRemoved animates the correct row.
                            int index = 0;
                            for (int i = 0; i < localHistory.size(); i++) {
                                if (localHistory.get(i).equals(tag)) {
                                    index = i;
                                }
                            }
                            // Only the shown matches change here, not histories, so the account
                            // returns on the next inputFilter call unless setData receives an
                            // updated list.
                            localHistory.remove(tag);
                            notifyItemRemoved(index);
                            loginHistoryListener.deleteItem((String) tag);
                        }
                    }
                }
            });
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the listener is told, whether or not a listener
                    // is set.
                    popupWindow.dismiss();
                    if (loginHistoryListener != null) {
                        Object tag = v.getTag();
                        if (tag instanceof String) {
                            loginHistoryListener.clickItem((String) tag);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return localHistory.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView localeText;
            ImageView delImg;
            LinearLayout layout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                localeText = itemView.findViewById(R.id.str);
                delImg = itemView.findViewById(R.id.del);
                layout = itemView.findViewById(R.id.history_layout);
            }
        }

    }

    public interface LoginHistoryListener {
        void clickItem(String text);

        void deleteItem(String text);
    }
}
