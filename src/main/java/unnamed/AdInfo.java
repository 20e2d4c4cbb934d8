/*
 * Holds one ad's display and link fields and builds instances from a JSON object string. parse
 * delegates to fromJson, which first checks the string with ShortcutHelper.isJson and then copies
 * each field into a fresh AdInfo using org.json's opt accessors. It returns null when that check
 * fails or when any exception is thrown.
 */
package unnamed;

import org.json.JSONObject;

public class AdInfo extends JsonModel
{

    String pgName;
    String icon;
    String name;
    String adtxt;
    String btntxt;
    String trackingLink;
    int width;
    int height;
    String url;
    int type;
    int adId;

    /**
     * Returns whatever fromJson gives, so callers get either a new AdInfo or null.
     */
    @Override
    public Object parse(String jsonStr) {
        return fromJson(jsonStr);
    }

    /**
     * Builds and returns a new instance rather than filling this one, so the receiver's own fields
     * stay untouched. A missing string key yields an empty string, and a missing or non-numeric
     * int key yields 0. For example, {"name":"x"} gives name "x", icon "" and width 0.
     */
    public AdInfo fromJson(String jsonStr) {
        try {

            if (!ShortcutHelper.isJson(jsonStr)) return null;

            JSONObject obj = new JSONObject(jsonStr);
            AdInfo ret = new AdInfo();
            ret.setPgName(obj.optString("pgName"));
            ret.setIcon(obj.optString("icon"));
            ret.setName(obj.optString("name"));
            ret.setAdtxt(obj.optString("adtxt"));
            ret.setBtntxt(obj.optString("btntxt"));
            // The JSON key is all lower case, "trackinglink", unlike the field name.
            ret.setTrackingLink(obj.optString("trackinglink"));
            ret.setWidth(obj.optInt("width"));
            ret.setHeight(obj.optInt("height"));
            ret.setUrl(obj.optString("url"));
            ret.setType(obj.optInt("type"));
            ret.setAdId(obj.optInt("adId"));

            return ret;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // pgName
    public String getPgName() {
        return pgName;
    }

    public void setPgName(String pgName) {
        this.pgName = pgName;
    }

    // icon
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    // name
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // adtxt
    public String getAdtxt() {
        return adtxt;
    }

    public void setAdtxt(String adtxt) {
        this.adtxt = adtxt;
    }

    // trackingLink
    public String getTrackingLink() {
        return trackingLink;
    }

    public void setTrackingLink(String trackingLink) {
        this.trackingLink = trackingLink;
    }

    // width
    public void setWidth(int width) {
        this.width = width;
    }

    // height
    public void setHeight(int height) {
        this.height = height;
    }

    // url
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // btntxt
    public String getBtntxt() {
        return btntxt;
    }

    public void setBtntxt(String btntxt) {
        this.btntxt = btntxt;
    }

    // type
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }


}
