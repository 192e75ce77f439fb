/*
 * Stand-in for the ad SDK's view delegate, which no registry here serves: it holds the listener,
 * size and unit id that app.ads.AdView forwards to. No ad is loaded or shown.
 */
package adclient;

import ads.AdListener;
import ads.AdSize;

public class AdDelegate {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
