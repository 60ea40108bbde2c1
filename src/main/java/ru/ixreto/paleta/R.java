package ru.ixreto.paleta;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034207;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165328;

        public static int paleta_logo = 2131165410;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_foreground = 2131558401;

        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        public static int auth_enter_email = 2131689502;

        public static int auth_error_change_password = 2131689503;

        public static int auth_error_login = 2131689504;

        public static int auth_error_no_internet = 2131689505;

        public static int auth_error_register = 2131689506;

        public static int auth_error_send_code = 2131689507;

        public static int auth_error_update_password = 2131689508;

        public static int auth_error_update_profile = 2131689509;

        public static int auth_fill_all_fields = 2131689510;

        public static int auth_fill_login_password = 2131689511;

        public static int auth_invalid_email = 2131689512;

        public static int auth_invalid_password = 2131689513;

        public static int auth_invalid_username = 2131689514;

        public static int auth_password_changed = 2131689515;

        public static int auth_password_updated_login_again = 2131689516;

        public static int auth_passwords_not_match = 2131689517;

        public static int auth_profile_password_code_sent = 2131689518;

        public static int auth_profile_updated = 2131689519;

        public static int auth_reset_code_sent_if_exists = 2131689520;

        public static int back = 2131689521;

        public static int cancel = 2131689535;

        public static int change_password = 2131689536;

        public static int code_6_digits = 2131689543;

        public static int color_count_any = 2131689544;

        public static int color_count_hint = 2131689545;

        public static int color_editor_title = 2131689546;

        public static int color_label = 2131689547;

        public static int color_updated_from_image = 2131689548;

        public static int color_wheel_brightness = 2131689549;

        public static int color_wheel_empty_hint = 2131689550;

        public static int color_wheel_subtitle = 2131689551;

        public static int color_wheel_title = 2131689552;

        public static int confirm_password = 2131689553;

        public static int continue_as_guest = 2131689554;

        public static int copy_action = 2131689555;

        public static int copy_hex = 2131689556;

        public static int copy_palette_success = 2131689557;

        public static int create_palette = 2131689558;

        public static int created_at = 2131689559;

        public static int current_password = 2131689560;

        public static int default_palette_name = 2131689562;

        public static int delete = 2131689564;

        public static int delete_palette = 2131689565;

        public static int delete_palette_confirm_message = 2131689566;

        public static int delete_palette_confirm_title = 2131689567;

        public static int edit = 2131689569;

        public static int edit_profile = 2131689570;

        public static int email_hint = 2131689571;

        public static int empty_palettes = 2131689572;

        public static int empty_palettes_subtitle = 2131689573;

        public static int error_creating = 2131689575;

        public static int error_deleting = 2131689576;

        public static int error_generating = 2131689577;

        public static int error_generating_from_recent = 2131689578;

        public static int error_loading = 2131689580;

        public static int error_login_required = 2131689581;

        public static int error_palette_colors_required = 2131689582;

        public static int error_renaming = 2131689583;

        public static int error_saving = 2131689584;

        public static int export_action = 2131689585;

        public static int export_canceled = 2131689586;

        public static int export_error_generic = 2131689587;

        public static int export_file = 2131689588;

        public static int export_subtitle = 2131689589;

        public static int export_title = 2131689590;

        public static int extract_colors_failed = 2131689592;

        public static int extracted_colors_count = 2131689593;

        public static int extracting_colors = 2131689594;

        public static int faq = 2131689597;

        public static int faq_q10_body = 2131689598;

        public static int faq_q10_title = 2131689599;

        public static int faq_q11_body = 2131689600;

        public static int faq_q11_title = 2131689601;

        public static int faq_q1_body = 2131689602;

        public static int faq_q1_title = 2131689603;

        public static int faq_q2_body = 2131689604;

        public static int faq_q2_title = 2131689605;

        public static int faq_q3_body = 2131689606;

        public static int faq_q3_title = 2131689607;

        public static int faq_q4_body = 2131689608;

        public static int faq_q4_title = 2131689609;

        public static int faq_q5_body = 2131689610;

        public static int faq_q5_title = 2131689611;

        public static int faq_q6_body = 2131689612;

        public static int faq_q6_title = 2131689613;

        public static int faq_q7_body = 2131689614;

        public static int faq_q7_title = 2131689615;

        public static int faq_q8_body = 2131689616;

        public static int faq_q8_title = 2131689617;

        public static int faq_q9_body = 2131689618;

        public static int faq_q9_title = 2131689619;

        public static int faq_subtitle = 2131689620;

        public static int faq_title = 2131689621;

        public static int file_saved = 2131689622;

        public static int filter_exact_colors = 2131689623;

        public static int forgot_password_link = 2131689624;

        public static int forgot_password_subtitle = 2131689625;

        public static int forgot_password_title = 2131689626;

        public static int generate_first_hint = 2131689627;

        public static int generate_gradient = 2131689628;

        public static int generate_palette_title = 2131689629;

        public static int generate_random = 2131689630;

        public static int generator_image_page = 2131689631;

        public static int generator_random_page = 2131689632;

        public static int go_login = 2131689633;

        public static int go_register = 2131689634;

        public static int gradient_applied = 2131689635;

        public static int gradient_description = 2131689636;

        public static int gradient_need_two_colors = 2131689637;

        public static int harmony_analogous = 2131689638;

        public static int harmony_applied = 2131689639;

        public static int harmony_apply = 2131689640;

        public static int harmony_complementary = 2131689641;

        public static int harmony_monochromatic = 2131689642;

        public static int harmony_random = 2131689643;

        public static int harmony_sequential = 2131689644;

        public static int harmony_split_complementary = 2131689645;

        public static int harmony_square = 2131689646;

        public static int harmony_subtitle = 2131689647;

        public static int harmony_tetradic = 2131689648;

        public static int harmony_title = 2131689649;

        public static int harmony_triadic = 2131689650;

        public static int have_code = 2131689651;

        public static int hex_copied = 2131689652;

        public static int home_subtitle = 2131689654;

        public static int home_title = 2131689655;

        public static int language_en = 2131689660;

        public static int language_ru = 2131689661;

        public static int language_subtitle = 2131689662;

        public static int language_switching = 2131689663;

        public static int language_title = 2131689664;

        public static int last_image_restore_failed = 2131689665;

        public static int last_image_restored = 2131689666;

        public static int loading = 2131689667;

        public static int login_button = 2131689668;

        public static int login_hint = 2131689669;

        public static int login_subtitle = 2131689670;

        public static int login_title = 2131689671;

        public static int login_to_save_palette = 2131689672;

        public static int logout = 2131689673;

        public static int new_palette = 2131689832;

        public static int new_password = 2131689833;

        public static int offline_banner = 2131689835;

        public static int open_file_write_error = 2131689836;

        public static int palette_color_count = 2131689837;

        public static int palette_colors_hint = 2131689838;

        public static int palette_colors_subtitle = 2131689839;

        public static int palette_colors_title = 2131689840;

        public static int palette_deleted = 2131689841;

        public static int palette_editor_save_subtitle = 2131689842;

        public static int palette_editor_subtitle = 2131689843;

        public static int palette_editor_subtitle_create = 2131689844;

        public static int palette_editor_title = 2131689845;

        public static int palette_invalid_hex_count = 2131689846;

        public static int palette_label = 2131689847;

        public static int palette_name_hint = 2131689848;

        public static int palette_name_required = 2131689849;

        public static int palette_not_generated = 2131689850;

        public static int palette_saved = 2131689851;

        public static int palette_your_palette = 2131689852;

        public static int palettes_subtitle = 2131689853;

        public static int palettes_title = 2131689854;

        public static int password_change_subtitle = 2131689855;

        public static int password_change_title = 2131689856;

        public static int password_hint = 2131689857;

        public static int pick_image = 2131689863;

        public static int pipette_help = 2131689864;

        public static int pipette_selected = 2131689865;

        public static int pipette_subtitle = 2131689866;

        public static int pipette_title = 2131689867;

        public static int profile_session_subtitle = 2131689868;

        public static int profile_subtitle = 2131689869;

        public static int profile_title = 2131689870;

        public static int random_color = 2131689871;

        public static int random_palette_generated = 2131689872;

        public static int read_image_failed = 2131689875;

        public static int recalculate = 2131689876;

        public static int recent_uploads_subtitle = 2131689877;

        public static int recent_uploads_title = 2131689878;

        public static int register_button = 2131689879;

        public static int register_footer = 2131689880;

        public static int register_subtitle = 2131689881;

        public static int register_title = 2131689882;

        public static int rename_palette = 2131689883;

        public static int reset_password_subtitle = 2131689884;

        public static int reset_password_title = 2131689885;

        public static int save = 2131689886;

        public static int save_changes = 2131689887;

        public static int save_palette = 2131689888;

        public static int save_profile = 2131689889;

        public static int save_subtitle = 2131689890;

        public static int save_title = 2131689891;

        public static int search_palettes = 2131689893;

        public static int selected_color_subtitle = 2131689898;

        public static int selected_image_desc = 2131689899;

        public static int send_code = 2131689900;

        public static int send_code_email = 2131689901;

        public static int settings = 2131689902;

        public static int sort_colors_asc = 2131689905;

        public static int sort_colors_desc = 2131689906;

        public static int sort_name = 2131689907;

        public static int sort_name_desc = 2131689908;

        public static int sort_newest = 2131689909;

        public static int sort_oldest = 2131689910;

        public static int source_image_subtitle = 2131689911;

        public static int source_random_subtitle = 2131689912;

        public static int source_subtitle = 2131689913;

        public static int source_title = 2131689914;

        public static int theme_dark = 2131689922;

        public static int theme_light = 2131689923;

        public static int theme_subtitle = 2131689924;

        public static int theme_system = 2131689925;

        public static int theme_title = 2131689926;

        public static int update_password = 2131689929;

        public static int use_action = 2131689930;

        public static int username_hint = 2131689931;

        private string() {}
    }

    public static final class style {
        public static int Theme_Paleta = 2131755641;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;

        public static int data_extraction_rules = 2131886081;

        public static int network_security_config = 2131886082;

        private xml() {}
    }
}
