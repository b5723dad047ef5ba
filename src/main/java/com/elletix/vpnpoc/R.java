package com.elletix.vpnpoc;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034329;
        public static int purple_500 = 2131034330;
        public static int purple_700 = 2131034331;
        public static int teal_200 = 2131034346;
        public static int teal_700 = 2131034347;
        public static int white = 2131034357;

        private color() {
        }
    }

    public static final class drawable {
        public static int filter = 2131165335;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689532;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_VPNPOC = 2131755477;

        private style() {
        }
    }
}
