package com.pellezo.mototogglewidget.installer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int widgetType_name=0x7f050000;
        public static final int widgetType_values=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int base_1x1=0x7f020000;
        public static final int base_1x1_23=0x7f020001;
        public static final int ic_toggle_data=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int sleeve_data_on=0x7f020004;
        public static final int sleeve_data_on_23=0x7f020005;
        public static final int sleeve_toggle_off=0x7f020006;
        public static final int sleeve_toggle_off_23=0x7f020007;
    }
    public static final class id {
        public static final int FrameImage=0x7f080001;
        public static final int btnStart=0x7f080006;
        public static final int btnStop=0x7f080007;
        public static final int mainLayout=0x7f080000;
        public static final int menuitemSettings=0x7f080008;
        public static final int menuitemTaskerHelp=0x7f080009;
        public static final int statusText=0x7f080002;
        public static final int tb1=0x7f080003;
        public static final int tbAuthor=0x7f080004;
        public static final int tbStatus=0x7f080005;
    }
    public static final class layout {
        public static final int layout_off=0x7f030000;
        public static final int layout_off_23=0x7f030001;
        public static final int layout_on=0x7f030002;
        public static final int layout_on_23=0x7f030003;
        public static final int main=0x7f030004;
    }
    public static final class menu {
        public static final int mainmenu=0x7f070000;
    }
    public static final class string {
        public static final int alertInstalledApp=0x7f060008;
        public static final int app_name=0x7f060000;
        public static final int app_name_inst=0x7f060001;
        public static final int authorName=0x7f060002;
        public static final int btnClose=0x7f060019;
        public static final int menuSettings=0x7f06000e;
        public static final int menuTaskerHelp=0x7f06000f;
        public static final int mlLbCurrentState=0x7f060007;
        public static final int mlLbInfo=0x7f060009;
        public static final int mlLbInstall=0x7f060005;
        public static final int mlLbReinstall=0x7f060006;
        public static final int mlLbUninstall=0x7f060004;
        public static final int prLocalization=0x7f060010;
        public static final int prSwitchFast=0x7f060013;
        public static final int prTurnoffToast=0x7f060016;
        public static final int prWidgetType=0x7f06001b;
        public static final int prsLocalizationN=0x7f060012;
        public static final int prsLocalizationY=0x7f060011;
        public static final int prsSwitchFastN=0x7f060015;
        public static final int prsSwitchFastY=0x7f060014;
        public static final int prsTurnoffToastN=0x7f060018;
        public static final int prsTurnoffToastY=0x7f060017;
        public static final int taskerHelp=0x7f06001a;
        public static final int textDisabling=0x7f06000d;
        public static final int textEnabling=0x7f06000c;
        public static final int textOff=0x7f06000b;
        public static final int textOn=0x7f06000a;
        public static final int versionName=0x7f060003;
    }
    public static final class xml {
        public static final int datawidgetinfo=0x7f040000;
        public static final int preference=0x7f040001;
    }
}
