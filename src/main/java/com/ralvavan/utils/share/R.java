package com.ralvavan.utils.share;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0700f2;
        public static final int fb_connect=0x7f070300;
        public static final int hello=0x7f070301;
    };
    public static final class drawable {
        public static final int close=0x7f02022e;
        public static final int dialog_login_fbbutton=0x7f02025a;
        public static final int facebook_icon=0x7f02025b;
        public static final int fbicon=0x7f02025c;
        public static final int login_button=0x7f0202e5;
    };
}
