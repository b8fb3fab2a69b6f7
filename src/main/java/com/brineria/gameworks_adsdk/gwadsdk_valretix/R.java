package com.brineria.gameworks_adsdk.gwadsdk_valretix;

public final class R {

    public static final class mipmap {
        public static final int ic_ad_choices = 0x7f0a0000;
    }

    public static final class string {
        public static final int app_name = 0x7f0b001f;
    }

    public static final class xml {
        public static final int provider_paths = 0x7f0e0000;
    }

}
