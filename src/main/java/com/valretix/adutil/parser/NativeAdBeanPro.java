package com.valretix.adutil.parser;

/** The native ad handed to the game; the game passes it back with its exposure, clicks and close. */
public class NativeAdBeanPro extends NativeAdBean {

    public NativeAdBeanPro(NativeAdBean bean) {
        platformName = bean.platformName;
        ourBlockId = bean.ourBlockId;
        iconUrl = bean.iconUrl;
        imageUrl = bean.imageUrl;
        title = bean.title;
        desc = bean.desc;
        clickUrl = bean.clickUrl;
        adId = bean.adId;
    }

    @Override
    public String toString() {
        return "NativeAdBeanPro{platformName=" + platformName + ", ourBlockId=" + ourBlockId + ", title=" + title
                + ", desc=" + desc + ", iconUrl=" + iconUrl + "}";
    }
}
