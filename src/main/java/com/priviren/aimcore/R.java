package com.priviren.aimcore;

public final class R {
    private R() {

    }

    public static final class string {
        public static int app_name = 0x7f150001;

        private string() {
        }
    }
}
