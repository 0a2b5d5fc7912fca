package com.brineria.gamweorks_payment_java;

public final class R {
  private R() {}

  public static final class xml {
    public static final int gwnetwork_security=0x7f0d0003;

    private xml() {}
  }

  public static final class style {
    public static final int SplashActivity=0x7f0b00c0;

    public static final int permission_PermissionActivity=0x7f0b0167;

    private style() {}
  }

  public static final class string {
    public static final int permission_cancel=0x7f0a0030;

    public static final int permission_message_permission_failed=0x7f0a0031;

    public static final int permission_message_permission_rationale=0x7f0a0032;

    public static final int permission_resume=0x7f0a003e;

    public static final int permission_setting=0x7f0a003f;

    public static final int permission_title_permission_failed=0x7f0a0040;

    public static final int permission_title_permission_rationale=0x7f0a0041;

    public static final int plugin_name=0x7f0a0043;

    private string() {}
  }

  public static final class layout {
    public static final int activity_splash_launcher=0x7f09001c;

    private layout() {}
  }

  public static final class id {
    public static final int splashView=0x7f0700b8;

    private id() {}
  }
}
