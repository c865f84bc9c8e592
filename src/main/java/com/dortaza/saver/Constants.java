/*
 * Holds the app's shared constant values, grouped into nested classes by use: database settings,
 * vibration durations, input masks, timer durations, intent extra keys, request codes, record
 * field keys and locale codes. ActivityEditAccount reads the extra keys and the edit timer value,
 * so renaming a key string changes what it looks up in its intent.
 */
package com.dortaza.saver;

public class Constants {

    public class DbSaver {
        public static final int DATABASE_VERSION = 4;
        public static final String DATABASE_NAME = "pass_saver.db";
    }

    public class VibrateTime {
        public static final int VIB_TIME_KEYBOARD = 20;
        public static final int VIB_TIME_ERROR = 60;
    }

    public class MaskForFormatted {
        public static final String MASK_ACCOUNT_PASSWORD = "PPPPPPPPPPPPPPPPPPPPPPPPP";
        public static final String MASK_PIN = "dddd";
        public static final String MASK_MASTER_PASSWORD = "ddddddddddddddd";
        public static final String MASK_PAN = "dddd dddd dddd dddd ddd";
        public static final String MASK_EXP_DATE = "dd/dd";
        /**
         * MASK_CVC has the same four-character pattern as MASK_PIN.
         */
        public static final String MASK_CVC = "dddd";
    }

    public class ActivityTimer {
        public static final int MAIN_ACTIVITY_PAUSE = 90000; //время таймера отсчета для главной активити, после перехода ее в состояние пауза
        /**
         * ActivityEditAccount.onPause passes this to CountDownTimerForFinish as milliseconds, so
         * 90000 means 90 seconds in the background before the edit screen closes itself.
         */
        public static final int EDIT_ACTIVITY_PAUSE = 90000; //время таймера отсчета для активити редактирования аккаунта, в случае нестандартного перехода ее в состояние  пауза
        public static final int EDIT_ACTIVITY_RESUME = 150000; //время таймера отсчета для активити редактирования аккаунта, в случае стандартного перехода ее в состояние  пауза
    }

    /**
     * Intent extra keys. ActivityEditAccount expects ACTION_KEY to hold ACTION_KEY_EDIT or
     * ACTION_KEY_ADD, reads RECORD_ID as a long, ACCOUNT_POSITION_IN_LIST as an int and
     * ACTION_FAVORITE as a boolean, and returns RECORD_ID in its result intent.
     */
    public class ExtrasKey {
        public static final String ACCOUNT_POSITION_IN_LIST = "account_pos";
        public static final String RECORD_ID = "rec_id";
        public static final String ACTION_KEY = "action_key";
        public static final String ACTION_KEY_SCAN_CARD = "action_scan";
        public static final String ACTION_KEY_EDIT = "action_edit";
        public static final String ACTION_KEY_ADD = "action_add";
        public static final String ACTION_FAVORITE = "action_key_favorite";
    }

    /**
     * Request codes for starting the add and edit screens; the two values differ so their results
     * can be told apart.
     */
    public class ActivityRequestCode {
        public static final int REQUEST_CODE_ADD_RECORD = 1888;
        public static final int REQUEST_CODE_EDIT_RECORD = 1999;
    }

    public class RecordField {
        public static final String RECORD = "record";
        public static final String VALUE = "value";
        public static final String LOGIN = "acc_login";
        public static final String CRYPTO_DATA = "crypto_data";
        public static final String CRYPTO_ALGORITHM_DATA = "crypto_algorithm_data";
        public static final String CRYPTO_ALGORITHM = "crypto_algorithm";
        public static final String AES_KEY = "aes_key";
        public static final String AES_IV = "aes_iv";
        public static final String TYPE = "type";
        public static final String EXPANDED = "expanded";
        public static final String MASKED = "masked";
        public static final String SECURE_TYPE = "secure_type";
        public static final String NOT_SECURE_TYPE = "not_secure_type";
        public static final String ID = "id";
        public static final String FAVORITES = "favorites";
        public static final String SECRET_STRING = "secret_string";


    }

    public class SupportLocale {
        public static final String RU = "ru";
        public static final String EN = "en";
    }
}
