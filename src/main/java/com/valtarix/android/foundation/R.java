package com.valtarix.android.foundation;

public final class R {
    public static final class anim {
        public static final int foundation_immobile = 2130968578;
        public static final int foundation_move_in_from_bottom = 2130968579;
        public static final int foundation_move_in_from_left = 2130968580;
        public static final int foundation_move_in_from_right = 2130968581;
        public static final int foundation_move_in_from_up = 2130968582;
        public static final int foundation_move_out_of_bottom = 2130968583;
        public static final int foundation_move_out_of_left = 2130968584;
        public static final int foundation_move_out_of_right = 2130968585;
        public static final int foundation_move_out_of_up = 2130968586;
    }

    public static final class array {
        public static final int country_codes = 2131230720;
        public static final int preferences_front_light_options = 2131230731;
        public static final int preferences_front_light_values = 2131230732;
    }

    public static final class color {
        public static final int contents_text = 2131361834;
        public static final int encode_view = 2131361836;
        public static final int possible_result_points = 2131361842;
        public static final int result_minor_text = 2131361885;
        public static final int result_points = 2131361886;
        public static final int result_text = 2131361887;
        public static final int result_view = 2131361888;
        public static final int status_text = 2131361889;
        public static final int transparent = 2131361893;
        public static final int viewfinder_laser = 2131361895;
        public static final int viewfinder_mask = 2131361896;
    }

    public static final class dimen {
        public static final int ToastHighBaseLine = 2131427328;
        public static final int ToastLowBaseLine = 2131427329;
        public static final int ToastMidBaseLine = 2131427330;
        public static final int half_padding = 2131427352;
        public static final int standard_padding = 2131427364;
    }

    public static final class drawable {
        public static final int foundation_tipsbackground = 2130837625;
        public static final int share_via_barcode = 2130837984;
    }

    public static final class id {
        public static final int app_picker_list_item_icon = 2131493062;
        public static final int app_picker_list_item_label = 2131493063;
        public static final int barcode_image_view = 2131493094;
        public static final int bitmap_detail_image = 2131493083;
        public static final int bitmap_detail_info = 2131493082;
        public static final int bookmark_title = 2131493084;
        public static final int bookmark_url = 2131493085;
        public static final int close_detail_btn = 2131493081;
        public static final int contents_supplement_text_view = 2131493101;
        public static final int contents_text_view = 2131493100;
        public static final int debug_tools_header = 2131493076;
        public static final int decode = 2131492865;
        public static final int decode_failed = 2131492866;
        public static final int decode_succeeded = 2131492867;
        public static final int floatingview_activity_list = 2131493211;
        public static final int floatingview_bmp_sub_toolbar = 2131493208;
        public static final int floatingview_clean_mem_cache = 2131493209;
        public static final int floatingview_dump_btn = 2131493206;
        public static final int floatingview_func_btn = 2131493207;
        public static final int floatingview_gc_btn = 2131493205;
        public static final int floatingview_show_bmp_detail = 2131493210;
        public static final int format_text_view = 2131493095;
        public static final int help_contents = 2131493246;
        public static final int history_detail = 2131493248;
        public static final int history_title = 2131493247;
        public static final int image_view = 2131493204;
        public static final int input_bitmap_index = 2131493078;
        public static final int launch_product_query = 2131492869;
        public static final int menu_encode = 2131493639;
        public static final int menu_help = 2131493638;
        public static final int menu_history = 2131493636;
        public static final int menu_history_clear_text = 2131493641;
        public static final int menu_history_send = 2131493640;
        public static final int menu_settings = 2131493637;
        public static final int menu_share = 2131493635;
        public static final int meta_text_view = 2131493099;
        public static final int meta_text_view_label = 2131493098;
        public static final int page_number_view = 2131493570;
        public static final int preview_view = 2131493091;
        public static final int query_button = 2131493568;
        public static final int query_text_view = 2131493567;
        public static final int quit = 2131492871;
        public static final int restart_preview = 2131492928;
        public static final int result_button_view = 2131493102;
        public static final int result_list_view = 2131493569;
        public static final int result_view = 2131493093;
        public static final int return_scan_result = 2131492929;
        public static final int share_app_button = 2131493592;
        public static final int share_bookmark_button = 2131493593;
        public static final int share_clipboard_button = 2131493595;
        public static final int share_contact_button = 2131493594;
        public static final int share_text_view = 2131493596;
        public static final int show_detail_btn = 2131493080;
        public static final int snippet_view = 2131493571;
        public static final int status_view = 2131493103;
        public static final int time_text_view = 2131493097;
        public static final int tp_toast_txt = 2131493612;
        public static final int turn_left = 2131493077;
        public static final int turn_right = 2131493079;
        public static final int type_text_view = 2131493096;
        public static final int viewfinder_view = 2131493092;
    }

    public static final class layout {
        public static final int app_picker_list_item = 2130903071;
        public static final int bmp_detail_view = 2130903075;
        public static final int bookmark_picker_list_item = 2130903076;
        public static final int capture = 2130903079;
        public static final int encode = 2130903111;
        public static final int floating_view_layout = 2130903112;
        public static final int help = 2130903126;
        public static final int history_list_item = 2130903127;
        public static final int search_book_contents = 2130903260;
        public static final int search_book_contents_header = 2130903261;
        public static final int search_book_contents_list_item = 2130903262;
        public static final int share = 2130903277;
        public static final int tp_toast = 2130903281;
    }

    public static final class menu {
        public static final int capture = 2131689472;
        public static final int encode = 2131689473;
        public static final int history = 2131689474;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131623937;
        public static final int app_picker_name = 2131623938;
        public static final int bookmark_picker_name = 2131623941;
        public static final int button_add_calendar = 2131623942;
        public static final int button_add_contact = 2131623943;
        public static final int button_book_search = 2131623944;
        public static final int button_cancel = 2131623945;
        public static final int button_custom_product_search = 2131623946;
        public static final int button_dial = 2131623947;
        public static final int button_email = 2131623948;
        public static final int button_get_directions = 2131623949;
        public static final int button_mms = 2131623950;
        public static final int button_ok = 2131623951;
        public static final int button_open_browser = 2131623952;
        public static final int button_product_search = 2131623953;
        public static final int button_search_book_contents = 2131623954;
        public static final int button_share_app = 2131623955;
        public static final int button_share_bookmark = 2131623956;
        public static final int button_share_by_email = 2131623957;
        public static final int button_share_by_sms = 2131623958;
        public static final int button_share_clipboard = 2131623959;
        public static final int button_share_contact = 2131623960;
        public static final int button_show_map = 2131623961;
        public static final int button_sms = 2131623962;
        public static final int button_web_search = 2131623963;
        public static final int button_wifi = 2131623964;
        public static final int contents_contact = 2131623974;
        public static final int contents_email = 2131623975;
        public static final int contents_location = 2131623976;
        public static final int contents_phone = 2131623977;
        public static final int contents_sms = 2131623978;
        public static final int contents_text = 2131623979;
        public static final int history_clear_one_history_text = 2131624026;
        public static final int history_clear_text = 2131624027;
        public static final int history_email_title = 2131624028;
        public static final int history_empty = 2131624029;
        public static final int history_empty_detail = 2131624030;
        public static final int history_send = 2131624031;
        public static final int history_title = 2131624032;
        public static final int menu_encode_mecard = 2131624037;
        public static final int menu_encode_vcard = 2131624038;
        public static final int menu_help = 2131624039;
        public static final int menu_history = 2131624040;
        public static final int menu_settings = 2131624041;
        public static final int menu_share = 2131624042;
        public static final int msg_bulk_mode_scanned = 2131624043;
        public static final int msg_camera_framework_bug = 2131624044;
        public static final int msg_default_format = 2131624045;
        public static final int msg_default_meta = 2131624046;
        public static final int msg_default_mms_subject = 2131624047;
        public static final int msg_default_status = 2131624048;
        public static final int msg_default_time = 2131624049;
        public static final int msg_default_type = 2131624050;
        public static final int msg_encode_contents_failed = 2131624051;
        public static final int msg_error = 2131624052;
        public static final int msg_google_books = 2131624053;
        public static final int msg_google_product = 2131624054;
        public static final int msg_intent_failed = 2131624055;
        public static final int msg_invalid_value = 2131624056;
        public static final int msg_redirect = 2131624057;
        public static final int msg_sbc_book_not_searchable = 2131624058;
        public static final int msg_sbc_failed = 2131624059;
        public static final int msg_sbc_no_page_returned = 2131624060;
        public static final int msg_sbc_page = 2131624061;
        public static final int msg_sbc_results = 2131624062;
        public static final int msg_sbc_searching_book = 2131624063;
        public static final int msg_sbc_snippet_unavailable = 2131624064;
        public static final int msg_share_explanation = 2131624065;
        public static final int msg_share_text = 2131624066;
        public static final int msg_sure = 2131624067;
        public static final int msg_unmount_usb = 2131624068;
        public static final int preferences_actions_title = 2131624089;
        public static final int preferences_auto_focus_title = 2131624090;
        public static final int preferences_auto_open_web_title = 2131624091;
        public static final int preferences_bulk_mode_summary = 2131624092;
        public static final int preferences_bulk_mode_title = 2131624093;
        public static final int preferences_copy_to_clipboard_title = 2131624094;
        public static final int preferences_custom_product_search_summary = 2131624095;
        public static final int preferences_custom_product_search_title = 2131624096;
        public static final int preferences_decode_1D_industrial_title = 2131624097;
        public static final int preferences_decode_1D_product_title = 2131624098;
        public static final int preferences_decode_Aztec_title = 2131624099;
        public static final int preferences_decode_Data_Matrix_title = 2131624100;
        public static final int preferences_decode_PDF417_title = 2131624101;
        public static final int preferences_decode_QR_title = 2131624102;
        public static final int preferences_device_bug_workarounds_title = 2131624103;
        public static final int preferences_disable_barcode_scene_mode_title = 2131624104;
        public static final int preferences_disable_continuous_focus_summary = 2131624105;
        public static final int preferences_disable_continuous_focus_title = 2131624106;
        public static final int preferences_disable_exposure_title = 2131624107;
        public static final int preferences_disable_metering_title = 2131624108;
        public static final int preferences_front_light_auto = 2131624109;
        public static final int preferences_front_light_off = 2131624110;
        public static final int preferences_front_light_on = 2131624111;
        public static final int preferences_front_light_summary = 2131624112;
        public static final int preferences_front_light_title = 2131624113;
        public static final int preferences_general_title = 2131624114;
        public static final int preferences_history_summary = 2131624115;
        public static final int preferences_history_title = 2131624116;
        public static final int preferences_invert_scan_summary = 2131624117;
        public static final int preferences_invert_scan_title = 2131624118;
        public static final int preferences_name = 2131624119;
        public static final int preferences_orientation_title = 2131624120;
        public static final int preferences_play_beep_title = 2131624121;
        public static final int preferences_remember_duplicates_summary = 2131624122;
        public static final int preferences_remember_duplicates_title = 2131624123;
        public static final int preferences_result_title = 2131624124;
        public static final int preferences_scanning_title = 2131624125;
        public static final int preferences_search_country = 2131624126;
        public static final int preferences_supplemental_summary = 2131624127;
        public static final int preferences_supplemental_title = 2131624128;
        public static final int preferences_vibrate_title = 2131624129;
        public static final int result_address_book = 2131624385;
        public static final int result_calendar = 2131624386;
        public static final int result_email_address = 2131624387;
        public static final int result_geo = 2131624388;
        public static final int result_isbn = 2131624389;
        public static final int result_product = 2131624390;
        public static final int result_sms = 2131624391;
        public static final int result_tel = 2131624392;
        public static final int result_text = 2131624393;
        public static final int result_uri = 2131624394;
        public static final int result_wifi = 2131624395;
        public static final int sbc_name = 2131624396;
        public static final int wifi_changing_network = 2131624404;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165188;
        public static final int CaptureTheme = 2131165190;
        public static final int ResultButton = 2131165209;
        public static final int ShareButton = 2131165210;
    }

    public static final class xml {
        public static final int preferences = 2131034112;
    }
}
