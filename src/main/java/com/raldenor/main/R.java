package com.raldenor.main;

public final class R {
    public static final class array {
        public static final int select_dialog_items=0x7f040000;
        public static final int select_longclick_items=0x7f040001;
        public static final int select_longclick_scrap_items=0x7f040002;
    }
    public static final class attr {
        /**  ADVIEW CUSTOM ATTRIBUTES 
         */
        public static final int applicationID=0x7f010001;
        public static final int rotaionType=0x7f010000;
    }
    public static final class color {
        public static final int solid_blue=0x7f050002;
        public static final int solid_gray3=0x7f050005;
        public static final int solid_green=0x7f050003;
        public static final int solid_red=0x7f050001;
        public static final int solid_white=0x7f050000;
        public static final int solid_yellow=0x7f050004;
    }
    public static final class drawable {
        public static final int arrow1=0x7f020000;
        public static final int arrow2=0x7f020001;
        public static final int arrow3=0x7f020002;
        public static final int bg_blue=0x7f020003;
        public static final int bgh=0x7f020004;
        public static final int bgv=0x7f020005;
        public static final int blue=0x7f020027;
        public static final int btn04ov=0x7f020006;
        public static final int btnh01=0x7f020007;
        public static final int btnh01ov=0x7f020008;
        public static final int btnh02=0x7f020009;
        public static final int btnh02ov=0x7f02000a;
        public static final int btnh03=0x7f02000b;
        public static final int btnh03ov=0x7f02000c;
        public static final int btnh04=0x7f02000d;
        public static final int btnh04ov=0x7f02000e;
        public static final int btnv01=0x7f02000f;
        public static final int btnv01ov=0x7f020010;
        public static final int btnv02=0x7f020011;
        public static final int btnv02ov=0x7f020012;
        public static final int btnv03=0x7f020013;
        public static final int btnv03ov=0x7f020014;
        public static final int btnv04=0x7f020015;
        public static final int btnv04ov=0x7f020016;
        public static final int green=0x7f020028;
        public static final int icon=0x7f020017;
        public static final int icon_data_initialize=0x7f020018;
        public static final int intro=0x7f020019;
        public static final int list_item_color=0x7f02001a;
        public static final int logo=0x7f02001b;
        public static final int mail_send=0x7f02001c;
        public static final int myselector=0x7f02001d;
        public static final int pressianlogo2=0x7f02001e;
        public static final int red=0x7f020026;
        public static final int report=0x7f02001f;
        public static final int scrap=0x7f020020;
        public static final int scrap_del=0x7f020021;
        public static final int scrap_del01=0x7f020022;
        public static final int scrap_view=0x7f020023;
        public static final int screen_background_black=0x7f02002a;
        public static final int translucent_background=0x7f02002b;
        public static final int transparent_background=0x7f02002c;
        public static final int twit=0x7f020024;
        public static final int twit_setting=0x7f020025;
        public static final int yellow=0x7f020029;
    }
    public static final class id {
        public static final int Button01=0x7f070001;
        public static final int LinearLayout01=0x7f070002;
        public static final int ProgressBar01=0x7f070009;
        public static final int TextView01=0x7f070000;
        public static final int WebNews=0x7f070018;
        public static final int adViewArea=0x7f07000a;
        public static final int btnBar=0x7f07000e;
        public static final int btnCancel=0x7f070008;
        public static final int btnHome=0x7f070017;
        public static final int btnOK=0x7f070007;
        public static final int chksaveID=0x7f070005;
        public static final int chksavePWD=0x7f070006;
        public static final int list=0x7f07000d;
        public static final int menuBtn1=0x7f07000f;
        public static final int menuBtn2=0x7f070010;
        public static final int menuBtn3=0x7f070011;
        public static final int menuBtn4=0x7f070012;
        public static final int status=0x7f07000c;
        public static final int txtID=0x7f070003;
        public static final int txtPassword=0x7f070004;
        public static final int vwLogo=0x7f07000b;
        public static final int vwPic=0x7f070016;
        public static final int vwRPic=0x7f070014;
        public static final int vwSub=0x7f070015;
        public static final int vwTitle=0x7f070013;
    }
    public static final class layout {
        public static final int dlgnewstitle=0x7f030000;
        public static final int dlgtwitterconfig=0x7f030001;
        public static final int dlgviewclose=0x7f030002;
        public static final int dlgviewconnectclose=0x7f030003;
        public static final int dlgviewinit=0x7f030004;
        public static final int intro=0x7f030005;
        public static final int main=0x7f030006;
        public static final int row=0x7f030007;
        public static final int x_content=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int dlgviewclose=0x7f060002;
        public static final int dlgviewconnectclose=0x7f060003;
        public static final int dlgviewinit=0x7f060004;
        public static final int hello=0x7f060000;
    }
    public static final class styleable {
        public static final int[] com_mapps_android_view_AdView={
            0x7f010000, 0x7f010001
        };
        public static final int com_mapps_android_view_AdView_applicationID=1;
        public static final int com_mapps_android_view_AdView_rotaionType=0;
    }
}
