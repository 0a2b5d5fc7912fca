package com.brineria.gwjniutils.gwcoreutils;

public final class R {
  private R() {}

  public static final class xml {
    public static final int permission_file_paths=0x7f0d0004;

    private xml() {}
  }

  public static final class string {
    public static final int permission_btn_cancel=0x7f0a002e;

    public static final int permission_btn_ok=0x7f0a002f;

    public static final int permission_msg=0x7f0a0033;

    public static final int permission_name_accounts=0x7f0a0034;

    public static final int permission_name_calendar=0x7f0a0035;

    public static final int permission_name_camera=0x7f0a0036;

    public static final int permission_name_contacts=0x7f0a0037;

    public static final int permission_name_location=0x7f0a0038;

    public static final int permission_name_microphone=0x7f0a0039;

    public static final int permission_name_phone=0x7f0a003a;

    public static final int permission_name_sensors=0x7f0a003b;

    public static final int permission_name_sms=0x7f0a003c;

    public static final int permission_name_storage=0x7f0a003d;

    public static final int permission_title_req=0x7f0a0042;

    private string() {}
  }

  public static final class style {
    public static final int GWMATActionButton=0x7f0b00a0;

    public static final int Permission=0x7f0b00a1;

    public static final int Permission_Theme=0x7f0b00a2;

    public static final int Permission_Theme_Activity=0x7f0b00a3;

    public static final int Permission_Theme_Dialog=0x7f0b00a4;

    private style() {}
  }

  public static final class layout {
    public static final int gw_mat_layout_materialdialog=0x7f090021;

    public static final int gw_mat_layout_progressdialog=0x7f090022;

    private layout() {}
  }

  public static final class id {
    public static final int material_dialog_background=0x7f070055;

    public static final int material_dialog_btn_n=0x7f070056;

    public static final int material_dialog_btn_p=0x7f070057;

    public static final int material_dialog_buttonLayout=0x7f070058;

    public static final int material_dialog_content_root=0x7f070059;

    public static final int material_dialog_content_view=0x7f07005a;

    public static final int material_dialog_imageView=0x7f07005b;

    public static final int material_dialog_message=0x7f07005c;

    public static final int material_dialog_title=0x7f07005d;

    public static final int material_dialog_view=0x7f07005e;

    public static final int progress_content_root=0x7f070096;

    public static final int progress_content_view=0x7f070097;

    public static final int progress_imageView=0x7f070099;

    public static final int progress_material_background=0x7f07009a;

    public static final int progress_messageView=0x7f07009b;

    public static final int progress_progressBar=0x7f07009c;

    public static final int progress_title=0x7f07009d;

    public static final int progress_view=0x7f07009e;

    private id() {}
  }

  public static final class drawable {
    public static final int gw_mat_button=0x7f06005b;

    public static final int gw_mat_material_card=0x7f06005c;

    public static final int gw_mat_material_card_nos=0x7f06005d;

    public static final int gw_mat_material_card_nos_pressed=0x7f06005e;

    public static final int gw_mat_material_dialog_window=0x7f06005f;

    public static final int gw_mat_material_titlebg=0x7f060060;

    public static final int gw_progress_shape=0x7f060061;

    public static final int gw_title_bgtint_alpha=0x7f060062;

    private drawable() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f05004b;

    public static final int activity_vertical_margin=0x7f05004c;

    public static final int gw_mat_action_button_height=0x7f05005b;

    public static final int gw_mat_action_button_min_width=0x7f05005c;

    public static final int gw_mat_action_button_padding_horizontal=0x7f05005d;

    public static final int gw_mat_action_button_text_size=0x7f05005e;

    private dimen() {}
  }

  public static final class color {
    public static final int gw_mat_black=0x7f040032;

    public static final int gw_mat_btn_Teal400=0x7f040033;

    public static final int gw_mat_btn_Teal500=0x7f040034;

    public static final int gw_mat_btn_Teal600=0x7f040035;

    public static final int gw_mat_btn_Teal700=0x7f040036;

    public static final int gw_mat_btn_Teal800=0x7f040037;

    public static final int gw_mat_btn_Teal900=0x7f040038;

    public static final int gw_mat_btn_White=0x7f040039;

    public static final int gw_mat_btn_indigo100=0x7f04003a;

    public static final int gw_mat_btn_indigo200=0x7f04003b;

    public static final int gw_mat_btn_indigo400=0x7f04003c;

    public static final int gw_mat_btn_indigo500=0x7f04003d;

    public static final int gw_mat_btn_indigo600=0x7f04003e;

    public static final int gw_mat_btn_indigo700=0x7f04003f;

    public static final int gw_mat_btn_indigo800=0x7f040040;

    public static final int gw_mat_btn_indigo900=0x7f040041;

    public static final int gw_mat_card_background=0x7f040042;

    public static final int gw_mat_card_shadow=0x7f040043;

    public static final int gw_mat_lite_blue=0x7f040044;

    public static final int gw_mat_window_background=0x7f040045;

    private color() {}
  }
}
