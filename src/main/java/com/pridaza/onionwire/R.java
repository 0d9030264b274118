package com.pridaza.onionwire;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_ow_add = 0x7f040006;
        public static int ic_ow_chat = 0x7f040007;
        public static int ic_ow_chevron_left = 0x7f040008;
        public static int ic_ow_copy = 0x7f040009;
        public static int ic_ow_info = 0x7f04000a;
        public static int ic_ow_lock = 0x7f04000b;
        public static int ic_ow_more_vert = 0x7f04000c;
        public static int ic_ow_person = 0x7f04000d;
        public static int ic_ow_qr = 0x7f04000e;
        public static int ic_ow_share = 0x7f04000f;
        public static int ic_ow_shield = 0x7f040010;
        public static int ic_ow_sliders = 0x7f040011;
        public static int ic_ow_wallet = 0x7f040012;
        public static int ic_ow_warning = 0x7f040013;
        public static int ic_stat_onion = 0x7f040014;
        public static int onionwire_app_icon = 0x7f040022;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090003;
        public static int keep_alive_channel_description = 0x7f090013;
        public static int keep_alive_channel_name = 0x7f090014;
        public static int keep_alive_note_hidden = 0x7f090015;
        public static int keep_alive_note_off = 0x7f090016;
        public static int keep_alive_note_on = 0x7f090017;
        public static int keep_alive_note_unavailable = 0x7f090018;
        public static int keep_alive_stop = 0x7f090019;
        public static int keep_alive_text = 0x7f09001a;
        public static int keep_alive_text_onion = 0x7f09001b;
        public static int keep_alive_text_opening = 0x7f09001c;
        public static int keep_alive_title = 0x7f09001d;
        public static int keep_alive_title_opening = 0x7f09001e;
    }

    public static final class style {
        private style() {}
        public static int Theme_OnionWire = 0x7f0a0009;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f0c0000;
    }
}
