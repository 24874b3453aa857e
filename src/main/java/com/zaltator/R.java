package com.zaltator;

public final class R {
    public static final class raw {
        public static final int zaltator_infra = 0x7f050001;
    }

    public static final class drawable {
        public static final int ic_notification_zaltator = 0x7f02001a;
        public static final int zaltator_icon = 0x7f020027;
    }

    public static final class xml {
        public static final int config = 0x7f040000;
    }

    public static final class style {
        public static final int ZaltatorActivity = 0x7f0a0012;
    }
}
