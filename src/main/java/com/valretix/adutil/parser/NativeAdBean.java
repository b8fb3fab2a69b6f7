package com.valretix.adutil.parser;

/** One native ad as a platform hands it on: its texts and the local paths of its images. */
public class NativeAdBean {
    public String platformName;
    public String ourBlockId;
    public String iconUrl;
    public String imageUrl;
    public String title;
    public String desc;
    public String clickUrl;
    public String adId;
}
