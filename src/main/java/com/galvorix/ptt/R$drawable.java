package com.galvorix.ptt;

/**
 * Drawable IDs: 0x7f is the app package byte, 0x02 the drawable type, and the low 16 bits the
 * entry index. Entries here run 0x00 to 0xf8 and each index appears once. Indices follow the
 * alphabetical order of the names, not the order of declaration. Every field is a compile-time
 * constant, so javac copies the number into each class that reads it, and those classes must be
 * recompiled after a value changes. A value with no matching entry in the packaged resource table
 * makes Resources lookups throw Resources.NotFoundException.
 */
public final class R$drawable {
	/**
	 * choose_team_leader_* (0x04 to 0x06) sorts before choose_team_member_* (0x07 to 0x09),
	 * although the member entries are declared first.
	 */
	public static final int choose_team_member_bg=0x7f020007;
	public static final int choose_team_member_down=0x7f020008;
	public static final int choose_team_member_up=0x7f020009;
	public static final int choose_team_leader_bg=0x7f020004;
	public static final int choose_team_leader_down=0x7f020005;
	public static final int choose_team_leader_up=0x7f020006;
	//通话按钮
	public static final int push_to_talk_down=0X7f0200c6; //按下对讲
	/**
	 * Down and up are adjacent (0xc6, 0xc7) because "down" sorts before "up". Every _down/_up pair
	 * in this class follows that rule.
	 */
	public static final int push_to_talk_up=0X7f0200c7;   //弹起对讲
	public static final int ptt_line=0x7f020069;
	/**
	 * ptt_off (0x85) comes before ptt_on (0x86) alphabetically, the reverse of their declaration
	 * order.
	 */
	public static final int ptt_on=0x7f020086;
	public static final int ptt_off=0x7f020085;
	public static final int ptt_icon_peo_bj=0x7f020060; //个人头像
	public static final int ptt_icon_car_bj=0x7f02005e; //车队头像
	public static final int ptt_add_member_bj=0x7f02002a; //成员头像
	public static final int ptt_notice=0x7f020084;
	public static final int ptt_c=0X7f020039;
	/**
	 * The 0X prefix and upper-case digits are plain Java hex literals, so 0X7f0200A2 equals
	 * 0x7f0200a2.
	 */
	public static final int ptt_sina_down=0X7f0200A2;    //新浪微博
	public static final int ptt_sina_up=0X7f0200A3;      //新浪微博
	public static final int ptt_mark_i=0X7f02007e;
	public static final int ptt_mark_u=0X7f02007f;
	public static final int ptt_mark_c=0X7f02007d;
	public static final int ptt_sound_volume_left=0X7f0200A4;
	public static final int ptt_sound_volume_right=0X7f0200A5;
	
	/**
	 * left_anim (0xae) and right_anim (0xb9) are ten entries apart because every
	 * ptt_talk_ptt_icon* name sorts between "left" and "right".
	 */
	public static final int ptt_talk_left_anim=0X7f0200AE;//对方语音播放
	public static final int ptt_talk_right_anim=0X7f0200B9;//自己语音播放
	public static final int ptt_talk_ptt_icon=0X7f0200AF;//语音按键
	public static final int ptt_talk_ptt_icon_1=0X7f0200B0;
	public static final int ptt_talk_ptt_icon_2=0X7f0200B1;
	public static final int ptt_talk_ptt_icon_3=0X7f0200B2;
	/**
	 * Each _r variant comes right after its base name: s_1 is 0xb3, s_1_r 0xb4 and s_2 0xb5. The
	 * s_ and s_r entries therefore interleave rather than forming two blocks.
	 */
	public static final int ptt_talk_ptt_icon_s_1=0X7f0200B3;
	public static final int ptt_talk_ptt_icon_s_2=0X7f0200B5;
	public static final int ptt_talk_ptt_icon_s_3=0X7f0200B7;
	public static final int ptt_talk_ptt_icon_s_1_r=0X7f0200B4;// right 
	public static final int ptt_talk_ptt_icon_s_2_r=0X7f0200B6;
	public static final int ptt_talk_ptt_icon_s_3_r=0X7f0200B8;
	
	public static final int ptt_setting_but_down=0X7f020095; //设置 按下
	public static final int ptt_setting_but_up=0X7f020096;   //设置 弹起
	public static final int ptt_peo_search_down=0X7f02008B;
	public static final int ptt_peo_search_up=0X7f02008C;
	public static final int ptt_peo_history_down=0X7f020089;	//人员 按下
	public static final int ptt_peo_history_up=0X7f02008A;	    //人员 弹起
	public static final int ptt_car_history_down=0X7f02003A;		//车队 按下
	public static final int ptt_car_history_up=0X7f02003B;	    //车队 弹起
	
	/**
	 * title_back_bg (0xe9), title_back_down and title_back_up come before title_backgroud (0xec)
	 * because '_' sorts before lower-case letters.
	 */
	public static final int title_back_bg =0x7f0200e9;
	public static final int title_bottom=0x7f0200ed;
	public static final int title_backgroud=0x7f0200ec;
	public static final int ptt_map_icon=0X7f020077;   //地图
	public static final int ptt_list_bj=0x7f02006d;
	public static final int ptt_list_bj1=0x7f02006e;
	public static final int ptt_icon=0X7f02005c;
	public static final int ptt_line_3=0X7f02006b; //线条
	public static final int ptt_iden_title_bj=0x7f020061;
	public static final int ptt_title_bj=0x7f0200c1;	//标题栏背景
	public static final int ptt_flag=0X7f020057;   //旗子
	public static final int ptt_word_bj=0x7f0200c5;
	public static final int ptt_time_bg=0x7f0200c0;//时间背景色
	
	public static final int title_chat_bg=0x7f0200ee;
	public static final int titlebar_setting=0x7f0200f3;
	public static final int title_back_down=0x7f0200ea;
	public static final int title_back_up=0x7f0200eb;
	
	
	public static final int dialogue_bg_nor=0x7f02000e;
	public static final int dialogue_bg_down=0x7f02000b;
	public static final int dialogue_bg_send_my=0x7f020010;
	public static final int dialogue_bg_down_my=0x7f02000c;
	public static final int dialogue_bg_my=0x7f02000d;
	public static final int dialogue_bg_rec=0x7f02000f;
	
	public static final int ptt_tag_1_down=0x7f0200a9;
	public static final int ptt_tag_1_up=0x7f0200aa;
	public static final int ptt_indoor_down=0X7f020062;//室内 按下
	public static final int ptt_indoor_up=0X7f020063;  //室内 弹起
	public static final int ptt_outdoor_down=0X7f020087;//户外 按下
	public static final int ptt_outdoor_up=0X7f020088; //户外 弹起
	public static final int ptt_guide=0X7f020059;
	public static final int ptt_guide_but_down=0X7f02005a;
	public static final int ptt_guide_but_up=0X7f02005b;
	public static final int slip_on=0x7f0200e6;         //滑动开关开
	public static final int slip_off=0x7f0200e5;        //滑动开关关
	public static final int setting_sina_bg=0x7f0200e3; //新浪微博背景
	public static final int mydialog_divide=0x7f020025; //MYDIALOG 中的分割线
	public static final int setting_ident_bg=0x7f0200de;
	public static final int setting_myteam_bg=0x7f0200e1;
	public static final int setting_myself_bg=0x7f0200df;
	public static final int setting_myself_yellow_bg=0x7f0200e0;
	public static final int setting_update_bg=0x7f0200e4;//升级
	public static final int setting_exit=0x7f0200dd;    //注销
 	/**
 	 * This pairs with ptt_push_totalk_down (0x8d), which is declared much further down.
 	 * push_to_talk_* is a separate pair at 0xc6 and 0xc7.
 	 */
 	public static final int ptt_push_totalk_up=0X7f02008E;	//对讲机
	public static final int item_divide=0X7f02001B;
	public static final int ptt_add_down=0x7f020029;
	public static final int ptt_not_play=0x7f020083;
	public static final int ptt_rec_anim=0X7f02008F;
	public static final int ptt_s_down=0x7f020090;
	public static final int ptt_dialog_up=0x7f020053;
	public static final int ptt_dialog_down=0X7f020050;
	public static final int ptt_search_up=0x7f020094;       //搜索按钮
	public static final int ptt_search_down=0x7f020092;      //搜索按钮
	public static final int ptt_line_shade=0x7f02006c;
	public static final int ptt_add_up=0x7f02002b;
	public static final int search_add=0x7f0200ce;
	public static final int ptt_defeat_down=0X7f020047;
	public static final int ptt_defeat_up=0X7f020048;
	public static final int ptt_dialog_btn_up=0x7f02004e;
	public static final int ptt_talk_bj=0x7f0200ad;
	public static final int ptt_exit_down=0x7f020054;
	public static final int ptt_exit_up=0x7f020055;
	public static final int ptt_start_down=0x7f0200a7;
	public static final int ptt_start_up=0x7f0200a8;
	public static final int ptt_map_down=0x7f020076;
	public static final int ptt_map_up=0x7f02007c;
	/**
	 * ptt_button_2_1_* (0x2f, 0x30) and ptt_button_2_2_* (0x31, 0x32) come before
	 * ptt_button_2_down (0x33) because digits sort before letters.
	 */
	public static final int ptt_button_2_1_down=0x7f02002f;
	public static final int ptt_button_2_1_up=0x7f020030;
	public static final int ptt_button_2_2_down=0x7f020031;
	public static final int ptt_button_2_2_up=0x7f020032;
	public static final int ptt_tag_2_up=0x7f0200ac;
	public static final int ptt_tag_2_down=0x7f0200ab;
	public static final int ptt_input_box_up=0x7f020068;		// 输入框弹起
	public static final int ptt_input_box_down=0x7f020067;		// 输入框按下
	public static final int ptt_button_2_up=0x7f020034;
	public static final int ptt_button_2_down=0x7f020033;
	public static final int ptt_text_bj=0x7f0200be;
	public static final int ptt_input_bj=0x7f020064;		// 输入框背景1
	public static final int ptt_input_bj_1=0x7f020065;	// 输入框背景2
	public static final int ptt_input_bj_2=0x7f020066;	// 输入框背景3
	public static final int ptt_line_2=0x7f02006a;		// 分割线2
	public static final int ptt_date_bj=0x7f020046;		// 时间背景
	public static final int ptt_update_up=0x7f0200c3;
	public static final int ptt_update_down=0x7f0200c2;
	public static final int btn_record_bg=0x7f020001;
	
	public static final int ptt_bj=0x7f02002e;
	public static final int ptt_more_bj=0x7f020080;

	public static final int ptt_mytoast_bg=0x7f020082;		
	public static final int login_bj=0x7f02001d;

	/**
	 * bg_name is entry 0x00 because it is the first name alphabetically.
	 */
	public static final int bg_name=0x7f020000;
	public static final int ptt_start=0x7f0200a6;

	public static final int search_bg=0x7f0200d1;
	public static final int search_icon=0x7f0200d5;
	public static final int rcd_cancel_icon=0x7f0200cb;
	public static final int search_bg_down=0x7f0200d3;
	public static final int record_icon=0x7f0200cd;
	public static final int record_bg=0x7f0200cc;
	public static final int voice_rcd_hint=0x7f0200f6;
	public static final int voice_rcd_hint_bg=0x7f0200f7;
	public static final int input_edittext_bg=0x7f02001a;
	public static final int search_icon_down=0x7f0200d6;
	public static final int btn_record_nor=0x7f020002;
	public static final int btn_record_pre=0x7f020003;//按下说话录音按钮
	public static final int login_btn_bg=0x7f02001e;
	public static final int login_input_bg=0x7f02001f;
	public static final int guide_btn_bg=0x7f020014;
	public static final int map_mylocation_bg=0x7f020020;
	public static final int map_zoomin_bg=0x7f020021;
	public static final int map_zoomout_bg=0x7f020022;
	

	public static final int ptt_button_paly_green_down=0x7f020035;
	public static final int ptt_button_paly_green_up=0x7f020036;
	public static final int ptt_button_paly_yellow_down=0x7f020037;
	public static final int ptt_button_paly_yellow_up=0x7f020038;
	
	public static final int ptt_dialog_button=0x7f02004f;
	public static final int ptt_dialog_tips=0x7f020051;
	
	
	public static final int radiobutton_nm=0x7f0200c9;
	public static final int radiobutton_on=0x7f0200ca;
	public static final int radiobutton_bg=0x7f0200c8;
	
	
	public static final int titlebar_btn_bg=0x7f0200f0;
	public static final int titlebar_btn_nor=0x7f0200f1;
	public static final int titlebar_btn_pre=0x7f0200f2;
	
	public static final int titlebar_bg=0x7f0200ef;
	
	
	public static final int voice_rcd_btn_disable=0x7f0200f4;
	public static final int voice_rcd_btn_nor=0x7f0200f5;
	public static final int voice_rcd_hint_bg_focused=0x7f0200f8;
	
	public static final int item_pre=0x7f02001c;	
	
		/**
		 * The indentation and the 0x7F spelling change nothing. This is entry 0x4d, between
		 * ptt_dialog_bottom (0x4c) and ptt_dialog_btn_up (0x4e).
		 */
		public static final int ptt_dialog_btn_down=0x7F02004D;
	
	public static final int footer_bg=0x7f020013;
	
	public static final int ptt_dialog=0x7f02004b;
	
	public static final int delete_bg=0x7f02000a;
	public static final int edit_text_bg_xml=0x7f020011;
	public static final int edit_text_down_bg=0x7f020012;
	public static final int ic_pulltorefresh_arrow=0x7f020015;
	public static final int icon_list_off=0x7f020016;
	public static final int icon_list_on=0x7f020017;
	public static final int icon_map_off=0x7f020018;
	public static final int icon_map_on=0x7f020019;
	public static final int mydialog_bg_bottom=0x7f020023;
	public static final int mydialog_bg_title=0x7f020024;
	public static final int mydialog_icon=0x7f020026;
	public static final int mydialog_item_textcolor=0x7f020027;
	public static final int mydialog_list_item_dw=0x7f020028;
	public static final int ptt_back_down=0x7f02002c;
	public static final int ptt_back_up=0x7f02002d;
	public static final int ptt_car_search_down=0x7f02003c;
	public static final int ptt_car_search_up=0x7f02003d;
	public static final int ptt_chat_bj=0x7f02003e;
	public static final int ptt_choose_button_1_bj=0x7f02003f;
	public static final int ptt_choose_button_1_down=0x7f020040;
	public static final int ptt_choose_button_1_up=0x7f020041;
	public static final int ptt_choose_button_2_bj=0x7f020042;
	public static final int ptt_choose_button_2_down=0x7f020043;
	public static final int ptt_choose_button_2_up=0x7f020044;
	public static final int ptt_clock=0x7f020045;
	public static final int ptt_delete_down=0x7f020049;
	public static final int ptt_delete_up=0x7f02004a;
	public static final int ptt_dialog_bottom=0x7f02004c;
	public static final int ptt_dialog_title=0x7f020052;
	public static final int ptt_failed=0x7f020056;
	public static final int ptt_footer_nothing=0x7f020058;
	public static final int ptt_icon_add_bj=0x7f02005d;
	public static final int ptt_icon_noti=0x7f02005f;
	public static final int ptt_login_bj=0x7f02006f;
	public static final int ptt_login_input_bj=0x7f020070;
	public static final int ptt_login_input_down=0x7f020071;
	public static final int ptt_login_input_up=0x7f020072;
	public static final int ptt_map_1_icon=0x7f020073;
	public static final int ptt_map_add_down=0x7f020074;
	public static final int ptt_map_add_up=0x7f020075;
	public static final int ptt_map_location_left=0x7f020078;
	public static final int ptt_map_location_right=0x7f020079;
	public static final int ptt_map_reduce_down=0x7f02007a;
	public static final int ptt_map_reduce_up=0x7f02007b;
	public static final int ptt_mydialog_bg_title=0x7f020081;
	public static final int ptt_push_totalk_down=0x7f02008d;
	public static final int ptt_s_up=0x7f020091;
	public static final int ptt_search_icon=0x7f020093;
	public static final int ptt_setting_down=0x7f020097;
	public static final int ptt_setting_icon_peo_bj=0x7f020098;
	public static final int ptt_setting_icon_peo_down=0x7f020099;
	public static final int ptt_setting_icon_peo_up=0x7f02009a;
	public static final int ptt_setting_redact_1_down=0x7f02009b;
	public static final int ptt_setting_redact_1_up=0x7f02009c;
	public static final int ptt_setting_redact_2_down=0x7f02009d;
	public static final int ptt_setting_redact_2_up=0x7f02009e;
	public static final int ptt_setting_search_down=0x7f02009f;
	public static final int ptt_setting_search_up=0x7f0200a0;
	public static final int ptt_setting_up=0x7f0200a1;
	public static final int ptt_team_member_decrease_down=0x7f0200ba;
	public static final int ptt_team_member_decrease_up=0x7f0200bb;
	public static final int ptt_team_member_icon_peo_2_bj=0x7f0200bc;
	public static final int ptt_team_member_icon_peo_3_bj=0x7f0200bd;
	public static final int ptt_text_bj2=0x7f0200bf;
	public static final int ptt_welcome=0x7f0200c4;
	public static final int search_add_down=0x7f0200cf;
	/**
	 * The _xml suffix is only part of the name, so search_add_xml (0xd0) sorts after
	 * search_add_down (0xcf) like any other name.
	 */
	public static final int search_add_xml=0x7f0200d0;
	public static final int search_bg2=0x7f0200d2;
	public static final int search_bg_xml=0x7f0200d4;
	public static final int search_icon_xml=0x7f0200d7;
	public static final int search_item=0x7f0200d8;
	public static final int search_line=0x7f0200d9;
	public static final int send_failed=0x7f0200da;
	public static final int setting_btn_off=0x7f0200db;
	public static final int setting_btn_on=0x7f0200dc;
	public static final int setting_search=0x7f0200e2;
	public static final int split_line=0x7f0200e7;
	public static final int team_member_delete_bg=0x7f0200e8;
	
}
