package com.td.hardlevelling.resources;

/**
 * Resource IDs shipped inside this module.
 */
public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int custom_backup_rules = 2131689472;
    }

    public static final class raw {
        private raw() {
        }

        public static final int hive_config = 2131427329;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_c2s_notification_small_icon = 2131099815;
    }

    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131230755;
    }

    public static final class string {
        private string() {
        }

        // --- Common ---
        public static final int hive_permission_ui_ok = 2131493512;
        public static final int hive_permission_ui_title = 2131493513;
        public static final int hive_permission_common_title = 2131493468;
        public static final int hive_permission_common_desc = 2131493467;

        // --- Location ---
        public static final int hive_permission_location_title = 2131493473;
        public static final int hive_permission_location_desc = 2131493472;

        // --- Camera ---
        public static final int hive_permission_camera_title = 2131493466;
        public static final int hive_permission_camera_desc = 2131493465;

        // --- Microphone ---
        public static final int hive_permission_microphone_title = 2131493475;
        public static final int hive_permission_microphone_desc = 2131493474;

        // --- Contacts ---
        public static final int hive_permission_contacts_title = 2131493470;
        public static final int hive_permission_contacts_desc = 2131493469;

        // --- Phone ---
        public static final int hive_permission_phone_title = 2131493478;
        public static final int hive_permission_phone_desc = 2131493477;

        // --- SMS ---
        public static final int hive_permission_sms_title = 2131493509;
        public static final int hive_permission_sms_desc = 2131493508;

        // --- Calendar ---
        public static final int hive_permission_calendar_title = 2131493464;
        public static final int hive_permission_calendar_desc = 2131493463;

        // --- Storage ---
        public static final int hive_permission_storage_title = 2131493511;
        public static final int hive_permission_storage_desc = 2131493510;

        // --- Sensors ---
        public static final int hive_permission_sensors_title = 2131493505;
        public static final int hive_permission_sensors_desc = 2131493504;
    }
}
