/*
 * Shows a scrollable, letter-indexed list of countries and returns the one the user picks, in one
 * of two modes chosen from the launch intent. In pick mode, launched through start, the chosen
 * code goes back to the caller as the activity result. In login mode, started with code, id and
 * cmd extras, leaving is blocked and the choice is sent through AppCoreIml followed by a
 * login-by-auth-code command. The country code comes either from the intent or from GuessCountry's
 * callback, and then loadCountryData builds the sorted row list that CountryAdapter renders. The
 * side bar and the location row both scroll the outer MyNestedScrollView to a row's on-screen y.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;
import com.aliyun.iot.aep.sdk.page.CountrySiderBar;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.GuessCountry;
import com.fenlenia.lsplat.lsbtvapp.view.MyNestedScrollView;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GuessCountryListener so that onGuessCountry can feed a guessed code into the same
 * loading path that an intent-supplied code uses.
 */
public class ChooseCountryActivity extends HsBaseActivity implements GuessCountry.GuessCountryListener {

    /**
     * Extra key used both for the incoming preset code and for the code returned in the result
     * intent.
     */
    public static final String LOCATION_CODE = "location_code";
    /**
     * Request code that start passes to startActivityForResult, so callers match onActivityResult
     * against it.
     */
    public static final int CHOOSE_RESULT_CODE = 323;
    private RecyclerView recyclerView;
    private CountrySiderBar countrySiderBar;
    private TextView countryTitleTextView;
    private CountryAdapter countryAdapter;
    private MyNestedScrollView myNestedScrollView;

    /**
     * Code the list treats as the current location; it stays empty until the intent or the guess
     * supplies one, and an empty value is what triggers guessing.
     */
    private String countryCodeByLocation = "";
    /**
     * Localized name for the location row, filled while parsing countries; when it stays empty the
     * row shows the unknown string.
     */
    private String countryNameByLocation = "";
    /**
     * Currently selected code, starting equal to the location code; the finish button refuses to
     * close while it is empty.
     */
    private String countryCodeForChoose = "";
    private GuessCountry guessCountry;
    /**
     * Adapter position of the row showing the selection tick, updated during binding and used to
     * redraw the old row when the selection moves.
     */
    private int lastPosition = -1;

    private List<Country> countryList = new ArrayList<>();
    /**
     * Index of the location's country row in the sorted list, or -1 if not found;
     * scrollToPosition(-1) does nothing because getChildAt returns null for a negative index.
     */
    private int currentLocationPosition = -1;
    /**
     * True in pick mode, and also when neither extra set is present; false in login mode, where
     * the back arrow and back/home keys are blocked.
     */
    private boolean isAllowExitWhenNoSelect = true;

    private String authCode = "";
    private String loginUserId = "";
    private int cmd;

    private AppLanguageViewModel appLanguageViewModel;

    /**
     * Launches the picker in pick mode for a result, with locationCode both preselected and used
     * as the location row.
     */
    public static void start(Activity activity, String locationCode) {
        Intent intent = new Intent(activity, ChooseCountryActivity.class);
        intent.putExtra(LOCATION_CODE, locationCode);
        activity.startActivityForResult(intent, CHOOSE_RESULT_CODE);
    }

    /**
     * 语言标识
     */
    public static final int CHINESE = 1;
    public static final int ENGLISH = 2;
    public static final int GERMAN = 3;
    public static final int FRENCH = 4;
    public static final int JAPANESE = 5;
    public static final int KOREAN = 6;
    public static final int SPAIN = 7;
    public static final int RUSSIAN = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));

        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);


        Intent intent = getIntent();
        // Pick mode wins if LOCATION_CODE is present; only otherwise are all three of code, id and
        // cmd required for login mode.
        if (intent.hasExtra(LOCATION_CODE)) {
            isAllowExitWhenNoSelect = true;
            countryCodeByLocation = intent.getStringExtra(LOCATION_CODE);
            countryCodeForChoose = countryCodeByLocation;
        } else if (intent.hasExtra("code") && intent.hasExtra("id") && intent.hasExtra("cmd")) {
            isAllowExitWhenNoSelect = false;
            authCode = intent.getStringExtra("code");
            loginUserId = intent.getStringExtra("id");
            cmd = intent.getIntExtra("cmd", 0);
        }

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.account_select_country_code);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // Title-bar right text acts as the finish button for both modes.
        TextView check = getCustomTitleView().getTitleRightContentTextView();
        check.setText(R.string.finish);
        check.setVisibility(View.VISIBLE);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(countryCodeForChoose)) {
                    // Pick mode only sets the result; finish() below closes the screen in both
                    // branches.
                    if (isAllowExitWhenNoSelect) {
                        Intent intent = new Intent();
                        intent.putExtra(LOCATION_CODE, countryCodeForChoose);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        // In login mode with an empty authCode or loginUserId nothing is sent, but
                        // the screen still finishes.
                        if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(loginUserId)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("country", countryCodeForChoose);
                                // The same JSON object is sent twice: first holding just the
                                // country, then after code and id are added it is sent again with
                                // the login command and the cmd from the intent.
                                AppCoreIml.getInstance().exec(20060, jsonObject.toString());

                                jsonObject.put("code", authCode);
                                jsonObject.put("id", loginUserId);
                                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE, jsonObject.toString(), cmd);
                            } catch (JSONException e) {

                            }
                        }
                    }
                    // Reached in every mode once a code is chosen, including when a JSONException
                    // cut the exec calls short.
                    finish();
                } else {
                    showMessage(R.string.login_no_select_country_title);
                }
            }
        });

        // In login mode the back arrow is hidden and given a listener that does nothing, so it
        // cannot leave the screen.
        if (!isAllowExitWhenNoSelect) {
            getCustomTitleView().getLeftBackView().setVisibility(View.GONE);
            getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        myNestedScrollView = findViewById(R.id.nested_scroll);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setNestedScrollingEnabled(false);
        countrySiderBar = findViewById(R.id.countryLetterListView);
        countryTitleTextView = findViewById(R.id.title_key);
        // Flashes the touched letter for 500 ms, then scrolls to the first letter-title row whose
        // area_name contains it; "#" jumps to the top.
        countrySiderBar.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                countryTitleTextView.setText(s);
                animationShowView(countryTitleTextView);
                countryTitleTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationDismissView(countryTitleTextView);
                    }
                }, 500);
                // Touches before loadCountryData has filled the list only flash the letter.
                if (countryList.isEmpty()) {
                    return;
                }
                if ("#".equals(s)) {
                    scrollToPosition(0);
                } else {
                    for (int index = 0; index < countryList.size(); index++) {
                        Country country = countryList.get(index);
                        if (country.type == Country.COUNTRY_TITLE && country.area_name.contains(s)) {
                            scrollToPosition(index);
                            return;
                        }
                    }
                }
            }
        });
        // Item views are inflated without a parent and so carry no layout params; this default
        // makes each row match the list width and wrap its height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT );
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        countryAdapter = new CountryAdapter();
        recyclerView.setAdapter(countryAdapter);

        guessCountry = new GuessCountry();
        guessCountry.setListener(this);

        appLanguageViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(AppLanguageViewModel.class);

        // Data loads right away when a code came from the intent; otherwise loading waits for
        // onGuessCountry.
        if (TextUtils.isEmpty(countryCodeByLocation)) {
            guessCountry.guess();
        } else {
            loadCountryData();
        }
    }

    /**
     * Scrolls to the child view at this index by reading its y inside the RecyclerView and
     * smooth-scrolling the outer MyNestedScrollView there, since the list has nested scrolling
     * disabled.
     */
    private void scrollToPosition(int position) {
        if (recyclerView == null) {
            return;
        }
        // getChildAt counts laid-out child views, so an index with no child view, including -1,
        // returns null and leaves the scroll unchanged.
        if (recyclerView.getChildAt(position) == null) {
            return;
        }
        final float y = recyclerView.getChildAt(position).getY();
        // The scroll is posted to the scroll view's queue, and fling(0) is called before
        // smoothScrollTo.
        myNestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                myNestedScrollView.fling(0);
                myNestedScrollView.smoothScrollTo(0, (int) y);
            }
        });
    }

    /**
     * Rebuilds countryList inside a task posted through AppCoreIml: two location rows, 26
     * letter-title rows, then one row per country from the view model, sorted by first letter. The
     * adapter is notified only through runOnUiThread, and 1500 ms later the list scrolls to the
     * location row's index and the loading indicator is dismissed.
     */
    private void loadCountryData() {
        showLoading();
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                countryList.clear();
                // The two location rows carry "AA" in every key field, so each gets sort key "A"
                // whatever the language; the stable Collections.sort keeps them ahead of the "A"
                // title and the "A" countries because they were added first.
                Country location1 = new Country();
                location1.setType(Country.LOCATION_TITLE);
                location1.pinyin = "AA";
                location1.area_name = "AA";
                location1.domain_abbreviation = "AA";
                countryList.add(location1);
                Country location2 = new Country();
                location2.setType(Country.LOCATION_CONTENT);
                location2.pinyin = "AA";
                location2.area_name = "AA";
                location2.domain_abbreviation = "AA";
                countryList.add(location2);
                // Letter titles are added before any country, so after the stable sort each letter
                // title comes before the countries that share its key; for example, in English
                // sorting, "A" sits above a country whose area_name starts with "A".
                String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
                for (int index = 0; index < letters.length; index++) {
                    Country country = new Country();
                    country.setType(Country.COUNTRY_TITLE);
                    country.pinyin = letters[index];
                    country.area_name = letters[index];
                    country.domain_abbreviation = letters[index];
                    countryList.add(country);
                }

                JSONArray jsonArray = appLanguageViewModel.getCountryArray();
                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    Country country = parse(jsonObject);
                    // Matching on domain_abbreviation also picks the location row's display name,
                    // using the current language only when the record has the area_name_1 key and
                    // area_name otherwise.
                    if (country.domain_abbreviation.equals(countryCodeByLocation)) {
                        if (jsonObject.has("area_name_1")) {
                            int currentLanguage = currentLanguage();
                            if (currentLanguage == CHINESE) {
                                countryNameByLocation = country.area_name_1;
                            } else if (currentLanguage == GERMAN) {
                                countryNameByLocation = country.area_german_name;
                            } else if (currentLanguage == FRENCH) {
                                countryNameByLocation = country.area_french_name;
                            } else if (currentLanguage == JAPANESE) {
                                countryNameByLocation = country.area_japanese_name;
                            } else if (currentLanguage == KOREAN) {
                                countryNameByLocation = country.area_korean_name;
                            } else if (currentLanguage == SPAIN) {
                                countryNameByLocation = country.area_spain_name;
                            } else if (currentLanguage == RUSSIAN) {
                                countryNameByLocation = country.area_russian_name;
                            } else {
                                countryNameByLocation = country.area_name;
                            }
                        } else {
                            countryNameByLocation = country.area_name;
                        }
                    }
                    countryList.add(country);
                }

                // A country whose sort key cannot be taken keeps "#", which sorts before "A", so
                // it lands above the location rows at the very top.
                Collections.sort(countryList);

                // Only country rows are searched, so the "AA" placeholder rows never match; the
                // first match wins.
                for (int index = 0; index < countryList.size(); index++) {
                    Country country = countryList.get(index);
                    if (country.type == Country.COUNTRY_CONTENT) {
                        if (country.domain_abbreviation.equals(countryCodeByLocation)) {
                            currentLocationPosition = index;
                            break;
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countryAdapter.notifyDataSetChanged();
                        // The 1500 ms delay comes after notifyDataSetChanged, before the child
                        // views are looked up for the scroll.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToPosition(currentLocationPosition);
                                dismissLoading();
                            }
                        }, 1500);
                    }
                });
            }
        }, 1);
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Guessing sets both the location and the preselected code, then loads the same way an
     * intent-supplied code does.
     */
    @Override
    public void onGuessCountry(String locationCode) {
        countryCodeByLocation = locationCode;
        countryCodeForChoose = countryCodeByLocation;
        loadCountryData();
    }

    private int currentLanguage() {
        return appLanguageViewModel.getCurrentLanguageForChangeCountry();
    }

    /**
     * In login mode back and home presses are consumed by returning true; every other key goes to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isAllowExitWhenNoSelect) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Binds each row by its type: the two location rows, letter titles, or country rows with a
     * localized name and a selection tick.
     */
    class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            View root = View.inflate(ChooseCountryActivity.this, R.layout.choose_country_item, null);
            return new CountryViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            // The position tag on the clickable layout is how the holder's click listener finds
            // which row was tapped.
            holder.countryViewLayout.setTag(position);
            Country country = countryList.get(position);
            if (country.type == Country.LOCATION_TITLE) {
                holder.lineView.setVisibility(View.GONE);
                holder.titleTextView.setText(R.string.location_now_title);
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.countryViewLayout.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
            } else if (country.type == Country.LOCATION_CONTENT) {
                holder.selectView.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.titleTextView.setVisibility(View.GONE);
                holder.countryViewLayout.setVisibility(View.VISIBLE);
                holder.locationNowView.setVisibility(View.VISIBLE);
                holder.countryNameTextView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(countryNameByLocation)) {
                    holder.countryNameTextView.setText(countryNameByLocation);
                } else {
                    holder.countryNameTextView.setText(R.string.unknown);
                }
            } else if (country.type == Country.COUNTRY_TITLE) {
                holder.selectView.setVisibility(View.GONE);
                holder.titleTextView.setText(country.area_name);
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.countryViewLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            } else if (country.type == Country.COUNTRY_CONTENT) {
                holder.titleTextView.setVisibility(View.GONE);
                holder.countryViewLayout.setVisibility(View.VISIBLE);
                holder.locationNowView.setVisibility(View.GONE);
                holder.countryNameTextView.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);

                String countryName = "";
                // Chinese uses area_name_1 and German through Russian use their own fields; any
                // other language id, ENGLISH included, uses area_name.
                int currentLanguage = currentLanguage();
                if (currentLanguage == CHINESE) {
                    countryName = country.area_name_1;
                } else if (currentLanguage == GERMAN) {
                    countryName = country.area_german_name;
                } else if (currentLanguage == FRENCH) {
                    countryName = country.area_french_name;
                } else if (currentLanguage == JAPANESE) {
                    countryName = country.area_japanese_name;
                } else if (currentLanguage == KOREAN) {
                    countryName = country.area_korean_name;
                } else if (currentLanguage == SPAIN) {
                    countryName = country.area_spain_name;
                } else if (currentLanguage == RUSSIAN) {
                    countryName = country.area_russian_name;
                } else {
                    countryName = country.area_name;
                }
                holder.countryNameTextView.setText(countryName);
                // Binding the selected row also records its position in lastPosition, so the next
                // tap can redraw it without the tick.
                if (country.domain_abbreviation.equals(countryCodeForChoose)) {
                    holder.selectView.setVisibility(View.VISIBLE);
                    lastPosition = position;
                } else {
                    holder.selectView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return countryList.size();
        }
    }

    /**
     * Holds a row's views; its single click listener on the layout handles both selecting a
     * country and the double-tap on the location row.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {


        private View countryViewLayout;
        private View locationNowView;
        private TextView countryNameTextView;
        private TextView titleTextView;
        private View lineView;
        private View selectView;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            countryViewLayout = itemView.findViewById(R.id.location_now_layout);
            locationNowView = itemView.findViewById(R.id.location_now);
            countryNameTextView = itemView.findViewById(R.id.country_name);
            titleTextView = itemView.findViewById(R.id.title_location);
            lineView = itemView.findViewById(R.id.line);
            selectView = itemView.findViewById(R.id.select_status);
            countryViewLayout.setOnClickListener(new View.OnClickListener() {

                // Time of the previous tap on the location row, kept per holder, since each holder
                // builds its own listener.
                private long lastTime = 0;

                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object == null || !(object instanceof Integer)) {
                        return;
                    }
                    int position = (int) object;
                    // Tapping the row already marked as selected does nothing.
                    if (position == lastPosition) {
                        return;
                    }
                    if (position < 0 || position >= countryList.size()) {
                        return;
                    }
                    Country country = countryList.get(position);
                    // Selecting redraws only the old and new rows; the old one loses its tick
                    // because countryCodeForChoose no longer matches it.
                    if (country.type == Country.COUNTRY_CONTENT) {
                        countryCodeForChoose = country.domain_abbreviation;
                        countryAdapter.notifyItemChanged(lastPosition);
                        countryAdapter.notifyItemChanged(position);
                    } else if (country.type == Country.LOCATION_CONTENT) {
                        // double tap on the current location jumps to it in the list
                        long nowTime = System.currentTimeMillis();
                        long time = nowTime - lastTime;
                        // Two taps at most 250 ms apart count as a double tap; for example, taps
                        // at 1000 and 1200 ms are 200 ms apart and scroll.
                        if (time <= 250) {
                            scrollToPosition(currentLocationPosition);
                        }
                        lastTime = nowTime;
                    }
                }
            });
        }
    }

    /**
     * One list row; type is one of the four constants below, and only COUNTRY_CONTENT rows hold
     * parsed data.
     */
    class Country implements Comparable<Country> {

        public static final int LOCATION_TITLE = 1;
        public static final int LOCATION_CONTENT = 2;
        public static final int COUNTRY_TITLE = 3;
        public static final int COUNTRY_CONTENT = 4;

        private int type;
        private String pinyin;
        private String code;
        private String domain_abbreviation;
        private String iso_code;
        private String area_name;
        private String area_name_1;
        private String area_german_name;
        private String area_french_name;
        private String area_japanese_name;
        private String area_korean_name;
        private String area_spain_name;
        private String area_russian_name;

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Returns the first character of pinyin for Chinese, of area_name when the view model
         * allows English sorting, or of domain_abbreviation otherwise; a null or empty field
         * throws inside the try, so "#" is returned.
         */
        private String getSortKey() {
            String key = "#";
            try {
                if (currentLanguage() == CHINESE) {
                    key = pinyin.substring(0, 1);
                } else if (appLanguageViewModel != null && appLanguageViewModel.isSortSupportEnglish()){
                    key = area_name.substring(0, 1);
                } else {
                    key = domain_abbreviation.substring(0, 1);
                }
            } catch (Exception e) {

            }
            return key;
        }

        /**
         * Orders rows by plain string comparison of their one-character sort keys, so upper-case
         * letters sort A to Z.
         */
        @Override
        public int compareTo(Country other) {
            String thisSortKey = getSortKey();
            if (!TextUtils.isEmpty(thisSortKey)) {
                return thisSortKey.compareTo(other.getSortKey());
            }
            return 0;
        }
    }

    /**
     * Builds a country row from one JSON record that may use camelCase or snake_case keys; where
     * both are present the snake_case value wins because it is read second.
     */
    private Country parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Country country = new Country();
        country.code = jsonObject.optString("code");
        // A field whose key is missing in both spellings stays null, except code and pinyin, which
        // optString turns into an empty string.
        if (jsonObject.has("domainAbbreviation")) {
            country.domain_abbreviation = jsonObject.optString("domainAbbreviation");
        }
        if (jsonObject.has("domain_abbreviation")) {
            country.domain_abbreviation = jsonObject.optString("domain_abbreviation");
        }
        if (jsonObject.has("isoCode")) {
            country.iso_code = jsonObject.optString("isoCode");
        }
        if (jsonObject.has("iso_code")) {
            country.iso_code = jsonObject.optString("iso_code");
        }
        // A record with only areaName gets that one name copied into every language field, so each
        // language shows the same text.
        if (jsonObject.has("areaName")) {
            country.area_name = jsonObject.optString("areaName");
            country.area_name_1 = country.area_name;
            country.area_german_name = country.area_name;
            country.area_french_name = country.area_name;
            country.area_japanese_name = country.area_name;
            country.area_korean_name = country.area_name;
            country.area_spain_name = country.area_name;
            country.area_russian_name = country.area_name;
        }
        // With area_name, each language field is read separately; optString gives an empty string
        // for any that are absent.
        if (jsonObject.has("area_name")) {
            country.area_name = jsonObject.optString("area_name");
            country.area_name_1 = jsonObject.optString("area_name_1");
            country.area_german_name = jsonObject.optString("area_german_name");
            country.area_french_name = jsonObject.optString("area_french_name");
            country.area_japanese_name = jsonObject.optString("area_japanese_name");
            country.area_korean_name = jsonObject.optString("area_korean_name");
            country.area_spain_name = jsonObject.optString("area_spain_name");
            country.area_russian_name = jsonObject.optString("area_russian_name");
        }
        // A missing pinyin becomes an empty string, which makes the Chinese sort key fall back to
        // "#".
        country.pinyin = jsonObject.optString("pinyin");
        country.setType(Country.COUNTRY_CONTENT);
        KLog.d("debug country create key = %s , dk = %s", country.getSortKey(), country.domain_abbreviation);
        return country;
    }
}
