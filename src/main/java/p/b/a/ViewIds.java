package p.b.a;

import ru.galrinia.smsactivate.R;

/** View ids the screens look up, equal to R.id's. */
public final class ViewIds {
    // start
    public static final int cancel_dialog_window_s = R.id.cancel_dialog_window_s;
    public static final int google_play_update_s = R.id.google_play_update_s;
    public static final int ok_button = R.id.ok_button;
    public static final int oops_images = R.id.oops_images;
    public static final int text_l = R.id.text_l;
    public static final int update_site_s = R.id.update_site_s;
    // auth
    public static final int mail_authorization_edit = R.id.mail_authorization_edit;
    public static final int mail_authorization_edit_menu = R.id.mail_authorization_edit_menu;
    public static final int smsBottomNavigationNoAuth = R.id.smsBottomNavigationNoAuth;
    public static final int there_already_code = R.id.there_already_code;
    public static final int view = R.id.view;
    // main
    // settings
    public static final int activation_click = R.id.activation_click;
    public static final int button_feedback_back = R.id.button_feedback_back;
    public static final int button_settings_back = R.id.button_settings_back;
    public static final int button_tutorial_back = R.id.button_tutorial_back;
    public static final int button_update_back = R.id.button_update_back;
    public static final int current_version = R.id.current_version;
    public static final int dark_theme_text = R.id.dark_theme_text;
    public static final int day_theme_button = R.id.day_theme_button;
    public static final int feedback_click = R.id.feedback_click;
    public static final int forward_click = R.id.forward_click;
    public static final int google_play_update = R.id.google_play_update;
    public static final int hint_number_phone = R.id.hint_number_phone;
    public static final int night_theme_button = R.id.night_theme_button;
    public static final int no_number_forward_click = R.id.no_number_forward_click;
    public static final int ot_click = R.id.ot_click;
    public static final int phone_settings = R.id.phone_settings;
    public static final int rent_click = R.id.rent_click;
    public static final int save_number_phone = R.id.save_number_phone;
    public static final int spin_kit_update = R.id.spin_kit_update;
    public static final int successful_update_check = R.id.successful_update_check;
    public static final int support_email = R.id.support_email;
    public static final int support_telegram = R.id.support_telegram;
    public static final int support_tg = R.id.support_tg;
    public static final int switch_settings_auto_transition_number = R.id.switch_settings_auto_transition_number;
    public static final int switch_settings_auto_two_sms = R.id.switch_settings_auto_two_sms;
    public static final int switch_stop_service_push = R.id.switch_stop_service_push;
    public static final int system_theme_button = R.id.system_theme_button;
    public static final int text_update = R.id.text_update;
    public static final int tutorial_click = R.id.tutorial_click;
    public static final int update_check = R.id.update_check;
    public static final int update_click = R.id.update_click;
    public static final int update_site = R.id.update_site;
    public static final int version_text = R.id.version_text;
    // also read by SplashActivity
    public static final int updateActivityLayout = R.id.updateActivityLayout;
    // history
    public static final int add_marker_title = R.id.add_marker_title;
    public static final int block_color_marker_1 = R.id.block_color_marker_1;
    public static final int block_color_marker_2 = R.id.block_color_marker_2;
    public static final int block_color_marker_3 = R.id.block_color_marker_3;
    public static final int button_all = R.id.button_all;
    public static final int button_call_number = R.id.button_call_number;
    public static final int button_canceled = R.id.button_canceled;
    public static final int button_color_marker_1 = R.id.button_color_marker_1;
    public static final int button_color_marker_2 = R.id.button_color_marker_2;
    public static final int button_color_marker_3 = R.id.button_color_marker_3;
    public static final int button_enter_authorization = R.id.button_enter_authorization;
    public static final int button_history_back = R.id.button_history_back;
    public static final int button_save_marker = R.id.button_save_marker;
    public static final int button_successful = R.id.button_successful;
    public static final int color_note_marker = R.id.color_note_marker;
    public static final int edit_text_add_marker = R.id.edit_text_add_marker;
    public static final int name_country_call_number = R.id.name_country_call_number;
    public static final int name_country_reactivation = R.id.name_country_reactivation;
    public static final int name_services_call_number = R.id.name_services_call_number;
    public static final int name_services_reactivation = R.id.name_services_reactivation;
    public static final int number_reactivation = R.id.number_reactivation;
    public static final int reactivation_price = R.id.reactivation_price;
    public static final int recyclerView_history_activate = R.id.recyclerView_history_activate;
    public static final int service_name_call_number = R.id.service_name_call_number;
    public static final int service_name_reactivation = R.id.service_name_reactivation;
    public static final int size_marker_text = R.id.size_marker_text;
    public static final int spinner_number_call = R.id.spinner_number_call;
    public static final int swipeRefreshLayout_history_activate = R.id.swipeRefreshLayout_history_activate;
    public static final int text_price_call_number = R.id.text_price_call_number;
    // money
}
