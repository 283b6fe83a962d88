package pe.elronex.privatecallgate;

public final class R {
    private R() {
    }

    public static final class array {
        public static int privacy_points = 2130771968;

        private array() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2130903044;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_clock = 2131034118;
        public static int ic_launcher_foreground = 2131034119;
        public static int ic_launcher_monochrome = 2131034120;
        public static int ic_nav_about = 2131034121;
        public static int ic_nav_home = 2131034122;
        public static int ic_nav_privacy = 2131034123;
        public static int ic_nav_settings = 2131034124;
        public static int ic_nav_statistics = 2131034125;
        public static int ic_shield = 2131034126;
        public static int ic_shield_outline = 2131034127;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int license_public_key = 2131361792;

        private raw() {
        }
    }

    public static final class string {
        public static int about_application_id_label = 2131427328;
        public static int about_author_label = 2131427329;
        public static int about_title = 2131427330;
        public static int about_version = 2131427331;
        public static int app_name = 2131427335;
        public static int author_name = 2131427336;
        public static int copyright_notice = 2131427346;
        public static int counter_blocked = 2131427347;
        public static int counter_silenced = 2131427348;
        public static int emergency_chip = 2131427352;
        public static int history_col_blocked = 2131427353;
        public static int history_col_date = 2131427354;
        public static int history_col_emergencies = 2131427355;
        public static int history_col_silenced = 2131427356;
        public static int history_col_sms = 2131427357;
        public static int history_empty = 2131427358;
        public static int history_label = 2131427359;
        public static int metric_blocked = 2131427428;
        public static int metric_emergencies = 2131427429;
        public static int metric_silenced = 2131427430;
        public static int metric_sms_sent = 2131427431;
        public static int metric_sms_suppressed = 2131427432;
        public static int minutes_option = 2131427433;
        public static int mode_label = 2131427434;
        public static int mode_reject = 2131427435;
        public static int mode_reject_body = 2131427436;
        public static int mode_reject_no_sms_body = 2131427437;
        public static int mode_silence = 2131427438;
        public static int mode_silence_body = 2131427439;
        public static int permission_allow = 2131427442;
        public static int permission_granted = 2131427443;
        public static int permission_notifications = 2131427444;
        public static int permission_pending = 2131427445;
        public static int permission_sms = 2131427446;
        public static int permissions_label = 2131427447;
        public static int plan_free = 2131427448;
        public static int plan_pro = 2131427449;
        public static int plan_trial = 2131427450;
        public static int privacy_permissions_not_declared = 2131427451;
        public static int privacy_permissions_requested = 2131427452;
        public static int pro_activate = 2131427453;
        public static int pro_activation_invalid = 2131427454;
        public static int pro_activation_storage_error = 2131427455;
        public static int pro_activation_success = 2131427456;
        public static int pro_active = 2131427457;
        public static int pro_browser_unavailable = 2131427458;
        public static int pro_buy = 2131427459;
        public static int pro_code_copied = 2131427460;
        public static int pro_copy_request = 2131427461;
        public static int pro_home_action = 2131427462;
        public static int pro_license_label = 2131427463;
        public static int pro_section = 2131427464;
        public static int settings_emergency_free = 2131427468;
        public static int settings_emergency_label = 2131427469;
        public static int settings_emergency_toggle = 2131427470;
        public static int settings_emergency_window = 2131427471;
        public static int settings_notifications_toggle = 2131427472;
        public static int settings_protection_label = 2131427473;
        public static int settings_protection_off = 2131427474;
        public static int settings_protection_on = 2131427475;
        public static int settings_protection_toggle = 2131427476;
        public static int settings_sms_label = 2131427477;
        public static int settings_sms_message = 2131427478;
        public static int settings_sms_message_free = 2131427479;
        public static int settings_sms_toggle = 2131427480;
        public static int settings_updates_label = 2131427481;
        public static int settings_updates_off = 2131427482;
        public static int settings_updates_on = 2131427483;
        public static int settings_updates_toggle = 2131427484;
        public static int sms_label = 2131427485;
        public static int sms_quota = 2131427486;
        public static int sms_quota_note = 2131427487;
        public static int sms_unlimited = 2131427488;
        public static int status_active_body = 2131427493;
        public static int status_active_title = 2131427494;
        public static int status_inactive_body = 2131427496;
        public static int status_inactive_title = 2131427497;
        public static int status_missing_action = 2131427498;
        public static int status_missing_body = 2131427499;
        public static int status_missing_title = 2131427500;
        public static int status_switch_description = 2131427501;
        public static int tab_home = 2131427504;
        public static int tab_privacy = 2131427505;
        public static int tab_settings = 2131427506;
        public static int tab_statistics = 2131427507;
        public static int toast_notifications_ok = 2131427509;
        public static int toast_screening_unavailable = 2131427510;
        public static int toast_sms_granted = 2131427511;
        public static int today_label = 2131427512;
        public static int totals_label = 2131427515;
        public static int update_available = 2131427516;
        public static int update_download = 2131427517;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131492864;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;

        private xml() {
        }
    }
}
