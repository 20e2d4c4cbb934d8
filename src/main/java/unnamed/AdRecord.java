/*
 * Serializable pair of an AdInfo and the AdSource it came from, with plain getters and setters.
 */
package unnamed;

import java.io.Serializable;

public class AdRecord implements Serializable
{

    AdInfo ad;
    AdSource source;

    public AdInfo getAd() {
        return ad;
    }


    public void setAd(AdInfo ad) {
        this.ad = ad;
    }


    public AdSource getSource() {
        return source;
    }


    public void setSource(AdSource source) {
        this.source = source;
    }


}
