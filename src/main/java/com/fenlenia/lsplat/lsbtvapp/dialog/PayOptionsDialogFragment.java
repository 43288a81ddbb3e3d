/*
 * Shows a payment sheet anchored to the bottom of the screen, with a price, its currency symbol, a
 * list of two pay methods and a terms checkbox that must be ticked before paying. setPrice stores
 * the amount and money type, and showPrice uses them to fill the price views and preselect the
 * matching row. Because showPrice checks for null views, setPrice works before or after the view
 * exists. Row taps move choosePayPosition, redraw only the checkbox icons through a "choose"
 * payload, and report the pay type. The pay button either hands the selected type to toPay or
 * reveals the agreement tip.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.LinkTextViewUtils;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayOptionsDialogFragment extends BaseDialogFragment {

    private RecyclerView recyclerView;
    private TextView moneyTypeTextView;
    private TextView moneyNumberTextView;
    /**
     * Row order of the list: choosePayPosition indexes this array, so PAYPAL is row 0 and WECHAT
     * row 1, the mapping showPrice relies on.
     */
    private int[] payOptionData = new int[]{PAYPAL, WECHAT};
    /**
     * An index into payOptionData, not a pay type constant.
     */
    private int choosePayPosition = 0;
    /**
     * Zero means no price has been set, and showPrice leaves the price views untouched while it is
     * not positive.
     */
    private double price = 0d;
    /**
     * Selects both the currency symbol and the preselected row.
     */
    private int moneyType = PAYPAL;
    private boolean isProtocolAgree = false;
    public final static int PAYPAL = 1;
    public final static int WECHAT = 2;
    private View protocolAgreeTipsView;

    /**
     * May be called before onCreateView; the stored values are applied again by the showPrice call
     * at the end of onCreateView.
     */
    public void setPrice(double price, int moneyType) {
        this.price = price;
        this.moneyType = moneyType;
        showPrice();
    }

    private PayOptionsListener listener;

    public void setListener(PayOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the cast throws ClassCastException, which
        // is swallowed so a listener from setListener stays. If the host does implement it, it
        // replaces any earlier setListener value.
        try {
            listener = (PayOptionsListener) context;
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.pay_options_layout, null);
        recyclerView = view.findViewById(R.id.pay_options);
        moneyTypeTextView = view.findViewById(R.id.money_type);
        moneyNumberTextView = view.findViewById(R.id.money_num);
        protocolAgreeTipsView = view.findViewById(R.id.tips_dialog_view);
        // INVISIBLE keeps the tip's layout space, so hiding it does not shift the sheet.
        protocolAgreeTipsView.setOnClickListener(v ->
                v.setVisibility(View.INVISIBLE)
        );
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.to_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected row's pay type, not its index, is passed to toPay, and only after
                // the terms are agreed.
                if (isProtocolAgree) {
                    dismiss();
                    if (listener != null) {
                        listener.toPay(payOptionData[choosePayPosition]);
                    }
                } else {
                    //显示同意协议的提示
                    animationShowView(protocolAgreeTipsView);
                }
            }
        });
        TextView protocolLinkTextView = view.findViewById(R.id.protocol_link);
        protocolLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the protocol text toggles agreement. Agreeing hides a
                // visible tip, and the left drawable switches between the checked and unchecked
                // icons.
                isProtocolAgree = !isProtocolAgree;
                if (isProtocolAgree) {
                    protocolAgreeTipsView.setVisibility(View.INVISIBLE);
                }
                int drawableResId = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
                protocolLinkTextView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            }
        });
        setProtocol(protocolLinkTextView);
        // Rows are inflated with a null parent and so carry no layout params, so RecyclerView uses
        // these defaults: full width and wrapped height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new Adapter());
        // Applies a price and type given through setPrice before the views existed.
        showPrice();
        return view;
    }

    /**
     * Draws the initial checkbox icon, then builds the text from two strings. The span is stored
     * under key 1, the position of the terms-of-service string in data. The span opens WebActivity
     * with the fixed argument 79.
     */
    private void setProtocol(TextView tv) {
        int drawableResId = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
        tv.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        String[] data = new String[]{getString(R.string.I_have_read_and_agree), getString(R.string.terms_of_service)};
        Map<Integer, ClickableSpan> jumpMap = new HashMap<>();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(requireActivity(), 79);
            }
        };
        jumpMap.put(1, clickableSpan);
        LinkTextViewUtils.linkText(tv, data, jumpMap);
    }

    private void showPrice() {
        // Before onCreateView these views are null, so only the selection index below is updated.
        if (moneyTypeTextView != null && moneyNumberTextView != null) {
            if (price > 0d) {
                moneyTypeTextView.setText(getMoneySymbol(moneyType));
                moneyNumberTextView.setText(fmtPrice(price));
            }
        }
        // For example, setPrice(9.5, WECHAT) sets choosePayPosition to 1 and preselects the WeChat
        // row. Any other type value leaves the selection as it was.
        if (moneyType == PAYPAL) {
            choosePayPosition = 0;
        } else if (moneyType == WECHAT) {
            choosePayPosition = 1;
        }
        // A full rebind so each checkbox follows the new selection.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Any type other than WECHAT is shown as USD. The symbol is localized for the system locale,
     * for example "$" for USD in a US locale.
     */
    public String getMoneySymbol(int moneyType) {
        String unit = "USD";
        if (moneyType == WECHAT) {
            unit = "CNY";
        }
        Currency currency = Currency.getInstance(unit);
        return currency.getSymbol(getDefaultLocal());
    }

    /**
     * Whole values drop the fraction (12.0 gives "12"), while others use Double's own text form
     * (9.99 gives "9.99").
     */
    private String fmtPrice(double price) {
        long intPrice = (long) price;
        if (price == intPrice) {
            return String.format("%d", intPrice);
        } else {
            return String.format("%s", price);
        }
    }

    private Locale getDefaultLocal() {
        return LanguageManager.getSystemLocale();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists, to stretch it to full width at the
        // bottom of the screen.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView payTypeTextView;
        private ImageView chooseStatusImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            payTypeTextView = itemView.findViewById(R.id.pay_type_img);
            chooseStatusImageView = itemView.findViewById(R.id.status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the row position set in onBindViewHolder, so a view that has not
                    // been bound yet is ignored.
                    if (v.getTag() instanceof Integer) {
                        int oldPosition = choosePayPosition;
                        choosePayPosition = (int) v.getTag();
                        // Both the old and new rows are rebound with the "choose" payload so only
                        // their icons change. For example, going from 0 to 1 repaints rows 0 and
                        // 1. Tapping the selected row notifies it twice.
                        recyclerView.getAdapter().notifyItemChanged(oldPosition, "choose");
                        recyclerView.getAdapter().notifyItemChanged(choosePayPosition, "choose");
                        if (listener != null) {
                            listener.onChoosePayType(payOptionData[choosePayPosition]);
                        }
                    }
                }
            });
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.pay_options_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Without a payload, the base class calls the two-argument overload for a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            // Only the first payload is inspected.
            if (TextUtils.equals("choose", payloads.get(0).toString())) {
                holder.chooseStatusImageView.setImageResource(position == choosePayPosition ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int optionData = payOptionData[position];
            holder.itemView.setTag(position);
            // The icon is set both as the left and as the start drawable for the PayPal row, and
            // likewise for WeChat below.
            if (optionData == PAYPAL) {
                holder.payTypeTextView.setText(R.string.PayPal);
                holder.payTypeTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.paypal_icon, 0, 0, 0);
                holder.payTypeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.paypal_icon, 0, 0, 0);
            } else if (optionData == WECHAT) {
                holder.payTypeTextView.setText(R.string.wechat);
                holder.payTypeTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wechat_icon, 0, 0, 0);
                holder.payTypeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.wechat_icon, 0, 0, 0);
            }
            // Every full bind redraws the checkbox from choosePayPosition.
            holder.chooseStatusImageView.setImageResource(position == choosePayPosition ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
        }

        @Override
        public int getItemCount() {
            return payOptionData.length;
        }

    }

    /**
     * Both callbacks receive PAYPAL or WECHAT. onChoosePayType fires on each row tap, and toPay
     * fires after dismissal once the terms are agreed.
     */
    public interface PayOptionsListener {
        void onChoosePayType(int payType);

        void toPay(int payType);
    }
}
