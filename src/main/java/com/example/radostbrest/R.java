package com.example.radostbrest;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int loading_breath = 0x7f010021;

    public static int menu_appear = 0x7f010028;

    public static int menu_desappear = 0x7f010029;
  }

  public static final class array {
    private array() {}

    public static int monthes = 0x7f030000;
  }

  public static final class color {
    private color() {}

    public static int article_preview_background = 0x7f06001d;

    public static int article_preview_background_hover = 0x7f06001e;

    public static int background_light_brown = 0x7f060021;

    public static int black = 0x7f060024;

    public static int ic_launcher_background = 0x7f060061;

    public static int main_brown = 0x7f0601b1;

    public static int message_background = 0x7f060234;

    public static int purple_200 = 0x7f060276;

    public static int purple_500 = 0x7f060277;

    public static int purple_700 = 0x7f060278;

    public static int red = 0x7f060279;

    public static int teal_200 = 0x7f060286;

    public static int teal_700 = 0x7f060287;

    public static int white = 0x7f06028a;
  }

  public static final class dimen {
    private dimen() {}

    public static int article_date_font_size = 0x7f070052;

    public static int article_layout_margin = 0x7f070053;

    public static int article_name_font_size = 0x7f070054;

    public static int article_preview_margin = 0x7f070055;

    public static int article_text_font_size = 0x7f070056;

    public static int bottom_area_text_font_size = 0x7f070057;

    public static int bottom_layout_height = 0x7f070058;

    public static int button_width = 0x7f070059;

    public static int calendar_date_font = 0x7f07005a;

    public static int calendar_description_font = 0x7f07005b;

    public static int float_menu_font_size = 0x7f07009d;

    public static int header_font_size = 0x7f07009e;

    public static int loading_message_font_size = 0x7f0700a9;

    public static int menu_side_margin = 0x7f0701f5;

    public static int menu_top_margin = 0x7f0701f6;

    public static int open_close_menu_button_margin = 0x7f0702c9;

    public static int open_close_menu_button_size = 0x7f0702ca;

    public static int padding_for_float_menu = 0x7f0702cb;

    public static int padding_left_for_top_name_text = 0x7f0702cc;

    public static int padding_top_for_top_name_text = 0x7f0702cd;

    public static int preview_photo_width = 0x7f0702ce;

    public static int question_add_btn_margin_top = 0x7f0702cf;

    public static int question_add_height_btn = 0x7f0702d0;

    public static int question_add_width_btn = 0x7f0702d1;

    public static int question_textarea_height = 0x7f0702d2;

    public static int questions_add_margin_bottom = 0x7f0702d3;

    public static int questions_add_margin_right = 0x7f0702d4;

    public static int questions_category_name_font_size = 0x7f0702d5;

    public static int questions_code_height = 0x7f0702d6;

    public static int questions_code_width = 0x7f0702d7;

    public static int questions_edit_text_height = 0x7f0702d8;

    public static int questions_input_margins = 0x7f0702d9;

    public static int questions_input_name_font_size = 0x7f0702da;

    public static int questions_item_font_size = 0x7f0702db;

    public static int questions_select_category_margin = 0x7f0702dc;

    public static int questions_top_name_font_size = 0x7f0702dd;

    public static int top_name_area_height = 0x7f0702e6;
  }

  public static final class drawable {
    private drawable() {}

    public static int back = 0x7f08007a;

    public static int background_splash = 0x7f08007b;

    public static int close_menu = 0x7f080084;

    public static int ic_launcher_background = 0x7f08008e;

    public static int ic_launcher_foreground = 0x7f08008f;

    public static int icon = 0x7f080098;

    public static int loading = 0x7f080099;

    public static int main = 0x7f0800a5;

    public static int menu = 0x7f0800b0;

    public static int open_menu = 0x7f0800e3;

    public static int round_corners = 0x7f0800e4;

    public static int round_corners_button = 0x7f0800e5;

    public static int round_corners_menu = 0x7f0800e6;
  }

  public static final class id {
    private id() {}

    public static int add_article_previews_btn_id = 0x7f090047;

    public static int add_question_btn = 0x7f090048;

    public static int add_question_btn_container = 0x7f090049;

    public static int add_question_container = 0x7f09004a;

    public static int back_btn = 0x7f09005b;

    public static int calendar_page_link = 0x7f090069;

    public static int close_app_link = 0x7f09007d;

    public static int close_float_menu = 0x7f09007e;

    public static int code_field = 0x7f090080;

    public static int code_pic = 0x7f090081;

    public static int contact_page_link = 0x7f090086;

    public static int duhovenstvo_page_link = 0x7f0900b1;

    public static int gallery_page_link = 0x7f0900d1;

    public static int img = 0x7f0900e6;

    public static int intro_pic = 0x7f0900eb;

    public static int linearLayout = 0x7f0900fa;

    public static int linearLayoutMain = 0x7f0900fb;

    public static int loading_message = 0x7f0900fe;

    public static int loading_message_text = 0x7f0900ff;

    public static int loading_text_id = 0x7f090100;

    public static int main_page_link = 0x7f090102;

    public static int main_screen = 0x7f090103;

    public static int menu_container = 0x7f09011d;

    public static int name_field = 0x7f090140;

    public static int open_close_menu_btn = 0x7f090156;

    public static int page_name_text = 0x7f09015b;

    public static int page_web_view = 0x7f09015c;

    public static int question_description = 0x7f09016d;

    public static int questions_container = 0x7f09016e;

    public static int questions_page_link = 0x7f09016f;

    public static int questions_symbol_counter = 0x7f090170;

    public static int returned_field = 0x7f090174;

    public static int send_question_btn = 0x7f0901a1;

    public static int timetable_page_link = 0x7f0901e7;
  }

  public static final class layout {
    private layout() {}

    public static int activity_add_question = 0x7f0c001c;

    public static int activity_article = 0x7f0c001d;

    public static int activity_full_image_view = 0x7f0c001e;

    public static int activity_gallery_view = 0x7f0c001f;

    public static int activity_intro = 0x7f0c0020;

    public static int activity_main = 0x7f0c0021;

    public static int float_menu = 0x7f0c0032;

    public static int questions_category_container = 0x7f0c006c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static int add_article_previews_btn_id = 0x7f10001b;

    public static int add_question_btn_text = 0x7f10001c;

    public static int add_question_code = 0x7f10001d;

    public static int add_question_name = 0x7f10001e;

    public static int add_question_question = 0x7f10001f;

    public static int add_question_send_btn = 0x7f100020;

    public static int add_question_send_question_text = 0x7f100021;

    public static int add_question_symb_counter_text = 0x7f100022;

    public static int add_question_symb_counter_text_first = 0x7f100023;

    public static int add_question_text = 0x7f100024;

    public static int app_name = 0x7f100026;

    public static int article_body_text = 0x7f100028;

    public static int back_description = 0x7f100029;

    public static int back_text = 0x7f10002a;

    public static int blank_text = 0x7f10002b;

    public static int bottom_area_text = 0x7f10002c;

    public static int calendar_page_text = 0x7f100033;

    public static int close_app_float_menu_text = 0x7f100038;

    public static int close_app_text = 0x7f100039;

    public static int close_float_menu_text = 0x7f10003a;

    public static int close_menu_pic = 0x7f10003b;

    public static int close_menu_text = 0x7f10003c;

    public static int contact_page_text = 0x7f10003d;

    public static int content_text = 0x7f10003e;

    public static int description_for_scroll_main_screen = 0x7f10003f;

    public static int duhovenstvo_page_text = 0x7f100040;

    public static int gallery_page_text = 0x7f100046;

    public static int home_text = 0x7f100048;

    public static int main_page_text = 0x7f100056;

    public static int message_description = 0x7f10006d;

    public static int message_text = 0x7f10006e;

    public static int message_text_error_connection = 0x7f10006f;

    public static int month_1 = 0x7f100070;

    public static int month_10 = 0x7f100071;

    public static int month_11 = 0x7f100072;

    public static int month_12 = 0x7f100073;

    public static int month_2 = 0x7f100074;

    public static int month_3 = 0x7f100075;

    public static int month_4 = 0x7f100076;

    public static int month_5 = 0x7f100077;

    public static int month_6 = 0x7f100078;

    public static int month_7 = 0x7f100079;

    public static int month_8 = 0x7f10007a;

    public static int month_9 = 0x7f10007b;

    public static int month_pattern = 0x7f10007c;

    public static int month_text = 0x7f10007d;

    public static int net_posta_text = 0x7f1000bc;

    public static int next_btn_text = 0x7f1000bd;

    public static int open_menu_pic = 0x7f1000be;

    public static int open_menu_text = 0x7f1000bf;

    public static int page_name_layout_description = 0x7f1000c0;

    public static int pattern_for_old_style = 0x7f1000c6;

    public static int prev_btn_text = 0x7f1000c7;

    public static int questions_page_text = 0x7f1000c8;

    public static int show_more_text = 0x7f1000cd;

    public static int sploshnaya_text = 0x7f1000d0;

    public static int timetable_page_text = 0x7f1000d2;
  }

  public static final class style {
    private style() {}

    public static int Spinner = 0x7f110184;

    public static int SplashTheme = 0x7f110185;

    public static int Theme_RadostBrest = 0x7f110264;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int network_security_config = 0x7f130002;
  }
}
