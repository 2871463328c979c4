package com.teldenex.common.tlog;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558452;

        private string() {
        }
    }
}
