package com.norlador.acrl;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int boff=0x7f020000;
        public static final int bon=0x7f020001;
        public static final int h1=0x7f020002;
        public static final int h2=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon1=0x7f020005;
        public static final int t1=0x7f020006;
        public static final int t2=0x7f020007;
        public static final int widbg=0x7f020008;
    }
    public static final class id {
        public static final int TableLayout01=0x7f050000;
        public static final int TextOne=0x7f050002;
        public static final int button_clear=0x7f050010;
        public static final int button_mid=0x7f05000a;
        public static final int button_one=0x7f050009;
        public static final int button_save=0x7f050004;
        public static final int button_two=0x7f05000b;
        public static final int header=0x7f05000f;
        public static final int image=0x7f05000c;
        public static final int text=0x7f05000d;
        public static final int text1=0x7f05000e;
        public static final int texttt1=0x7f050005;
        public static final int texttt2=0x7f050006;
        public static final int texttt3=0x7f050007;
        public static final int texttt4=0x7f050008;
        public static final int tr=0x7f050011;
        public static final int txtFieldId=0x7f050003;
        public static final int webview=0x7f050001;
    }
    public static final class layout {
        public static final int button_widget_provider=0x7f030000;
        public static final int configure=0x7f030001;
        public static final int gridauto=0x7f030002;
        public static final int h=0x7f030003;
        public static final int main=0x7f030004;
        public static final int main1=0x7f030005;
        public static final int notif=0x7f030006;
        public static final int t=0x7f030007;
        public static final int text=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
