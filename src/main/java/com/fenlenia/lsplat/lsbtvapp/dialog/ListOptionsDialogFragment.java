/*
 * Presents a wheel-style single-choice picker in a bottom dialog and reports the chosen index with
 * a caller-supplied request code. The options are padded with two empty rows at each end, so the
 * first and last real options can still scroll into the highlight band (choose_position_bg). A
 * PagerSnapHelper settles the list on a row. On every scroll, the visible row whose text overlaps
 * the band becomes choosePosition. After a short delay, the old and new rows are rebound to swap
 * their colours. On confirm, the padding offset is subtracted, so the listener gets an index into
 * the caller's list. onResume scrolls back to the row whose text equals the preselected value.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.ArrayList;
import java.util.List;

public class ListOptionsDialogFragment extends BaseDialogFragment {
    /**
     * Number of empty padding rows before the first real option, so adapter index 2 is option 0;
     * choosePosition starts there.
     */
    private final static int FIRST_POSITION = 2;
    private OptionsListener listener;
    private RecyclerView recyclerView;
    private final List optionsList = new ArrayList();
    private final List optionsListBackup = new ArrayList();
    /**
     * Passed back unchanged with every onOption call, so one listener can tell several lists
     * apart.
     */
    private int requestCode = 200;
    private View chooseViewBackgroundView;
    private int choosePosition = FIRST_POSITION;
    private Object currentContent = null;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (OptionsListener) context;
        } catch (Exception e) {

        }
    }


    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }


    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    /**
     * An index outside the list falls back to the first option; an empty list preselects none.
     */
    public void setOptionsList(List options, int currentIndex) {
        if (options != null) {
            if (currentIndex >= 0 && currentIndex < options.size()) {
                setOptionsList(options, options.get(currentIndex));
            } else {
                setOptionsList(options, options.isEmpty() ? null : options.get(0));
            }
        }
    }

    /**
     * Despite its name, currentIndex is an option value, and onResume later matches it against the
     * rows by toString. Example: options [A, B, C] become ["", "", A, B, C, "", ""], so B sits at
     * adapter index 3 and is reported as 1.
     */
    public <T> void setOptionsList(List<T> options, T currentIndex) {
        if (options != null) {
            currentContent = currentIndex;
            optionsListBackup.clear();
            optionsListBackup.addAll(options);

            optionsList.clear();
            optionsList.add("");
            optionsList.add("");
            optionsList.addAll(options);
            optionsList.add("");
            optionsList.add("");

            if (recyclerView != null) {
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the unpadded list held by this fragment, not the adapter's padded one.
     */
    public List getOptionsList() {
        return optionsListBackup;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.list_options_layout, null);
        chooseViewBackgroundView = root.findViewById(R.id.choose_position_bg);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        root.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, and the reported index is the
                // adapter position minus the padding.
                dismiss();
                if (listener != null) {
                    listener.onOption(choosePosition - FIRST_POSITION, requestCode);
                }
            }
        });

        recyclerView = root.findViewById(R.id.options_list);


        // Item rows are inflated without a parent and so carry no layout params; RecyclerView then
        // asks for these defaults, which makes each row full width.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //宽度强制为match_parent，高度为wrap_content
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Snapping makes scrolling stop with one row settled in place instead of between rows.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // lastChoose is captured before the scan, so the rows to repaint can be compared
                // afterwards.
                int lastChoose = choosePosition;
                Rect displayRect = new Rect();
                chooseViewBackgroundView.getGlobalVisibleRect(displayRect);
                Rect rect = new Rect();
                // Visible rows are scanned from the top, and the first whose text rectangle lies
                // inside the band, or fully covers it, becomes the choice.
                for (int i = layoutManager.findFirstVisibleItemPosition(); i < layoutManager.findLastVisibleItemPosition(); i++) {
                    View v = layoutManager.findViewByPosition(i);
                    if (v != null) {
                        View v2 = v.findViewById(R.id.options_text);
                        if (v2 != null) {
                            v2.getGlobalVisibleRect(rect);
                            if (displayRect.contains(rect) || rect.contains(displayRect)) {
                                choosePosition = i;
                                break;
                            }
                        }
                    }
                }
                // The adapter refuses notify calls while it is scrolling, so the two rebinds are
                // posted 10 ms later rather than made inside this callback.
                if (lastChoose != choosePosition) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                recyclerView.getAdapter().notifyItemChanged(lastChoose);
                                recyclerView.getAdapter().notifyItemChanged(choosePosition);
                            } catch (Exception e) {

                            }
                        }
                    }, 10);
                }

            }
        });

        recyclerView.setAdapter(new OptionsAdapter());
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first row whose text equals the stored value wins. Scrolling to two rows before it
        // puts that row as many rows below the top, matching where the padding places the band.
        if (recyclerView != null && currentContent != null) {
            for (int i = 0; i < optionsList.size(); i++) {
                if (TextUtils.equals(currentContent.toString(), optionsList.get(i).toString())) {
                    choosePosition = i;
                    recyclerView.scrollToPosition(i - FIRST_POSITION);
                    return;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is the larger of 37.5% of the screen height and 258dp; for example, a 1920 px
        // tall screen gives 720 px unless 258dp is more.
        attributes.height = Math.max((int) (getResources().getDisplayMetrics().heightPixels * 0.375), SizeUtil.dp2px(258, requireContext()));
        attributes.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }


    public interface OptionsListener {
        void onOption(int position, int requestCode);
    }

    class OptionsViewHolder extends RecyclerView.ViewHolder {
        private TextView optionsTextView;
        private float defaultTextSizePx;

        public OptionsViewHolder(View itemView) {
            super(itemView);
            optionsTextView = itemView.findViewById(R.id.options_text);
            // Captured from the layout before any setTextSize call, so recycled padding rows can
            // be put back to the original size.
            defaultTextSizePx = optionsTextView.getTextSize();
        }
    }

    class OptionsAdapter extends RecyclerView.Adapter<OptionsViewHolder> {

        @NonNull
        @Override
        public OptionsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View root = View.inflate(requireContext(), R.layout.options_item_layout, null);

            return new OptionsViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionsViewHolder optionsViewHolder, int i) {
            String text = optionsList.get(i).toString();
            optionsViewHolder.optionsTextView.setText(text);

            boolean chooseHighlight = i == choosePosition;
            // Holders are reused between real and padding rows, so both branches must set the size
            // explicitly.
            if (!TextUtils.isEmpty(text)) {
                optionsViewHolder.optionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                optionsViewHolder.optionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionsViewHolder.defaultTextSizePx);
            }
            // Only the row at choosePosition is drawn in the dark text colour, and every other row
            // uses the hint colour.
            if (chooseHighlight) {
                optionsViewHolder.optionsTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.textBlack));
            } else {
                optionsViewHolder.optionsTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.hintText));
            }
        }

        @Override
        public int getItemCount() {
            return optionsList.size();
        }
    }

}
