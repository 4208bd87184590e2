package com.weldania.westjourney;

public final class R {
    public static final class anim {
        public static final int lv_slidedown=0x7f040000;
        public static final int mylogo=0x7f040001;
    }
    public static final class array {
        public static final int colorid=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int applogo=0x7f020000;
        public static final int back=0x7f020001;
        public static final int bgcolor=0x7f020002;
        public static final int dec=0x7f020003;
        public static final int exit=0x7f020004;
        public static final int fontcolor=0x7f020005;
        public static final int fontsize=0x7f020006;
        public static final int inc=0x7f020007;
        public static final int list3=0x7f020008;
        public static final int logo48=0x7f020009;
        public static final int logo99=0x7f02000a;
        public static final int next_page=0x7f02000b;
        public static final int right9=0x7f02000c;
        public static final int search=0x7f02000d;
    }
    public static final class id {
        public static final int adMob=0x7f080008;
        public static final int adView=0x7f08000e;
        public static final int authortitle=0x7f08000b;
        public static final int body=0x7f08000a;
        public static final int co=0x7f080002;
        public static final int copyri=0x7f080006;
        public static final int email=0x7f080005;
        public static final int img99=0x7f080001;
        public static final int listtxt=0x7f08000d;
        public static final int llhelp=0x7f080000;
        public static final int mnbgcolor=0x7f080017;
        public static final int mnexit=0x7f080016;
        public static final int mnlastpos=0x7f080012;
        public static final int mnloadall=0x7f080011;
        public static final int mnsearch=0x7f080010;
        public static final int mntxtcolor=0x7f080014;
        public static final int mntxtcolor2=0x7f080015;
        public static final int mntxtsize=0x7f080013;
        public static final int myscrollview=0x7f080009;
        public static final int nextpage=0x7f08000c;
        public static final int rl=0x7f080007;
        public static final int spktext=0x7f08000f;
        public static final int website=0x7f080003;
        public static final int website2=0x7f080004;
    }
    public static final class layout {
        public static final int help=0x7f030000;
        public static final int main=0x7f030001;
        public static final int mylisttxt=0x7f030002;
        public static final int txtspkmain=0x7f030003;
    }
    public static final class menu {
        public static final int menumain=0x7f070000;
        public static final int menusetting=0x7f070001;
    }
    public static final class string {
        public static final int admobid=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int app_ver=0x7f050002;
        public static final int autoscroll=0x7f050027;
        public static final int back=0x7f05000a;
        public static final int bookmark=0x7f050021;
        public static final int cancel=0x7f050004;
        public static final int cite=0x7f05001e;
        public static final int coemail=0x7f05000c;
        public static final int coname=0x7f05000f;
        public static final int copyrights=0x7f05000b;
        public static final int cowebsite1=0x7f05000e;
        public static final int cowebsite2=0x7f05000d;
        public static final int done=0x7f05002c;
        public static final int err=0x7f050019;
        public static final int exit=0x7f050009;
        public static final int fileext=0x7f050017;
        public static final int goback=0x7f05001a;
        public static final int gobookmark=0x7f050026;
        public static final int greetings=0x7f050010;
        public static final int hp1=0x7f05001f;
        public static final int lastpos=0x7f05002f;
        public static final int lblmenu=0x7f05001b;
        public static final int lblsearchtext=0x7f050012;
        public static final int loadall=0x7f05001c;
        public static final int mnbgcolor=0x7f050008;
        public static final int mnhelp=0x7f050016;
        public static final int mntxtcolor=0x7f050007;
        public static final int mntxtcolor2=0x7f05002e;
        public static final int mntxtsize=0x7f050006;
        public static final int no=0x7f05002b;
        public static final int nonetwork=0x7f05001d;
        public static final int notfound=0x7f050014;
        public static final int ok=0x7f050003;
        public static final int pk_sdt=0x7f050025;
        public static final int pk_sdy=0x7f050024;
        public static final int pky=0x7f050022;
        public static final int pky2=0x7f050023;
        public static final int scrolldistance=0x7f050029;
        public static final int scrollstaytime=0x7f050028;
        public static final int search=0x7f050011;
        public static final int searching=0x7f050013;
        public static final int searchresult=0x7f050015;
        public static final int set=0x7f050005;
        public static final int spna=0x7f050020;
        public static final int titlelistfile=0x7f050018;
        public static final int titlevisibility=0x7f05002d;
        public static final int yes=0x7f05002a;
    }
}
