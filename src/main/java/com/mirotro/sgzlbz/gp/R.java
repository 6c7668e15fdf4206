package com.mirotro.sgzlbz.gp;

public final class R {
    public static final class drawable {
        public static int closed = 2131165279;
        public static int icon = 2131165336;
        public static int logo = 2131165337;

        private drawable() {
        }
    }

    public static final class id {
        public static int backbutton = 2131230823;
        public static int button = 2131230842;
        public static int button2 = 2131230843;
        public static int imageView = 2131230976;
        public static int webView = 2131231249;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_header_img_picker = 2131427359;
        public static int activity_web = 2131427360;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int app_tip = 2131689501;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689511;
        public static int default_web_client_id = 2131689553;
        public static int facebook_app_id = 2131689560;
        public static int facebook_client_token = 2131689561;
        public static int fb_login_protocol_scheme = 2131689562;
        public static int gcm_defaultSenderId = 2131689563;
        public static int getting_prepayid = 2131689564;
        public static int google_api_key = 2131689565;
        public static int google_app_id = 2131689566;
        public static int google_crash_reporting_api_key = 2131689567;
        public static int google_storage_bucket = 2131689568;
        public static int project_id = 2131689635;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131886082;

        private xml() {
        }
    }

    private R() {
    }
}
