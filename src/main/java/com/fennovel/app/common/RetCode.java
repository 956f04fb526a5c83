/*
 * Maps a server reply code to a text from the LanguageUtil pack; codes -1 to 6 each have their own
 * key except 0, which falls to the default.
 */
package com.fennovel.app.common;

import android.content.Context;

/** The text of a reply code of the server. */
public class RetCode {
    public static final int SUCCESS = 0;
    public static final int NO_REPLY = -1;
    public static final int NOT_LOGGED_IN = 1;
    public static final int WRONG_ACCOUNT_OR_PASSWORD = 2;
    public static final int WRONG_VALID_CODE = 3;
    public static final int BAD_PARAMETER = 4;
    public static final int NO_RIGHT = 5;
    public static final int TRIAL_USED = 6;

    public static String getCodeMsg(Context context, int code) {
        LanguageUtil language = LanguageUtil.getInstance();
        // Each text comes through getString, which returns the key itself when the pack lacks it
        // or is not loaded.
        switch (code) {
            case NO_REPLY:
                return language.getString("protocol_send_failure_and_error_code");
            case NOT_LOGGED_IN:
                return language.getString("protocol_not_login");
            case WRONG_ACCOUNT_OR_PASSWORD:
                return language.getString("login_account_or_pwd_error");
            case WRONG_VALID_CODE:
                return language.getString("protocol_valid_code_error");
            case BAD_PARAMETER:
                return language.getString("protocol_param_error");
            case NO_RIGHT:
                return language.getString("protocol_no_right");
            case TRIAL_USED:
                return language.getString("protocol_trial_used");
            default:
                // Any other code, SUCCESS included, gets the generic failure text followed by the
                // code, e.g. "(7)".
                return language.getString("protocol_operation_failed") + "(" + code + ")";
        }
    }
}
