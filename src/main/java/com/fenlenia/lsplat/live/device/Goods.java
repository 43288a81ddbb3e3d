/*
 * Holds priced items with currency, duration and advertisement data. Goods groups GoodsItem lists
 * in two per-currency maps keyed by Integer, along with a type and a sort number. GoodsItem keeps
 * plain fields, while IotGoodItem and BtvGoodItem keep the raw strings from their JSON sources and
 * override the getters to derive ID, price, currency, active days and the free flag. Because
 * equals and averagePrice go through these getters, the two subclasses are compared and priced by
 * their derived values. A getter that parses text can therefore throw when its source field is
 * missing or not numeric.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods {

    private int goodsType;
    /**
     * Constants usable as goodsType; setGoodsType stores any int without checking against them.
     */
    public static final int ALL_DAY=0;
    public static final int MOTION=1;
    /**
     * Per-currency item lists, each keyed by an Integer. Both are null until set, and the setters
     * keep the given map itself.
     */
    private Map<Integer, List<GoodsItem>> goodsUSD;
    private Map<Integer, List<GoodsItem>> goodsRMB;
    private int sortNumber;

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setGoodsUSD(Map<Integer, List<GoodsItem>> goodsUSD) {
        this.goodsUSD = goodsUSD;
    }

    public void setGoodsRMB(Map<Integer, List<GoodsItem>> goodsRMB) {
        this.goodsRMB = goodsRMB;
    }

    public Map<Integer, List<GoodsItem>> getGoodsUSD() {
        return goodsUSD;
    }

    public Map<Integer, List<GoodsItem>> getGoodsRMB() {
        return goodsRMB;
    }

    public static class GoodsItem{
        public static final int TOP_RIGHT_AD=1;
        public static final int BOTTOM_AD=2;
        /**
         * The getMoneyType overrides in the subclasses return only USD or RMB.
         */
        public static final int USD=1;
        public static final int RMB=2;
        //排列的位置 第几条数据
        private int sortNumber;
        //是否需要显示广告
        private boolean hasAD;
        //广告内容
        private String adContent;
        //本商品内容
        private String goods;
        private String mainTitle;
        private String subTitle;
        //金额
        private double price;
        //货币类型 1美元 2人民币
        private int moneyType;
        //描述
        private String dec;

        /**
         * Duration text: BtvGoodItem derives it from seconds, and IotGoodItem returns life_cycle.
         */
        private String activeDay;

        private boolean isFirstFree;
        //广告位置 1为右上角 2为底部
        private int adPosition;

        private String goodsId;

        /**
         * Not used by equals, hashCode or toString.
         */
        private int loopDay;

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        /**
         * Compares through getters rather than fields, so a subclass is judged by its derived
         * values, and an IotGoodItem can equal a BtvGoodItem when all of them agree. mainTitle,
         * subTitle and loopDay are not compared. For the subclasses, getActiveDay and getPrice may
         * parse text, so comparing items whose life time or price is missing or not numeric throws
         * NumberFormatException or NullPointerException.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj==null){
                return false;
            }
            if(obj instanceof GoodsItem){
                GoodsItem goodsItem=(GoodsItem)obj;
                if(!TextUtils.equals(getGoodsId(),goodsItem.getGoodsId())){
                    return false;
                }
                if(!TextUtils.equals(getActiveDay(),goodsItem.getActiveDay())){
                    return false;
                }
                if(isFirstFree()!=goodsItem.isFirstFree()){
                    return false;
                }
                if(getSortNumber()!=goodsItem.getSortNumber()){
                    return false;
                }
                // Prices are compared exactly as doubles, so 9.99 and 9.990000001 count as
                // different.
                if(getPrice()!=goodsItem.getPrice()){
                    return false;
                }
                if(getMoneyType()!=goodsItem.getMoneyType()){
                    return false;
                }
                if(isHasAD()!=goodsItem.isHasAD()){
                    return false;
                }
                // adPosition is read as a field, not through a getter, and neither subclass
                // derives it.
                if(adPosition!=goodsItem.adPosition){
                    return false;
                }
                // Null and empty text count as equal for adContent, goods and dec; a non-empty
                // value must match exactly.
                if(TextUtils.isEmpty(getAdContent())){
                    if(!TextUtils.isEmpty(goodsItem.getAdContent())){
                        return false;
                    }
                }else if(!getAdContent().equals(goodsItem.getAdContent())){
                    return false;
                }
                if(TextUtils.isEmpty(getGoods())){
                    if(!TextUtils.isEmpty(goodsItem.getGoods())){
                        return false;
                    }
                }else if(!getGoods().equals(goodsItem.getGoods())){
                    return false;
                }

                if(TextUtils.isEmpty(getDec())){
                    if(!TextUtils.isEmpty(goodsItem.getDec())){
                        return false;
                    }
                }else if(!getDec().equals(goodsItem.getDec())){
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Uses only fields that equals also compares and whose getters do not parse price or
         * life time.
         */
        @Override
        public int hashCode() {
            String id=getGoodsId();
            int result=id==null?0:id.hashCode();
            result=31*result+getSortNumber();
            result=31*result+getMoneyType();
            result=31*result+(isFirstFree()?1:0);
            String goodsText=getGoods();
            // Empty and null goods both hash to 0, matching how equals treats them alike.
            result=31*result+(TextUtils.isEmpty(goodsText)?0:goodsText.hashCode());
            return result;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public boolean isFirstFree() {
            return isFirstFree;
        }

        public void setFirstFree(boolean firstFree) {
            isFirstFree = firstFree;
        }

        public int getSortNumber() {
            return sortNumber;
        }

        public void setSortNumber(int sortNumber) {
            this.sortNumber = sortNumber;
        }

        public boolean isHasAD() {
            return hasAD;
        }

        public void setHasAD(boolean hasAD) {
            this.hasAD = hasAD;
        }

        public String getAdContent() {
            return adContent;
        }

        public void setAdContent(String adContent) {
            this.adContent = adContent;
        }

        public String getGoods() {
            return goods;
        }

        public void setGoods(String goods) {
            this.goods = goods;
        }


        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getMoneyType() {
            return moneyType;
        }

        public void setMoneyType(int moneyType) {
            this.moneyType = moneyType;
        }

        public String getDec() {
            return dec;
        }

        public void setDec(String dec) {
            this.dec = dec;
        }

        public String getActiveDay() {
            return activeDay;
        }

        public void setActiveDay(String activeDay) {
            this.activeDay = activeDay;
        }

        public int getLoopDay() {
            return loopDay;
        }

        public void setLoopDay(int loopDay) {
            this.loopDay = loopDay;
        }

        @Override
        public String toString() {
            return "GoodsItem{" +
                    "sortNumber=" + sortNumber +
                    ", hasAD=" + hasAD +
                    ", adContent='" + adContent + '\'' +
                    ", goods='" + goods + '\'' +
                    ", price=" + price +
                    ", moneyType=" + moneyType +
                    ", dec='" + dec + '\'' +
                    '}';
        }

        /**
         * Base items report an average price of 0; the subclasses override this to divide the
         * price by their cycle length.
         */
        public double averagePrice(){
            return 0;
        }
    }

    /**
     * Item filled by parse from a JSON object whose keys match its public field names; the
     * overridden getters expose those raw strings as GoodsItem values.
     */
    public static class IotGoodItem extends GoodsItem{
        public String c_id;
        public String price;
        public String life_cycle;
        public String commodity_name;
        public String currency;
        public String description;
        public String advertisement;
        public String ad_position;
        public String service_cycle;
        /**
         * Not set by parse; only direct assignment changes it.
         */
        public long end_time;

        public boolean free;

        @Override
        public String getGoodsId() {
            return c_id;
        }

        @Override
        public boolean isFirstFree() {
            return free;
        }

        /**
         * The advertisement flag mirrors the free flag, so setHasAD has no visible effect on this
         * type.
         */
        @Override
        public boolean isHasAD() {
            return isFirstFree();
        }

        @Override
        public String getAdContent() {
            return super.getAdContent();
        }

        @Override
        public void setAdContent(String adContent) {
            super.setAdContent(adContent);
        }

        @Override
        public String getGoods() {
            return commodity_name;
        }

        @Override
        public double getPrice() {
            // Throws NullPointerException when price was never parsed, and NumberFormatException
            // for non-numeric text.
            return Double.parseDouble(price);
        }

        @Override
        public String getActiveDay() {
            return life_cycle;
        }

        @Override
        public int getMoneyType() {
            // Only the exact string "1" maps to USD; any other value, null included, maps to RMB.
            if(TextUtils.equals("1",currency)){
                return USD;
            }
            return RMB;
        }

        @Override
        public double averagePrice() {
            double average=0;
            try{
                // Locale.ROOT keeps a dot as the decimal separator, so parseDouble can read the
                // formatted text back. Example: price "99.99" over service_cycle "12" gives
                // 8.3325, formatted as "8.33", returned as 8.33. A missing or non-numeric price or
                // service_cycle leaves 0.
                average = Double.parseDouble(String.format(Locale.ROOT,"%.2f",getPrice()/Integer.parseInt(service_cycle)));
            }catch (Exception e){

            }
            return average;
        }

        /**
         * Copies only keys that are present, so a field keeps its earlier value when its key is
         * absent, and a null object changes nothing. Numbers such as price are kept in their
         * string form.
         */
        public void parse(JSONObject jsonObject){
            if(jsonObject!=null){
                if(jsonObject.has("commodity_name")){
                    commodity_name=jsonObject.optString("commodity_name");
                }
                if(jsonObject.has("life_cycle")){
                    life_cycle=jsonObject.optString("life_cycle");
                }
                if(jsonObject.has("service_cycle")){
                    service_cycle=jsonObject.optString("service_cycle");
                }
                if(jsonObject.has("free")){
                    free=jsonObject.optBoolean("free");
                }
                if(jsonObject.has("c_id")){
                    c_id=jsonObject.optString("c_id");
                }
                if(jsonObject.has("price")){
                    price=jsonObject.optString("price");
                }
                if(jsonObject.has("currency")){
                    currency=jsonObject.optString("currency");
                }
                if(jsonObject.has("description")){
                    description=jsonObject.optString("description");
                }
                if(jsonObject.has("advertisement")){
                    advertisement=jsonObject.optString("advertisement");
                }
                if(jsonObject.has("ad_position")){
                    ad_position=jsonObject.optString("ad_position");
                }
            }
        }
    }

    /**
     * Item parsed from a package JSON. It stores raw strings and derives GoodsItem values from
     * them, with lifeTime in seconds and duration as the divisor for averagePrice.
     */
    public static class BtvGoodItem extends GoodsItem{
        private String pfeId;//商品id
        private String pfcId;//套餐id pfsId
        private String pftId;
        private String price;
        private String duration;
        private String canBeGift;//是否可赠送 0全价 1有活动
        private String lifeTime;
        private String currency;
        private String title;
        private String pfspId;
        /**
         * Not read by parse; it stays 0 unless setIsActive is called, and it feeds isFirstFree.
         */
        private int isActive;
        private String commdity_name;

        /**
         * Returns null for null or empty text, and for text that is not a JSON object; the
         * exception is only printed.
         */
        public static BtvGoodItem parse(String source){
            if(TextUtils.isEmpty(source)){
                return null;
            }
            try {
                JSONObject jsonObject=new JSONObject(source);
                return BtvGoodItem.parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static BtvGoodItem parse(JSONObject jsonObject){
            if(jsonObject==null){
                return null;
            }
            // optString gives the empty string for a missing key, so these fields are not null
            // after parsing, but getPrice and getActiveDay then fail to parse an empty value.
            BtvGoodItem item=new BtvGoodItem();
            item.pfeId=jsonObject.optString("pfe_id");
            item.pfcId=jsonObject.optString("pfc_id");
            item.pftId=jsonObject.optString("pft_id");
            item.price=jsonObject.optString("price");
            item.duration=jsonObject.optString("duration");
            item.canBeGift=jsonObject.optString("can_be_gift");
            item.currency=jsonObject.optString("currency");
            item.title=jsonObject.optString("sales_package_title");
            item.pfspId=jsonObject.optString("pfsp_id");
            item.lifeTime=jsonObject.optString("life_time");
            item.commdity_name=jsonObject.optString("commdity_name");
            return item;
        }

        @Override
        public double averagePrice() {
            double average=0;
            try{
                // Same rounding as IotGoodItem, but divides by duration. Example: price "30" over
                // duration "3" gives 10.00, returned as 10.0.
                average = Double.parseDouble(String.format(Locale.ROOT,"%.2f",getPrice()/Integer.parseInt(duration)));
            }catch (Exception e){

            }
            return average;
        }

        public int getIsActive() {
            return isActive;
        }

        public void setIsActive(int isActive) {
            this.isActive = isActive;
        }

        public String getPfeId() {
            return pfeId;
        }

        public String getPfcId() {
            return pfcId;
        }

        public String getPftId() {
            return pftId;
        }

        public String getDuration() {
            return duration;
        }

        public String getCanBeGift() {
            return canBeGift;
        }

        public String getLifeTime() {
            return lifeTime;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTitle() {
            return title;
        }

        public String getPfspId() {
            return pfspId;
        }

        @Override
        public boolean isFirstFree(){
            // Free only when can_be_gift is exactly "1" and isActive is still 0.
            return TextUtils.equals("1",canBeGift) && isActive==0;
        }

        @Override
        public boolean isHasAD() {
            return isFirstFree();
        }

        @Override
        public String getAdContent() {
            return super.getAdContent();
        }

        @Override
        public void setAdContent(String adContent) {
            super.setAdContent(adContent);
        }

        @Override
        public String getGoods() {
            return commdity_name;
        }

        @Override
        public double getPrice() {
            return Double.parseDouble(price);
        }

        @Override
        public String getActiveDay() {
            // lifeTime holds seconds, and integer division by 86400 keeps whole days: "2592000"
            // gives "30" and "129600" gives "1". An empty or non-integer lifeTime throws
            // NumberFormatException, which equals also reaches.
            return ""+Integer.parseInt(getLifeTime())/(24*60*60);
        }

        @Override
        public int getMoneyType() {
            // Only the exact string "USD" maps to USD; anything else, including empty, maps to
            // RMB.
            if(TextUtils.equals("USD",currency)){
                return USD;
            }
            return RMB;
        }

        @Override
        public String getGoodsId() {
            return pfeId;
        }

        /**
         * Titles are always empty for this type, whatever setMainTitle or setSubTitle stored; the
         * package title is available from getTitle.
         */
        @Override
        public String getMainTitle() {
            return "";
        }

        @Override
        public String getSubTitle() {
            return "";
        }

        /**
         * Lists the raw parsed strings, not the derived values or the base fields.
         */
        @Override
        public String toString() {
            return "BtvGoodItem{" +
                    "pfeId='" + pfeId + '\'' +
                    ", pfcId='" + pfcId + '\'' +
                    ", pftId='" + pftId + '\'' +
                    ", price='" + price + '\'' +
                    ", duration='" + duration + '\'' +
                    ", canBeGift='" + canBeGift + '\'' +
                    ", lifeTime='" + lifeTime + '\'' +
                    ", currency='" + currency + '\'' +
                    ", title='" + title + '\'' +
                    ", pfspId='" + pfspId + '\'' +
                    '}';
        }
    }
}
