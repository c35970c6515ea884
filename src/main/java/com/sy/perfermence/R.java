package com.sy.perfermence;

public final class R {
    private R() {}
    public static final class drawable{
        private drawable() {}
        public static final int utils_toast_bg = 2131034142;
    }

    public static final class layout{
        private layout() {}
        public static final int utils_toast_view = 2131165212;
    }

    public static final class id{
        private id() {}
        public static final int utvBottomIconView = 2131099786;
        public static final int utvLeftIconView = 2131099787;
        public static final int utvRightIconView = 2131099788;
        public static final int utvTopIconView = 2131099789;
    }

    public static final class xml{
        private xml() {}
        public static final int network_config = 2131492864;
    }
}
