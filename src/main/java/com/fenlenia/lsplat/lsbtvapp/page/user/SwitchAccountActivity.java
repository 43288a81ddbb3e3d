/*
 * Lists the saved accounts in a vertical list that ends in an "add account" row, and lets the user
 * switch to or delete any account other than the current one. On create it shows the loading view
 * and asks AccountViewModel for all accounts. The data observer copies them into accountInfoList,
 * which the inner Adapter and view holders read by position. Tapping another account unbinds push,
 * waits 3.5 s, then logs in with that account's stored account name and password. The login-result
 * observer then refreshes ad positions and redraws the list. The current account is the row whose
 * user id equals AppWorkCore.accountUserId.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.appview.swipemenu.SwipeMenuLayout;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.login.AccountViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends HsBaseActivity {
    private LoginViewModel loginViewModel;
    private AccountViewModel accountViewModel;
    private APPAdViewModel appAdViewModel;
    private RecyclerView recyclerView;
    /**
     * Adapter backing list. The data observer clears and refills it in place, so the adapter and
     * click handlers always read this same instance.
     */
    private final List<AccountInfo> accountInfoList = new ArrayList<>();
    private WarningDialogFragment warningDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, SwitchAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        //设置标题
        getCustomTitleView().setTitleContent(R.string.change_account);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        //初始化RecyclerView
        recyclerView = findViewById(R.id.recycler_view);
        // Rows are inflated with a null parent, so they carry no layout params and RecyclerView
        // falls back to this method. Without the override, each row would wrap its width instead
        // of filling the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new Adapter());
        //初始化登录的ViewModel
        loginViewModel =
                ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        // An explicit false only hides the loading view; a null result goes through as success. On success the
        // list is redrawn so the check mark moves to the new current account.
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (Boolean.FALSE.equals(aBoolean)) {
                    dismissLoading();
                    return;
                }
                appAdViewModel.refreshADPosition();
                // After a successful switch the loading view stays up another 1.5 s, while the
                // redraw below happens at once.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                }, 1500);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        accountViewModel.getData().observe(this, new Observer<List<AccountInfo>>() {
            @Override
            public void onChanged(List<AccountInfo> accountInfos) {
                // A null list is treated as empty, so the adapter still shows the single
                // add-account row.
                dismissLoading();
                accountInfoList.clear();
                if (accountInfos != null) {
                    accountInfoList.addAll(accountInfos);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Hidden again by the data observer once getAllAccount delivers its list.
        showLoading();
        accountViewModel.getAllAccount();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Row count is always accounts + 1, and the last position is the add-account row (type 1).
     * With 3 accounts the count is 4: positions 0–2 are accounts and 3 is the add row. With no
     * accounts, position 0 is the add row.
     */
    class Adapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View inflate = View.inflate(SwitchAccountActivity.this, R.layout.account_item, null);
                return new AccountViewHolder(inflate);
            } else {
                View inflate = View.inflate(SwitchAccountActivity.this, R.layout.add_account_item, null);
                return new BottomViewHolder(inflate);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only account rows need binding; the add-account row has fixed content.
            if (holder instanceof AccountViewHolder) {
                ((AccountViewHolder) holder).setData(position);
            }
        }

        @Override
        public int getItemCount() {
            int size = accountInfoList.size();
            return size > 0 ? size + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == getItemCount() - 1 ? 1 : 0;
        }
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImageView;
        private TextView userNameTextView;
        private TextView accountTextView;
        private View actionView;
        private SwipeMenuLayout swipeMenuLayout;
        private View deleteView;
        private View chooseView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            headImageView = itemView.findViewById(R.id.head_img);
            userNameTextView = itemView.findViewById(R.id.user_name);
            accountTextView = itemView.findViewById(R.id.user_email_account);
            actionView = itemView.findViewById(R.id.action_item);
            chooseView = itemView.findViewById(R.id.choose_img);
            swipeMenuLayout = itemView.findViewById(R.id.swipe_menu);
            deleteView = itemView.findViewById(R.id.delete_item);
            // The row index comes from the tag written in setData, because this holder is recycled
            // across positions. Tapping the current account does nothing.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int index = (int) v.getTag();
                        AccountInfo accountInfo = accountInfoList.get(index);
                        if (!TextUtils.equals(AppWorkCore.accountUserId, accountInfo.getUserId())) {
                            //解绑推送
                            showLoading();
                            // The login result is not returned here; it reaches the login-result
                            // observer registered in onCreate.
                            loginViewModel.unBindPush(new Runnable() {
                                @Override
                                public void run() {
                                    actionView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //重新登录
                                            showLoading();
                                            loginViewModel.login(accountInfo.getAccount(),
                                                    accountInfo.getPassword(),
                                                    false, true);
                                        }
                                    }, 3500);
                                }
                            });
                        }
                    }
                }
            });
            // One WarningDialogFragment is shared by every row and gets its listener only once, on
            // first use. Before each show, the tapped index is stored with setCacheData, so the
            // listener deletes the most recently tapped row. Confirming on the current account is
            // ignored.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        Integer index = (Integer) v.getTag();
                        if (warningDialogFragment == null) {
                            warningDialogFragment = new WarningDialogFragment("",
                                    getString(R.string.delete_tips));
                            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    if (warningDialogFragment.getCacheData() instanceof Integer) {
                                        int index = (Integer) warningDialogFragment.getCacheData();
                                        AccountInfo accountInfo = accountInfoList.get(index);
                                        if (!TextUtils.equals(AppWorkCore.accountUserId, accountInfo.getUserId())) {
                                            showLoading();
                                            accountViewModel.deleteRecord(accountInfo);
                                        }
                                    }
                                }
                            });
                        }
                        warningDialogFragment.setCacheData(index);
                        warningDialogFragment.show(getSupportFragmentManager(), "show_del");
                    }
                }
            });
        }

        /**
         * Tags both clickable views with the position so their listeners can find the AccountInfo.
         * The display name falls back to the account when the user name is empty. For the current
         * account, swiping to the delete menu is disabled and the check mark is shown. A failed
         * avatar load shows the default icon.
         */
        public void setData(int position) {
            actionView.setTag(position);
            deleteView.setTag(position);
            AccountInfo accountInfo = accountInfoList.get(position);
            if (!TextUtils.isEmpty(accountInfo.getUserName())) {
                userNameTextView.setText(accountInfo.getUserName());
            } else {
                userNameTextView.setText(accountInfo.getAccount());
            }
            accountTextView.setText(accountInfo.getAccount());
            boolean isCurrentUseAccount = TextUtils.equals(AppWorkCore.accountUserId, accountInfo.getUserId());
            swipeMenuLayout.setSwipeEnable(!isCurrentUseAccount);
            chooseView.setVisibility(isCurrentUseAccount ? View.VISIBLE : View.GONE);
            Glide.with(SwitchAccountActivity.this)
                    .load(accountInfo.getIconUrl())
                    .error(R.mipmap.command_user_default)
                    .into(headImageView);
        }
    }

    /**
     * The add-account row opens LoginActivity in add mode and closes this screen, so the user does
     * not return to a stale list.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {
        private View addAccountView;

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
            addAccountView = itemView.findViewById(R.id.add_account);
            addAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.startAdd(SwitchAccountActivity.this);
                    finish();
                }
            });
        }
    }
}
