/*
 * Shows and changes two settings of the smart object detection config: a target-box switch and the
 * algorithm mode. Both are stored under the same option id given to querySubAttr and setting.
 * showContent reads the stored JSON and sets the switch and the mode label from it. Toggling the
 * switch sends trackBox at once, while a mode picked from the list is sent as algorithmType only
 * after the user confirms a reboot warning. The mode codes 1, 2, 3, 4, 5 and 7 each map to a label
 * joined from the human, vehicle, license plate and face strings; other codes get no label.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分配方案
 */

public class ResourceAllocationActivity extends BaseDeviceConfigActivity {

    private TextView resourceAllocationModeTextView;
    private ListOptionsDialogFragment listOptionsDialogFragment;
    public static void start(Context context) {
        Intent intent = new Intent(context, ResourceAllocationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_resource_allocation);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.resource_allocation);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }


    /**
     * Built on the first row pick, together with its confirm listener, and reused for every later
     * pick.
     */
    private WarningDialogFragment warningDialogFragment;

    private MySwitchView targetBoxSwitchView;

    private void initView() {
        resourceAllocationModeTextView = findViewById(R.id.revoke_detect_mode);
        targetBoxSwitchView = findViewById(R.id.target_box_detection_state);
        // Each change sends only trackBox, 1 for on and 0 for off, to the same option id that
        // showContent reads.
        targetBoxSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    isWaitSettingBack=true;
                    JSONObject object = new JSONObject();
                    object.put("trackBox", isChecked ? 1 : 0);
                    showLoading();
                    deviceConfig.setting(-2147483532, object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.revoke_detect_mode_layout).setOnClickListener(v -> {
            // The mode code of each row of the list, in its order.
            List<Integer> codes = new ArrayList<>();
            // A new list dialog and listener are created on every tap, so each listener reads the
            // codes list filled during that same tap.
            listOptionsDialogFragment = new ListOptionsDialogFragment();
            listOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                @Override
                public void onOption(int position, int requestCode) {
                    // A row pick only shows the reboot warning; nothing is sent until it is
                    // confirmed.
                    if (warningDialogFragment == null) {
                        warningDialogFragment = new WarningDialogFragment("",
                                getString(R.string.reallocation_need_reboot));
                        warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                try {
                                    isWaitSettingBack=true;
                                    JSONObject object = new JSONObject();
                                    // The value sent is the mode code of the chosen row.
                                    object.put("algorithmType", warningDialogFragment.getCacheData());
                                    showLoading();
                                    deviceConfig.setting(-2147483532, object.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    // The dialog and its listener are built once and reused. The chosen row's code
                    // is stored on the dialog before each show and read back on confirm, so the
                    // latest choice is the one sent.
                    warningDialogFragment.setCacheData(codes.get(position));
                    warningDialogFragment.show(getSupportFragmentManager(), "tips_res");
                }
            });
            // The option list is built from the config already loaded, not fetched again.
            String content = deviceConfig.querySubAttr(-2147483532, "");

            int current = 0;
            List<String> contents = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(content);
                JSONObject subObject = object.optJSONObject("algorithmType");
                // current is the active mode code, and array lists the codes the device offers.
                current = subObject.optInt("current");
                JSONArray jsonArray = subObject.optJSONArray("array");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int algorithmType = jsonArray.optInt(i);
                        // codes and contents both gain an entry only for these six codes, so a
                        // list position maps straight to its code: array [1, 6, 5] gives codes [1,
                        // 5] and two labels, and picking the second row sends 5.
                        if (algorithmType == 1 || algorithmType == 2 || algorithmType == 3 || algorithmType == 4
                                || algorithmType == 5 || algorithmType == 7) {
                            codes.add(algorithmType);
                        }
                        if (algorithmType == 1) {
                            contents.add(getString(R.string.human) + "/" + getString(R.string.vehicle));
                        } else if (algorithmType == 2) {
                            contents.add(getString(R.string.face));
                        } else if (algorithmType == 4) {
                            contents.add(getString(R.string.license_plate));
                        } else if (algorithmType == 5) {
                            contents.add(getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.license_plate));
                        } else if (algorithmType == 7) {
                            contents.add(getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.license_plate)
                                    + "/" + getString(R.string.face)
                            );
                        }else if (algorithmType == 3) {
                            contents.add(getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.face));
                        }

                    }
                }
                // The current mode's label is passed as the selected option; a code outside the
                // six leaves it empty.
                String algorithmType = "";
                if (current == 1) {
                    algorithmType = getString(R.string.human) + "/" + getString(R.string.vehicle);
                } else if (current == 2) {
                    algorithmType = getString(R.string.face);
                } else if (current == 4) {
                    algorithmType = getString(R.string.license_plate);
                } else if (current == 5) {
                    algorithmType = getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.license_plate);
                }
                else if (current == 7) {
                    algorithmType = getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.license_plate)
                            + "/" + getString(R.string.face);
                } else if (current == 3) {
                    algorithmType = getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.face);
                }


                listOptionsDialogFragment.setOptionsList(contents, algorithmType);

                listOptionsDialogFragment.show(this.getSupportFragmentManager(), "raoptions");

            } catch (Exception e) {
                // Unparsable content or a missing algorithmType object ends here, and no list is
                // shown.
                e.printStackTrace();
            }


        });

    }

    @Override
    public String deviceConfigUrl() {
        // Config path this screen reads and writes.
        return "/api/system/smart-object-detection";
    }

    @Override
    public void showContent() {
        // Same option id as both setting calls in initView.
        String content = deviceConfig.querySubAttr(-2147483532, "");
        try {
            JSONObject object = new JSONObject(content);
            int trackBox = object.optInt("trackBox");
            // trackBox is applied before algorithmType is read, so the switch is still set if the
            // mode part is missing and the catch is reached.
            targetBoxSwitchView.setCheckedStatus(trackBox == 1);
            JSONObject subObject = object.optJSONObject("algorithmType");
            int current = subObject.optInt("current");
            // Same code-to-label mapping as the option list; an unlisted code leaves the label as
            // it was.
            if (current == 1) {
                resourceAllocationModeTextView.setText(
                        getString(R.string.human) + "/" + getString(R.string.vehicle)
                );
            } else if (current == 2) {
                resourceAllocationModeTextView.setText(R.string.face);
            } else if (current == 4) {
                resourceAllocationModeTextView.setText(R.string.license_plate);
            } else if (current == 5) {
                resourceAllocationModeTextView.setText(
                        getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.license_plate)

                );
            } else if (current == 7) {
                resourceAllocationModeTextView.setText(
                        getString(R.string.human) + "/" + getString(R.string.vehicle) + "/" + getString(R.string.license_plate)
                                + "/" + getString(R.string.face)

                );
            }else if (current == 3) {
                resourceAllocationModeTextView.setText(
                        getString(R.string.human) + "/" + getString(R.string.vehicle)
                                + "/" + getString(R.string.face)

                );

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
