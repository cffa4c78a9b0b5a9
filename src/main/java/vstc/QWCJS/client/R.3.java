package vstc.QWCJS.client;

public final class R {

    public static final class string {
        public static final int playvideo_no_nextone=0x7f090122;
        public static final int please_try_again_click=0x7f090355;
        public static final int pppp_dev_type_unknown=0x7f0902de;
        public static final int pppp_mode=0x7f0902e0;
        public static final int pppp_mode_p2p_normal=0x7f0902e1;
        public static final int pppp_mode_p2p_relay=0x7f0902e2;
        public static final int pppp_mode_unknown=0x7f0902e3;
        public static final int pppp_status_connect_failed=0x7f0902dc;
        public static final int pppp_status_connect_timeout=0x7f0902e4;
        public static final int pppp_status_connecting=0x7f0902d9;
        public static final int pppp_status_disconnect=0x7f0902db;
        public static final int pppp_status_initialing=0x7f0902c7;
        public static final int pppp_status_invalid_id=0x7f0902dd;
        public static final int pppp_status_online=0x7f0902da;
        public static final int pppp_status_unknown=0x7f0902d8;
        public static final int pppp_status_wrongpwd=0x7f0902e5;
        public static final int ptz_control=0x7f09024e;
        public static final int ptz_default_vedio_params=0x7f09024d;
        public static final int ptz_takepic_fail=0x7f09024c;
        public static final int ptz_takepic_ok=0x7f09024b;
        public static final int ptz_takepic_save_fail=0x7f09024f;
        public static final int ptz_takevideo_begin=0x7f090250;
        public static final int ptz_takevideo_end=0x7f090251;
        public static final int pull_to_refresh_footer_pull_label=0x7f09016d;
        public static final int pull_to_refresh_footer_pull_label_message_alarm=0x7f09032b;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f09016e;
        public static final int pull_to_refresh_footer_refreshing_label_message_alarm=0x7f09032c;
        public static final int pull_to_refresh_footer_release_label=0x7f09016c;
        public static final int pull_to_refresh_footer_release_label_message_alarm=0x7f09032a;
        public static final int pull_to_refresh_pull_label=0x7f090169;
        public static final int pull_to_refresh_pull_label_message_alarm=0x7f090327;
        public static final int pull_to_refresh_pull_label_sys_alarm=0x7f09032e;
        public static final int pull_to_refresh_refreshing_label=0x7f09016b;
        public static final int pull_to_refresh_refreshing_label_message_alarm=0x7f090329;
        public static final int pull_to_refresh_refreshing_label_sys_alarm=0x7f090330;
        public static final int pull_to_refresh_release_label=0x7f09016a;
        public static final int pull_to_refresh_release_label_message_alarm=0x7f090328;
        public static final int pull_to_refresh_release_label_sys_alarm=0x7f09032f;
        public static final int push_doorbell_switch=0x7f090344;
        public static final int push_fail=0x7f090341;
        public static final int push_fail1=0x7f090342;
        public static final int pwd=0x7f09026f;
        public static final int pwd_no_empty=0x7f090142;
        public static final int pwdempty=0x7f09027e;
        public static final int pwdwrong=0x7f090284;
        public static final int qqLogin_info=0x7f090123;
        public static final int qvga=0x7f09025e;
        public static final int realname=0x7f09027c;
        public static final int reannameempty=0x7f090287;

		public static final int remote_end_prompt = 0x7f09023b ;

        public static final int recv_error=0x7f090145;
        public static final int refresh=0x7f090188;
        public static final int regisiter_fast_buttom=0x7f090094;
        public static final int regisiter_fast_hinit=0x7f090093;

        public static final int register=0x7f090275;
        public static final int register_account_hint=0x7f090297;
        public static final int register_mail=0x7f090294;
        public static final int register_notice=0x7f09026d;
        public static final int register_ok=0x7f090279;
        public static final int register_pwd_hint=0x7f090296;
        public static final int register_pwd_re=0x7f090295;
        public static final int register_repeat=0x7f09027b;
        public static final int register_result_username_notmatch=0x7f090074;
        public static final int register_shuo=0x7f090289;
        public static final int register_success=0x7f09026c;
        public static final int register_tel_code_wrong=0x7f0900a2;

        public static final int register_wrong=0x7f09027a;
        public static final int remberpwd=0x7f090278;

        public static final int remote_getover=0x7f09023f;
        public static final int remote_getmorefile=0x7f09023e;

        public static final int remote_loading=0x7f09023d;
        public static final int remote_pic_offline=0x7f090239;
        public static final int remote_start_prompt=0x7f09023a;

        public static final int remote_to=0x7f09023c;

        public static final int remote_video_getparams=0x7f090237;
        public static final int remote_video_offline=0x7f090238;
        public static final int remote_video_title=0x7f090235;
        public static final int reoot=0x7f090181;
        public static final int replacepresent=0x7f09025c;
        public static final int reset_draw=0x7f09030c;
        public static final int ring_choice=0x7f09028d;
        public static final int ring_fangshi=0x7f09028f;
        public static final int ring_mode=0x7f09028c;
        public static final int ring_not=0x7f09028e;
        public static final int ring_system=0x7f090291;
        public static final int ring_system_all=0x7f090290;
        public static final int scan_cameraid=0x7f09017c;
        public static final int scan_cameraid_fail=0x7f09017d;
        public static final int scan_info=0x7f0900db;
        public static final int scan_pw_tip_1=0x7f0902fd;
        public static final int scan_pw_tip_2=0x7f0902fe;
        public static final int scan_pw_tip_3=0x7f0902ff;
        public static final int scan_pw_tip_4=0x7f090300;
        public static final int scan_pw_tip_5=0x7f090301;
        public static final int scan_pw_tip_6=0x7f090302;
        public static final int scan_pw_tip_7=0x7f090303;
        public static final int scan_pw_tip_8=0x7f090304;
        public static final int scan_pw_tip_9=0x7f090305;
        public static final int sd_info=0x7f0902c3;
        public static final int sd_video=0x7f0902c2;
        public static final int sdcard_coverage=0x7f090223;
        public static final int sdcard_format=0x7f090220;
        public static final int sdcard_formatsd=0x7f090135;
        public static final int sdcard_getparams=0x7f09021c;
        public static final int sdcard_inserted=0x7f090221;
        public static final int sdcard_no_inserted=0x7f090222;
        public static final int sdcard_no_inserted_format_faile=0x7f09012c;
        public static final int sdcard_range=0x7f090227;
        public static final int sdcard_recordlength=0x7f090224;
        public static final int sdcard_recordtime=0x7f090225;
        public static final int sdcard_remain=0x7f09021e;
        public static final int sdcard_schedule=0x7f090226;
        public static final int sdcard_set_failed=0x7f090228;
        public static final int sdcard_set_success=0x7f090229;
        public static final int sdcard_state=0x7f09021f;
        public static final int sdcard_status_info=0x7f090129;
        
        public static final int sdcard_total=0x7f09021d;
        public static final int sdcard_video=0x7f09012d;
        public static final int sdcard_video_gpio=0x7f090072;
        public static final int sdcard_video_move=0x7f090070;
        public static final int sdcard_video_sensor=0x7f090073;
        public static final int sdcard_video_time=0x7f090071;
        public static final int search_camera=0x7f090185;
        public static final int searching_tip=0x7f090186;
        public static final int send_error=0x7f090144;
        public static final int send_sms_info=0x7f0900a1;
        public static final int sensor_Alarm=0x7f090112;
        public static final int sensor_CameraGroups=0x7f090118;
        public static final int sensor_Delete_all_sensors=0x7f09011c;
        public static final int sensor_Doorbell=0x7f090115;
        public static final int sensor_Lowbattery=0x7f090113;
        public static final int sensor_Saved=0x7f09011a;
        public static final int sensor_alarm_time=0x7f09011d;
        public static final int sensor_alarm_video_pic=0x7f09011e;
        public static final int sensor_cancel_alarm=0x7f090119;
        public static final int sensor_close=0x7f090117;
        public static final int sensor_code=0x7f090106;
        public static final int sensor_delete_falie=0x7f09010b;
        public static final int sensor_edit=0x7f09010d;
        public static final int sensor_edit_delete=0x7f090111;
        public static final int sensor_edit_falie=0x7f09010c;
        public static final int sensor_edit_id=0x7f09010e;
        public static final int sensor_edit_name=0x7f090110;
        public static final int sensor_edit_type=0x7f09010f;
        public static final int sensor_getsensorlist_ing=0x7f0900fe;
        public static final int sensor_item_setting=0x7f0900f1;
        public static final int sensor_item_setting_alarm=0x7f0900f2;
        public static final int sensor_item_setting_setset=0x7f0900f4;
        public static final int sensor_item_setting_while=0x7f0900f3;
        public static final int sensor_list_Arming=0x7f0900ec;
        public static final int sensor_list_disArming=0x7f0900ed;
        public static final int sensor_list_lowbat=0x7f0900ee;
        public static final int sensor_list_sensor=0x7f0900eb;
        public static final int sensor_lowbat_notice=0x7f090081;
        public static final int sensor_lowbat_title=0x7f090082;
        public static final int sensor_open=0x7f090116;
        public static final int sensor_sd_alarm_pic=0x7f0900f0;
        public static final int sensor_sd_video=0x7f0900ef;
        public static final int sensor_sos=0x7f090114;
        public static final int sensor_start_code=0x7f090107;
        public static final int sensor_start_code_button=0x7f0900ea;
        public static final int sensor_start_contrl=0x7f090108;
        public static final int sensor_start_getcamerlog=0x7f090109;
        public static final int sensor_start_getwhlielist=0x7f09010a;
        public static final int sensor_stop_code=0x7f09011b;
        public static final int sensor_type_camera=0x7f090104;
        public static final int sensor_type_curtain=0x7f090105;
        public static final int sensor_type_door=0x7f0900ff;
        public static final int sensor_type_gas=0x7f090102;
        public static final int sensor_type_infrared=0x7f090100;
        public static final int sensor_type_remote=0x7f090103;
        public static final int sensor_type_smoke=0x7f090101;

		public static final int sensorlist_addnewdevice=0x7f090029;
        public static final int sensorlist_havedevice=0x7f09002a;
        public static final int set1=0x7f090252;
        public static final int set2=0x7f090253;
        public static final int set3=0x7f090254;
        public static final int set4=0x7f090255;
        public static final int set5=0x7f090256;

        public static final int set_lock=0x7f0902fc;
        public static final int setcamera_choies=0x7f0902b3;
        public static final int setting=0x7f090189;
        public static final int setting_alerm=0x7f09018e;
        public static final int setting_camera=0x7f09018a;
        public static final int setting_delete=0x7f0902b5;
        public static final int setting_deletecamer_nocamera=0x7f0902ad;
        public static final int setting_deletecamer_success=0x7f0902ae;
        public static final int setting_deletecamera_fail=0x7f0902ac;
        public static final int setting_editcamera_fail=0x7f0902ab;
        public static final int setting_editcamera_noaccount=0x7f0902a9;
        public static final int setting_editcamera_success=0x7f0902aa;
        public static final int setting_ftp=0x7f09018d;
        public static final int setting_mail=0x7f090190;
        public static final int setting_other=0x7f0900e8;
        public static final int setting_ringtone=0x7f09029c;
        public static final int setting_sdcard=0x7f09021b;
        public static final int setting_time=0x7f09018f;
        public static final int setting_user=0x7f09018c;
        public static final int setting_wifi=0x7f09018b;

        public static final int shared_camera_title=0x7f090028;
        public static final int shared_cmaera_introduction=0x7f090027;
        public static final int shared_have_shared=0x7f090022;
        public static final int shared_highlimit_title=0x7f090021;
        public static final int shared_local_picture=0x7f09011f;
        public static final int shared_local_picture_mian=0x7f090001;
        public static final int shared_local_picture_title=0x7f090000;
        public static final int shared_lowlimit_title=0x7f09001f;
        public static final int shared_midlimit_title=0x7f090020;
        public static final int shared_scope_hight=0x7f090025;
        public static final int shared_scope_low=0x7f090023;
        public static final int shared_scope_mid=0x7f090024;
        public static final int shared_scope_text=0x7f090026;
        public static final int shared_to_qq=0x7f090125;
        public static final int shared_to_qqzone=0x7f090128;
        public static final int shared_to_sina=0x7f090126;
        public static final int shared_to_weixin=0x7f090127;
        public static final int shortpwd=0x7f090280;
        public static final int shou_update=0x7f09015b;
        public static final int showfour=0x7f0902a4;
        public static final int showpwd=0x7f090140;
        public static final int snesor_item_set=0x7f0900f7;
        public static final int snesor_item_set_choice=0x7f0900f6;
        public static final int snesor_item_set_noset=0x7f0900f8;
        public static final int snesor_item_set_set1=0x7f0900f9;
        public static final int snesor_item_set_set2=0x7f0900fa;
        public static final int snesor_item_set_set3=0x7f0900fb;
        public static final int snesor_item_set_set4=0x7f0900fc;
        public static final int snesor_item_set_set5=0x7f0900fd;
        public static final int soft_name=0x7f090139;
        public static final int softversion=0x7f09012e;
        public static final int sonic_pwd_toolong=0x7f09034b;
        public static final int sonic_pwd_toolongsixf=0x7f09000a;
        public static final int start_codding_exit=0x7f09007b;
        public static final int start_codding_gas_desc=0x7f090069;
        public static final int start_codding_infrerad_desc=0x7f09006b;
        public static final int start_codding_magic_control=0x7f090080;
        public static final int start_codding_magic_door=0x7f09007f;
        public static final int start_codding_mydevice=0x7f09007c;
        public static final int start_codding_ok=0x7f09007e;
        public static final int start_codding_setname=0x7f09007d;
        public static final int start_codding_smoke_desc=0x7f09006a;
        public static final int start_codeing=0x7f09007a;
        public static final int start_lock_forgetpw=0x7f09030d;
        public static final int start_lock_inputpw_count=0x7f09002b;
        public static final int start_lock_inputpw_count1=0x7f09002c;
        public static final int stopplay_alert=0x7f090240;
        public static final int strInputAccHint=0x7f090166;
        public static final int strInputPwdHint=0x7f090167;
        public static final int str_about=0x7f0902cb;
        public static final int str_add=0x7f0902ca;
        public static final int str_cancel=0x7f09013d;
        public static final int str_lockset=0x7f090307;
        public static final int str_noupdate=0x7f09013c;
        public static final int str_ok=0x7f09013a;

        public static final int str_search=0x7f090187;
        public static final int str_second=0x7f09024a;
        public static final int str_update=0x7f09013b;
        public static final int str_userset=0x7f0902cc;
        public static final int str_version=0x7f09015d;
        public static final int string_about=0x7f0902d3;
        public static final int submit=0x7f090273;

        public static final int sum_pic=0x7f09022f;
        public static final int takepicture_time=0x7f09022b;
        public static final int title_set=0x7f0902be;
        public static final int unknow_error=0x7f090146;
        public static final int update_result=0x7f09017f;
        public static final int updatefirmware_faile=0x7f09006c;
        public static final int updatefirmware_same_faile=0x7f09006d;
        public static final int updateruan=0x7f090164;
        public static final int updates=0x7f0902cf;
        public static final int updatess=0x7f0902d0;
        public static final int updateversion=0x7f0902ce;
        public static final int upgrade_for_one=0x7f090332;
        public static final int upgrade_for_one_click_try=0x7f090340;
        public static final int upgrade_for_one_have=0x7f090331;
        public static final int upgrade_for_one_isgone=0x7f09033d;
        public static final int upgrade_for_one_localver=0x7f090334;
        public static final int upgrade_for_one_new=0x7f09033b;
        public static final int upgrade_for_one_no_logcat=0x7f09033c;
        public static final int upgrade_for_one_nodata=0x7f090336;
        public static final int upgrade_for_one_serverver=0x7f090335;
        public static final int upgrade_for_one_sq=0x7f09033f;
        public static final int upgrade_for_one_now=0x7f09033a;
        public static final int upgrade_for_one_up=0x7f090337;
        public static final int upgrade_for_one_up2=0x7f090338;
        public static final int upgrade_for_one_upfail=0x7f090339;
        public static final int upgrade_for_one_upone=0x7f09033e;
        public static final int upgrade_for_one_uid=0x7f090333;
        public static final int user=0x7f09026e;
        public static final int user_add_child=0x7f09014d;
        public static final int user_admin=0x7f0901a4;
        public static final int user_del_child=0x7f09014e;
        public static final int user_getparams=0x7f0901ac;
        public static final int user_getparams_failed=0x7f0901ad;
        public static final int user_look_child=0x7f09014f;
        public static final int user_name=0x7f0901ab;
        public static final int user_name_no_empty=0x7f0901aa;
        public static final int user_name_toolong=0x7f0901ae;
        public static final int user_operator=0x7f0901a5;
        public static final int user_pwd=0x7f09014c;
        public static final int user_pwd_toolong=0x7f0901af;
        public static final int user_set_failed=0x7f0901a8;
        public static final int user_set_newpwd=0x7f090151;
        public static final int user_set_oldpwd=0x7f090150;
        public static final int user_set_renewpwd=0x7f090152;
        public static final int user_set_success=0x7f0901a9;
        public static final int user_setting=0x7f0901a7;
        public static final int user_visitor=0x7f0901a6;
        public static final int userset_account=0x7f09002e;
        public static final int userset_account_bound=0x7f09002f;
        public static final int userset_accountname_in=0x7f090049;
        public static final int userset_authorization_fail=0x7f090037;
        public static final int userset_binding_fail=0x7f09004d;
        public static final int userset_binding_phone=0x7f090052;
        public static final int userset_binding_suecss=0x7f09004c;
        public static final int userset_bound_mail=0x7f090042;
        public static final int userset_bound_mail_change=0x7f090044;
        public static final int userset_bound_phone=0x7f090041;
        public static final int userset_bound_phone_change=0x7f090043;
        public static final int userset_boundother_account=0x7f090036;
        public static final int userset_cancle_bound=0x7f090039;
        public static final int userset_cannot_edit1_accountname=0x7f090047;
        public static final int userset_code_edit=0x7f090059;
        public static final int userset_code_error=0x7f09003d;
        public static final int userset_code_farst=0x7f09004e;
        public static final int userset_code_frist=0x7f09005a;
        public static final int userset_data_getfail=0x7f09003e;
        public static final int userset_edit_accountname=0x7f090040;
        public static final int userset_edit_fail=0x7f090035;
        public static final int userset_edit_name=0x7f09003f;
        public static final int userset_edit_success=0x7f090034;
        public static final int userset_getcode=0x7f090050;
        public static final int userset_jiebang_suc=0x7f090012;
        public static final int userset_mail_bind=0x7f090013;
        public static final int userset_mail_bound=0x7f090031;
        public static final int userset_mail_did=0x7f090058;
        public static final int userset_mail_farst=0x7f090014;
        public static final int userset_mail_geshi=0x7f090057;
        public static final int userset_mail_oauth_fail=0x7f09003c;
        public static final int userset_message_not=0x7f09004a;
        public static final int userset_name=0x7f09002d;
        public static final int userset_network_delay=0x7f090038;
        public static final int userset_no_bound=0x7f090032;
        public static final int userset_not_user=0x7f090046;
        public static final int userset_oauth=0x7f090051;
        public static final int userset_phone_bound=0x7f090030;
        public static final int userset_phone_farst=0x7f09004f;
        public static final int userset_phone_format=0x7f09003b;
        public static final int userset_phone_null=0x7f09003a;
        public static final int userset_phonemail_mailsended_1=0x7f090055;
        public static final int userset_phonemail_mailsended_2=0x7f090056;
        public static final int userset_pw_error=0x7f090045;
        public static final int userset_sdcard=0x7f090048;
        public static final int userset_solution_bound=0x7f090033;
        public static final int userset_tip_mail=0x7f090009;
        public static final int userset_tip_phone=0x7f090008;
        public static final int userset_try_send_mail=0x7f090053;
        public static final int userset_try_send_phone=0x7f090054;
        public static final int userset_why=0x7f09004b;
        public static final int userwrong=0x7f090285;
        public static final int vermirror=0x7f090267;
        public static final int version_code=0x7f090138;
        public static final int vga=0x7f09025d;
        public static final int video_pic=0x7f0902c5;
        public static final int viewupdates=0x7f0902d1;
        public static final int wifi=0x7f090195;
        public static final int wifi_checkmode=0x7f090196;
        public static final int wifi_getparams=0x7f0901a0;
        public static final int wifi_getparams_failed=0x7f0901a1;
        public static final int wifi_manager=0x7f090197;
        public static final int wifi_no_safe=0x7f09019a;
        public static final int wifi_not_connected=0x7f09019d;
        public static final int wifi_notchange=0x7f0901a2;
        public static final int wifi_pwd_toolong=0x7f0901a3;
        public static final int wifi_safe=0x7f090199;
        public static final int wifi_scan_failed=0x7f09019f;
        public static final int wifi_scanning=0x7f09019e;
        public static final int wifi_set_failed=0x7f09019b;
        public static final int wifi_set_success=0x7f09019c;
        public static final int wifi_signal_strong=0x7f090198;
        public static final int wrong_pattern=0x7f090149;
        public static final int wrong_twopwd=0x7f090148;

    }

    public static final class style {
        public static final int AnimationPreview=0x7f0b0014;
        public static final int LoadingDialog=0x7f0b0002;
        public static final int MyCheckbox=0x7f0b000d;
        public static final int MyDialog=0x7f0b0012;
        public static final int MyDialogStyle=0x7f0b0004;
        public static final int NotificationText=0x7f0b0010;
        public static final int NotificationTitle=0x7f0b0011;
        public static final int PopupDialog=0x7f0b0016;
        public static final int ResultErrDialog=0x7f0b0005;
        public static final int Switch=0x7f0b000f;
        public static final int Theme=0x7f0b000e;
        public static final int Transparent=0x7f0b0001;
        public static final int WrongPwdDialog=0x7f0b0000;
        public static final int about_content_style=0x7f0b0006;
        public static final int about_title_style=0x7f0b0003;
        public static final int all_bg_background=0x7f0b0008;
        public static final int all_top_title_background=0x7f0b0009;
        public static final int bg_style=0x7f0b000c;
        public static final int mypopwindow_anim_style=0x7f0b0015;
        public static final int new_all_background=0x7f0b0007;
        public static final int styleName=0x7f0b0013;
        public static final int top_bg_style=0x7f0b000a;
        public static final int top_bg_style1=0x7f0b000b;
    }

    public static final class styleable {
        public static final int[] LockPatternView={
                0x7f01000b
        };
        public static final int LockPatternView_aspect=0;
        public static final int[] RoundAngleImageView={
                0x7f010000,
                0x7f010001
        };
        
        public static final int RoundAngleImageView_roundHeight=1;
        public static final int RoundAngleImageView_roundWidth=0;
        
        public static final int[] Switch={
        	0x7f010003,
        	0x7f010004,
        	0x7f010005,
        	0x7f010006,
        	0x7f010007,
        	0x7f010008,
        	0x7f010009,
        	0x7f01000a
        };
        public static final int Switch_switchMinWidth=6;
        public static final int Switch_switchPadding=7;
        public static final int Switch_switchTextAppearance=5;
        public static final int Switch_textOff=3;
        public static final int Switch_textOn=2;
        public static final int Switch_thumb=0;
        public static final int Switch_thumbTextPadding=4;
        public static final int Switch_track=1;
        public static final int[] TextAppearance={
        	0x01010095, 0x01010096, 0x01010097,
            0x01010098, 0x01010099, 0x0101009a,
            0x0101009b
        };
        public static final int TextAppearance_android_textSize=0;
        public static final int TextAppearance_android_typeface=1;
        public static final int TextAppearance_android_textStyle=2;
        public static final int TextAppearance_android_textColor=3;
        public static final int TextAppearance_android_textColorHighlight=4;
        public static final int TextAppearance_android_textColorHint=5;
        public static final int TextAppearance_android_textColorLink=6;
        public static final int[] Theme={
            0x7f010002
        };
        public static final int Theme_switchStyle=0;

    }

}
