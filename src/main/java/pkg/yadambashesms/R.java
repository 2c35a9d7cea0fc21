package pkg.yadambashesms;

public final class R {
    public static final class drawable {
        public static final int background_colorfailed=0x7f020000;
        public static final int background_colorinfo=0x7f020001;
        public static final int background_colorsuccess=0x7f020002;
        public static final int borderedtextview=0x7f020003;
        public static final int dottedline=0x7f020004;
        public static final int exit=0x7f020005;
        public static final int export=0x7f020006;
        public static final int favicon=0x7f020007;
        public static final int greenicon=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int ic_stat_ac_unit=0x7f02000a;
        public static final int ic_stat_call_white=0x7f02000b;
        public static final int redicon=0x7f02000c;
        public static final int roundedbutton=0x7f02000d;
        public static final int rrr=0x7f02000e;
        public static final int saveicon=0x7f02000f;
        public static final int yadambashe=0x7f020010;
        public static final int yadambashe4=0x7f020011;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f010000;
        public static final int activity_vertical_margin=0x7f010001;
    }
    public static final class id {
        public static final int action_settings=0x7f030000;
        public static final int bottom_control_bar=0x7f030001;
        public static final int btnCharge=0x7f030002;
        public static final int btnCheckRoot=0x7f030003;
        public static final int btnErrors=0x7f030004;
        public static final int btnExit=0x7f030005;
        public static final int btnExport=0x7f030006;
        public static final int btnLogolink=0x7f030007;
        public static final int btnMessageHistory=0x7f030008;
        public static final int btnRegisterCode=0x7f030009;
        public static final int btnSave=0x7f03000a;
        public static final int btnSettings=0x7f03000b;
        public static final int btnStatistics=0x7f03000c;
        public static final int busybox=0x7f03000d;
        public static final int button=0x7f03000e;
        public static final int devicemodel=0x7f03000f;
        public static final int extAllowedNumberOfSMSSendDaily=0x7f030010;
        public static final int extAllowedNumberOfSMSSendHourly=0x7f030011;
        public static final int extCode=0x7f030012;
        public static final int extNotificationForDisconnect=0x7f030013;
        public static final int gv_logs=0x7f030014;
        public static final int homelay=0x7f030015;
        public static final int imageView1=0x7f030016;
        public static final int imgHeaderLogo=0x7f030017;
        public static final int instructions=0x7f030018;
        public static final int lblAllowedNumberOfSMSSendDaily=0x7f030019;
        public static final int lblAllowedNumberOfSMSSendHourly=0x7f03001a;
        public static final int lblNotificationForDisconnectt=0x7f03001b;
        public static final int lblStat1=0x7f03001c;
        public static final int lblStat10=0x7f03001d;
        public static final int lblStat11=0x7f03001e;
        public static final int lblStat12=0x7f03001f;
        public static final int lblStat2=0x7f030020;
        public static final int lblStat3=0x7f030021;
        public static final int lblStat4=0x7f030022;
        public static final int lblStat5=0x7f030023;
        public static final int lblStat6=0x7f030024;
        public static final int lblStat7=0x7f030025;
        public static final int lblStat8=0x7f030026;
        public static final int lblStat9=0x7f030027;
        public static final int logdate=0x7f030028;
        public static final int logtext=0x7f030029;
        public static final int scrollView1=0x7f03002a;
        public static final int status=0x7f03002b;
        public static final int su_app=0x7f03002c;
        public static final int top_control_bar=0x7f03002d;
        public static final int top_control_bar1=0x7f03002e;
        public static final int top_control_bar3=0x7f03002f;
        public static final int txtCredit=0x7f030030;
        public static final int txtExpireDate=0x7f030031;
        public static final int txtHeaderText=0x7f030032;
        public static final int txtLogHeaderText=0x7f030033;
        public static final int txtLogHeaderText2=0x7f030034;
        public static final int txtMarkaz=0x7f030035;
        public static final int txtResultIfError=0x7f030036;
        public static final int txtStat1=0x7f030037;
        public static final int txtStat10=0x7f030038;
        public static final int txtStat11=0x7f030039;
        public static final int txtStat12=0x7f03003a;
        public static final int txtStat2=0x7f03003b;
        public static final int txtStat3=0x7f03003c;
        public static final int txtStat4=0x7f03003d;
        public static final int txtStat5=0x7f03003e;
        public static final int txtStat6=0x7f03003f;
        public static final int txtStat7=0x7f030040;
        public static final int txtStat8=0x7f030041;
        public static final int txtStat9=0x7f030042;
        public static final int txtYadamBasheMain=0x7f030043;
        public static final int txtlblCredit=0x7f030044;
        public static final int txtlblExpireDate=0x7f030045;
        public static final int txtlblMarkaz=0x7f030046;
        public static final int webView1=0x7f030047;
    }
    public static final class layout {
        public static final int activity_active_code=0x7f040000;
        public static final int activity_check_root=0x7f040001;
        public static final int activity_home=0x7f040002;
        public static final int activity_logs=0x7f040003;
        public static final int activity_main=0x7f040004;
        public static final int activity_message_history=0x7f040005;
        public static final int activity_setting=0x7f040006;
        public static final int activity_statistics=0x7f040007;
        public static final int cell=0x7f040008;
    }
    public static final class menu {
        public static final int active_code=0x7f050000;
        public static final int home=0x7f050001;
        public static final int logs=0x7f050002;
        public static final int main=0x7f050003;
        public static final int message_history=0x7f050004;
    }
    public static final class raw {
        public static final int music=0x7f060000;
    }
    public static final class string {
        public static final int Check=0x7f070000;
        public static final int Description=0x7f070001;
        public static final int Status=0x7f070002;
        public static final int Welcome=0x7f070003;
        public static final int about=0x7f070004;
        public static final int action_settings=0x7f070005;
        public static final int alt_method=0x7f070006;
        public static final int app_name=0x7f070007;
        public static final int app_unknown=0x7f070008;
        public static final int busybox_default=0x7f070009;
        public static final int check_complete=0x7f07000a;
        public static final int dev_name=0x7f07000b;
        public static final int exit=0x7f07000c;
        public static final int hello_world=0x7f07000d;
        public static final int no_busybox=0x7f07000e;
        public static final int not_rooted=0x7f07000f;
        public static final int permission_denied=0x7f070010;
        public static final int rate=0x7f070011;
        public static final int rooted=0x7f070012;
        public static final int su_app=0x7f070013;
        public static final int su_app_default=0x7f070014;
        public static final int title_activity_active_code=0x7f070015;
        public static final int title_activity_home=0x7f070016;
        public static final int title_activity_logs=0x7f070017;
        public static final int title_activity_message_history=0x7f070018;
        public static final int title_code_invalid=0x7f070019;
        public static final int title_maybe_charge=0x7f07001a;
        public static final int title_no_network=0x7f07001b;
        public static final int title_not_online=0x7f07001c;
        public static final int title_not_onlline_to_sync_server=0x7f07001d;
        public static final int title_notification_title=0x7f07001e;
        public static final int title_showstate_0=0x7f07001f;
        public static final int title_showstate_1=0x7f070020;
        public static final int title_showstate_2=0x7f070021;
        public static final int title_showstate_3=0x7f070022;
        public static final int title_showstate_4=0x7f070023;
        public static final int title_showstate_5=0x7f070024;
        public static final int title_showstate_6=0x7f070025;
        public static final int title_showstate_7=0x7f070026;
        public static final int title_showstate_8=0x7f070027;
        public static final int verifying=0x7f070028;
        public static final int wait=0x7f070029;
        public static final int welcometext=0x7f07002a;
        public static final int yes_busybox=0x7f07002b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
