/*
 * Shows eight collapsible question entries, each made of a clickable row, an answer body and an
 * arrow image. initView finds all three views for each entry and gives each row a listener that
 * calls that entry's toggle method. Each toggle flips its own boolean flag, then shows or hides
 * the body and swaps the arrow between the pull-up and dropdown images. Entries open and close
 * independently of one another. The flags are the only state here, and each must agree with how
 * the layout first draws its body.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 常见问题
 */
public class CommonProblemActivity extends HsBaseActivity {

    /**
     * Starts the screen with an explicit intent and no extras, so every entry's open or closed
     * state comes from the field defaults below on each launch.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CommonProblemActivity.class);
        context.startActivity(intent);
    }

    /**
     * The whole row, not just the arrow, receives the tap that toggles an entry.
     */
    private View accountProblemLayout;
    private View loginProblemLayout;
    private View addDeviceProblemLayout;
    private View searchVideoProblemLayout;
    private View previewLagProblemLayout;
    private View equipmentOnlineProblemLayout;
    private View previewAndDeleteProblemLayout;
    private View passwordInputProblemLayout;

    /**
     * The toggles switch these bodies between VISIBLE and GONE. GONE removes a body from layout,
     * so the rows below it move up when an entry closes.
     */
    private TextView accountProblem;
    private TextView loginProblem;
    private TextView addDeviceProblem;
    private TextView searchVideoProblem;
    private TextView previewLagProblem;
    private TextView equipmentOnlineProblem;
    private TextView previewAndDeleteProblem;
    private TextView passwordInputProblem;

    /**
     * On each arrow, the pull-up image marks an open entry and the dropdown image a closed one.
     */
    private ImageView accountProblemImage;
    private ImageView loginProblemImage;
    private ImageView addDeviceProblemImage;
    private ImageView searchVideoProblemImage;
    private ImageView previewLagProblemImage;
    private ImageView equipmentOnlineProblemImage;
    private ImageView previewAndDeleteProblemImage;
    private ImageView passwordInputProblemImage;

    /**
     * Open flags, one per entry. Only the account entry starts true, so its first tap hides its
     * body; every other entry starts false, so its first tap shows the body. Each flag must match
     * the visibility the layout gives that body, or the first tap will seem to do nothing. Nothing
     * here saves the flags, so a new instance of the activity begins from these defaults again.
     */
    private boolean accountProblemState = true;
    private boolean loginProblemState = false;
    private boolean addDeviceProblemState = false;
    private boolean searchVideoProblemState = false;
    private boolean previewLagProblemState = false;
    private boolean equipmentOnlineProblemState = false;
    private boolean previewAndDeleteProblemState = false;
    private boolean passwordInputProblemState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.common_problem);

        // Runs after setContentView because every lookup in initView needs the inflated layout;
        // before that the lookups would return null.
        initView();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Each id must exist in activity_common_problem. A missing row id leaves its field null, and
     * the setOnClickListener call below would then throw.
     */
    private void initView() {
        accountProblemLayout = findViewById(R.id.account_problem_layout);
        loginProblemLayout = findViewById(R.id.login_problem_layout);
        addDeviceProblemLayout = findViewById(R.id.add_device_problem_layout);
        searchVideoProblemLayout = findViewById(R.id.search_video_problem_layout);
        previewLagProblemLayout = findViewById(R.id.preview_lag_problem_layout);
        equipmentOnlineProblemLayout = findViewById(R.id.equipment_online_problem_layout);
        previewAndDeleteProblemLayout = findViewById(R.id.preview_and_delete_problem_layout);
        passwordInputProblemLayout = findViewById(R.id.password_input_problem_layout);

        accountProblem = (TextView) findViewById(R.id.account_problem);
        loginProblem = (TextView) findViewById(R.id.login_problem);
        addDeviceProblem = (TextView) findViewById(R.id.add_device_problem);
        searchVideoProblem = (TextView) findViewById(R.id.search_video_problem);
        previewLagProblem = (TextView) findViewById(R.id.preview_lag_problem);
        equipmentOnlineProblem = (TextView) findViewById(R.id.equipment_online_problem);
        previewAndDeleteProblem = (TextView) findViewById(R.id.preview_and_delete_problem);
        passwordInputProblem = (TextView) findViewById(R.id.password_input_problem);

        accountProblemImage = (ImageView) findViewById(R.id.account_problem_image);
        loginProblemImage = (ImageView) findViewById(R.id.login_problem_image);
        addDeviceProblemImage = (ImageView) findViewById(R.id.add_device_problem_image);
        searchVideoProblemImage = (ImageView) findViewById(R.id.search_video_problem_image);
        previewLagProblemImage = (ImageView) findViewById(R.id.preview_lag_problem_image);
        equipmentOnlineProblemImage = (ImageView) findViewById(R.id.equipment_online_problem_image);
        previewAndDeleteProblemImage = (ImageView) findViewById(R.id.preview_and_delete_problem_image);
        passwordInputProblemImage = (ImageView) findViewById(R.id.password_input_problem_image);

        // All eight entries are wired the same way. Adding an entry needs row, body and arrow
        // fields, a flag, a toggle method and a listener here.
        accountProblemLayout.setOnClickListener(view -> {
            accountProblem();
        });

        loginProblemLayout.setOnClickListener(view -> {
            loginProblem();
        });

        addDeviceProblemLayout.setOnClickListener(view -> {
            addDeviceProblem();
        });

        searchVideoProblemLayout.setOnClickListener(view -> {
            searchVideoProblem();
        });

        previewLagProblemLayout.setOnClickListener(view -> {
            previewLagProblem();
        });

        equipmentOnlineProblemLayout.setOnClickListener(view -> {
            equipmentOnlineProblem();
        });

        previewAndDeleteProblemLayout.setOnClickListener(view -> {
            previewAndDeleteProblem();
        });

        passwordInputProblemLayout.setOnClickListener(view -> {
            passwordInputProblem();
        });
    }

    /**
     * Flips the flag first, then draws from the new value. Example: the flag starts true, so the
     * first tap sets it false, hides the body and shows the dropdown arrow; a second tap brings
     * back the body and the pull-up arrow.
     */
    private void accountProblem() {
        accountProblemState = !accountProblemState;
        if (accountProblemState) {
            accountProblem.setVisibility(View.VISIBLE);
            accountProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            accountProblem.setVisibility(View.GONE);
            accountProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }


    /**
     * Uses the same flip-then-draw steps from a false start: the first tap sets the flag true,
     * shows the login body and switches to the pull-up arrow.
     */
    private void loginProblem() {
        loginProblemState = !loginProblemState;
        if (loginProblemState) {
            loginProblem.setVisibility(View.VISIBLE);
            loginProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            loginProblem.setVisibility(View.GONE);
            loginProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }


    /**
     * Toggles only the add-device entry. Other open entries stay open, since no toggle touches
     * another entry's views.
     */
    private void addDeviceProblem() {
        addDeviceProblemState = !addDeviceProblemState;
        if (addDeviceProblemState) {
            addDeviceProblem.setVisibility(View.VISIBLE);
            addDeviceProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            addDeviceProblem.setVisibility(View.GONE);
            addDeviceProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Starts closed like the entries above, so an odd number of taps leaves this body shown.
     */
    private void searchVideoProblem() {
        searchVideoProblemState = !searchVideoProblemState;
        if (searchVideoProblemState) {
            searchVideoProblem.setVisibility(View.VISIBLE);
            searchVideoProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            searchVideoProblem.setVisibility(View.GONE);
            searchVideoProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    private void previewLagProblem() {
        previewLagProblemState = !previewLagProblemState;
        if (previewLagProblemState) {
            previewLagProblem.setVisibility(View.VISIBLE);
            previewLagProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            previewLagProblem.setVisibility(View.GONE);
            previewLagProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * The flag alone decides the result, so two quick taps return the entry to where it began.
     */
    private void equipmentOnlineProblem() {
        equipmentOnlineProblemState = !equipmentOnlineProblemState;
        if (equipmentOnlineProblemState) {
            equipmentOnlineProblem.setVisibility(View.VISIBLE);
            equipmentOnlineProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            equipmentOnlineProblem.setVisibility(View.GONE);
            equipmentOnlineProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    private void previewAndDeleteProblem() {
        previewAndDeleteProblemState = !previewAndDeleteProblemState;
        if (previewAndDeleteProblemState) {
            previewAndDeleteProblem.setVisibility(View.VISIBLE);
            previewAndDeleteProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            previewAndDeleteProblem.setVisibility(View.GONE);
            previewAndDeleteProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

    /**
     * Last of the eight toggles and identical in form; only its flag, body and arrow differ.
     */
    private void passwordInputProblem() {
        passwordInputProblemState = !passwordInputProblemState;
        if (passwordInputProblemState) {
            passwordInputProblem.setVisibility(View.VISIBLE);
            passwordInputProblemImage.setImageResource(R.mipmap.command_pull_up_back);
        } else {
            passwordInputProblem.setVisibility(View.GONE);
            passwordInputProblemImage.setImageResource(R.mipmap.command_dropdown_back);
        }
    }

}
