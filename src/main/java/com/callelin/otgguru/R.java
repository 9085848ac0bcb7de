package com.callelin.otgguru;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int colorBackground=0x7f010000;
        public static final int colorInputEp=0x7f010001;
        public static final int colorInterface=0x7f010002;
        public static final int colorOutputEp=0x7f010003;
        public static final int colorText=0x7f010004;
    }
    public static final class id {
        public static final int btn_get_dev_list=0x7f020000;
        public static final int ll_found_n_devices=0x7f020001;
        public static final int sv_dev_details=0x7f020002;
        public static final int tv_dev_details=0x7f020003;
        public static final int tv_device_count=0x7f020004;
        public static final int tv_device_devices=0x7f020005;
        public static final int tv_title=0x7f020006;
    }
    public static final class layout {
        public static final int main_layout=0x7f030000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f040000;
        public static final int ic_launcher_round=0x7f040001;
    }
    public static final class string {
        public static final int address=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int attributes=0x7f050002;
        public static final int classa=0x7f050003;
        public static final int descriptor=0x7f050004;
        public static final int device=0x7f050005;
        public static final int devices=0x7f050006;
        public static final int devices_dot=0x7f050007;
        public static final int dir_dev_to_host=0x7f050008;
        public static final int dir_host_to_dev=0x7f050009;
        public static final int direction=0x7f05000a;
        public static final int endpoint=0x7f05000b;
        public static final int endpoints=0x7f05000c;
        public static final int ep_number=0x7f05000d;
        public static final int found=0x7f05000e;
        public static final int get_dev_list=0x7f05000f;
        public static final int id=0x7f050010;
        public static final int interfacea=0x7f050011;
        public static final int interfaces=0x7f050012;
        public static final int interval=0x7f050013;
        public static final int max_packet_size=0x7f050014;
        public static final int path=0x7f050015;
        public static final int pid=0x7f050016;
        public static final int protocol=0x7f050017;
        public static final int subclass=0x7f050018;
        public static final int type=0x7f050019;
        public static final int type_bulk=0x7f05001a;
        public static final int type_control=0x7f05001b;
        public static final int type_interrupt=0x7f05001c;
        public static final int type_isochronous=0x7f05001d;
        public static final int vid=0x7f05001e;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class xml {
        public static final int network_security_config=0x7f070000;
    }
}
