package com.solvalor.apkupdate;

public final class R {
    private R() {}
    public static final class xml {
        private xml() {}
        public static int apk_update_file_paths = 2131886081;
    }
}
