package com.lanvelor.fnsdk.tool.privacy_policy;

public final class R {
    public static final class drawable {
        private drawable() {
        }

        public static final int fnsdk_demo_app_icon = 0x7f010000;
    }

    public static final class xml {
        public static final int fn_file_paths = 0x7f0f0000;
    }

    public static final class string {
        public static final int fnsdk_demo_app_name = 0x7f020044;
    }

    public static final class layout {
        public static final int activity_policy = 0x7f0c001C;
        public static final int fnsdk_demo_activity_main_v2 = 0x7f0c0022;
        public static final int fnsdk_demo_div_line = 0x7f0c0023;
        public static final int fnsdk_demo_panel_view = 0x7f0c0024;
        public static final int fnsdk_demo_panel_view_tab_btn = 0x7f0c0025;
        public static final int fnsdk_demo_trace_list_item = 0x7f0c0026;
    }

    public static final class id {
        public static final int fn_btn_clear = 0x7f0a0057;
        public static final int fn_div_line_title = 0x7f0a0058;
        public static final int fn_layout_all = 0x7f0a0059;
        public static final int fn_layout_custom = 0x7f0a005A;
        public static final int fn_layout_trace = 0x7f0a005B;
        public static final int fn_line_for_horizontal = 0x7f0a005C;
        public static final int fn_line_for_vertical = 0x7f0a005D;
        public static final int fn_list = 0x7f0a005E;
        public static final int fn_panel_layout = 0x7f0a005F;
        public static final int fn_panel_layout_content = 0x7f0a0060;
        public static final int fn_panel_layout_title = 0x7f0a0061;
        public static final int fn_panel_layout_title_extra = 0x7f0a0062;
        public static final int fn_panel_layout_title_tab = 0x7f0a0063;
        public static final int fn_panel_tab_btn = 0x7f0a0064;
        public static final int fn_panel_tab_btn_bg = 0x7f0a0065;
        public static final int fn_title = 0x7f0a0068;
        public static final int fn_trace_tv_expand = 0x7f0a0069;
        public static final int fn_trace_tv_msg = 0x7f0a006A;
    }
}
