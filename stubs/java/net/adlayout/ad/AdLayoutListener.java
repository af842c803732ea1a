package net.adlayout.ad;

/**
 * Stand-in for the AdLayout SDK's event callback (an ad service, not rebuilt).
 */
public interface AdLayoutListener {
    void onReceiveAd(int sdkType);

    void onFailedToReceiveAd(int sdkType);

    void onClickAd(int sdkType);
}
