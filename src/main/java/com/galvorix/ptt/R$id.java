package com.galvorix.ptt;

/**
 * View IDs: package 0x7f, type 0x06 and the entry index in the low 16 bits, spanning 0x00 to 0xb0.
 * Unlike drawables and layouts, these indices do not follow the alphabetical order of the names.
 * Each is a compile-time constant that javac copies into the classes that read it. findViewById
 * returns null when the inflated hierarchy holds no view with the given ID. A constant that
 * matches no view in the layout therefore shows up as a null rather than an error at lookup.
 */
public final class R$id {
	/**
	 * The lowest indices, 0x00 to 0x0a, belong to names without a view-type prefix: imagemManager,
	 * updatetime, messageId, view_holder, groupId, userId, voiceLength, voicePath, isReaded,
	 * lineCount and deleteId.
	 */
	public static final int tv_date=0x7f06001b;// 时间
	public static final int tv_nickname=0x7f06001d;// 人名
	public static final int messageId=0x7f060002;// 消息Id
	public static final int groupId=0x7f060004;//组id
	public static final int userId=0x7f060005;// 发送人Id
	public static final int tv_distance=0x7f06001e;
	public static final int ll_change=0x7f06000c;
	public static final int bmapView=0x7f060016;
	
	
 
	public static final int dialogue_title_line=0x7f060011;
	
	public static final int deleteId=0x7f06000a;// 删除
	public static final int isReaded=0x7f060008;// 已读
	public static final int lineCount=0x7f060009;
	public static final int voiceLength=0x7f060006;
	public static final int imagemManager=0x7f060000;
	public static final int voicePath=0x7f060007;// 声音地址
	public static final int view_holder=0x7f060003;// viewholderId
	public static final int updatetime=0x7f060001;// 更新时间
	public static final int iv_voice_vol=0x7f060021;// 音量
	public static final int btn_voice = 0x7f06001f;
	/**
	 * rl_voice is entry 0xae, near the end of the range, even though it is declared among the
	 * voice IDs at 0x1a to 0x23.
	 */
	public static final int rl_voice = 0x7f0600ae;
	public static final int ll_voice=0x7f06001c;
	public static final int rl_voice_parent=0x7f06001a;
	/**
	 * This is written with 0X, and the value is the same as with a lower-case 0x.
	 */
	public static final int btn_record=0X7f060013;
	public static final int rl_record=0X7f060012;
	public static final int et_input=0x7f06004e;
	public static final int rl_et=0x7f06004d;
	public static final int rl_more=0x7f060027;
	public static final int tb_dialog_item_txt=0x7f06005d;
	public static final int tv_voice=0x7f060020;
	public static final int iv_voice_sendfailed=0x7f060023;
	public static final int tv_time=0x7f060022;
	
	public static final int btn_list=0x7f06000e;
	public static final int ll_search_change=0x7f060076;
	public static final int btn_map=0x7f06000d;//地图键ID
	public static final int btn_setting=0x7f060010;//设置
	public static final int title=0x7f06000f;
	
	
	public static final int flipper=0x7f060014;
	public static final int lv_dialogue=0x7f060015;
	
	public static final int iv_login=0x7f06004f;

	public static final int ll_rename=0x7f060024;
	
	public static final int rl_title=0x7f06000b;
	public static final int ib_mylocation=0x7f060017;
	public static final int ib_zoomin=0x7f060018;
	public static final int ib_zoomout=0x7f060019;
	public static final int lv_teammember=0x7f060056;
	
	
	public static final int top=0x7f060026;
	public static final int rl_choose_leader=0x7f06002e;
	public static final int rl_parent=0x7f060028;
	public static final int iv_leader=0x7f060030;
	public static final int ll_choose_leader=0x7f06002b;
	public static final int ll_choose_member=0x7f060031;
	public static final int ll_welcome=0x7f06002c;
	public static final int rl_choose_member=0x7f060032;
	public static final int tv_rename=0x7f060025;
	public static final int iv_member=0x7f060034;
	public static final int tv_welcome=0x7f06002d;
 
	public static final int btn_mydialog_ok=0x7f06005b;
	public static final int btn_mydialog_cancel=0x7f06005c;
	
	public static final int rl_mydialog_content=0x7f060057;
	public static final int rl_mydialog_content_coustom=0x7f060058;
	public static final int tv_mydialog_content_message=0x7f060059;
	
	
	public static final int notify_back=0x7f060036;
	public static final int tv_myprogressbardialog_message=0x7f06005f;
	public static final int btn_more=0x7f060029;
	/**
	 * door also names a layout, R$layout.door (0x7f030005). The two constants differ in the type
	 * byte and are not interchangeable.
	 */
	public static final int door=0x7f06002a;
	public static final int rl_download_left=0x7f060035;
	public static final int rl_download_right=0x7f060037;
	public static final int rl_download_right_1=0x7f060038;
	public static final int rl_download_right_2=0x7f06003b;
	public static final int down_percent=0x7f060039;
	public static final int down_tv=0x7f06003a;//下载txt
	public static final int pb=0x7f06003c;
	public static final int iv_nothing=0x7f06003d;
	public static final int iv_know=0x7f06003e;
	public static final int list_footer_loading=0x7f06003f;
	public static final int list_footer_loading_txt=0x7f060040;
	public static final int list_footer_loading_pro=0x7f060041;
	public static final int list_footer_nodata=0x7f060042;
	public static final int list_footer_nodata_txt=0x7f060043;
	public static final int list_footer_fail=0x7f060044;
	/**
	 * This is a view ID. R$string.list_footer_fail is 0x7f07006f, a different resource of a
	 * different type.
	 */
	public static final int list_footer_fail_txt=0x7f060045;
	public static final int list_footer_ok=0x7f060046;
	public static final int list_footer_ok_txt=0x7f060047;
	public static final int list_footer_addmore=0x7f060048;
	public static final int list_footer_addmore_txt=0x7f060049;
	public static final int list_footer_nocomments=0x7f06004a;
	public static final int list_footer_nocomments_txt=0x7f06004b;
	public static final int lv_pop=0x7f060065;
	
	//可下拉刷新
	public static final int pull_to_refresh_header=0x7f060066;
	/**
	 * pull_to_refresh_header above (0x7f060066) shares its name with
	 * R$layout.pull_to_refresh_header (0x7f030014). One is a view ID and the other a layout ID.
	 */
	public static final int pull_to_refresh_progress=0x7f060067;
	public static final int pull_to_refresh_image=0x7f060068;
	public static final int pull_to_refresh_text=0x7f060069;
	public static final int pull_to_refresh_updated_at=0x7f06006a;
	
	//上下滚动
	public static final int scroll=0x7f060081;
	//搜索页面
	//标题
	public static final int search_title_line=0x7f06006f;
	public static final int search_title_shade=0x7f060070;
	
	public static final int tv_teammember_title=0x7f060052;
	public static final int tv_teammember_back=0x7f060051;
	public static final int tv_teammember_chat=0x7f060053;
	public static final int rl_search_title=0x7f06006b;
	public static final int rl_teammember_title=0x7f060050;
	public static final int tv_search_back=0x7f06006c;
	public static final int tv_search_title=0x7f06006d;
	public static final int tv_search_chat=0x7f06006e;
	public static final int tv_setting_back=0x7f06007e;
	public static final int search_inputSearchBG=0x7f060071;
	public static final int tv_add_more=0x7f060091;
	
	public static final int search_flipper=0x7f060079;
	public static final int setting_team_update_line=0x7f0600a0;


	//升级部分
	public static final int rl_update=0x7f0600a2;
	public static final int iv_update=0x7f0600a3;
	public static final int tv_myteam=0x7f060095;
	public static final int et_myself=0x7f060086;
	public static final int ll_myself=0x7f060085;
	public static final int setting_myself_line=0x7f060087;

	public static final int iv_team_leader=0x7f06008b;
	public static final int tv_setting_team_in=0x7f060089;
	public static final int rl_team_add_more=0x7f06008e;
	public static final int setting_team_add_more_line=0x7f060096;
	public static final int rl_myteam=0x7f060092;
	public static final int iv_search=0x7f060090;
	public static final int rl_team_exit=0x7f06008a;
	public static final int iv_search_icon=0x7f060072;
	public static final int iv_myself=0x7f060084;
	public static final int iv_myteam_goto=0x7f060094;
	
	public static final int tv_name=0x7f06007c;
	
	
	public static final int tv_update_parent=0x7f0600a1;
	public static final int rl_team=0x7f060088;
	public static final int iv_exit=0x7f06008c;
	public static final int tv_team_name=0x7f06008d;
	
	
	public static final int rl_setting_title=0x7f06007d;
	public static final int tv_setting_title=0x7f06007f;
	public static final int iv_team_add_more=0x7f06008f;
	public static final int tv_com=0x7f0600aa;
	public static final int lv_teamlist=0x7f06007a;
	
	public static final int nearbySearch=0x7f060073;
	public static final int iv_team_member=0x7f0600ac;
	public static final int iv_team_delete=0x7f0600ad;
	
	public static final int lv_historylist=0x7f06007b;
	public static final int rl_teammember=0x7f0600ab;
	public static final int iv_com=0x7f0600a9;
	
	//设置选项
	public static final int rl_com=0x7f0600a8;
	public static final int tv_com_parent=0x7f0600a7;
	public static final int rl_playsound_beforesend=0x7f06009e;
	public static final int setting_team_com_line=0x7f0600a6;
	public static final int tv_setting_audio=0x7f060097;
	
	public static final int rl_auto_paly_audio=0x7f060098;
	public static final int tv_play_audio=0x7f060099;
	public static final int tv_update=0x7f0600a4;
	public static final int iv_voice_icon=0x7f0600af;
	public static final int rl_welcome=0x7f0600b0;
	public static final int btn_near=0x7f060077;
	//搜索
	public static final int nearbySearchEdit=0x7f060075;
	public static final int btn_history=0x7f060078;
	
	public static final int rl_use_sound_keys=0x7f06009b;
	
	public static final int nearby_rl=0x7f060061;
	public static final int nearby_team_leader=0x7f060062;
	public static final int nearby_add=0x7f060063;
	
	public static final int tv_currentversion=0x7f0600a5; 
	
	/**
	 * The sb_* entries each come one index after their rl_/tv_ partners: sb_auto_notify_audio is
	 * 0x9a, sb_auto_notify_keys 0x9d and sb_playsound_beforesend 0x9f.
	 */
	public static final int sb_auto_notify_audio=0x7f06009a;
	
	public static final int sb_auto_notify_keys=0x7f06009d;
	
	public static final int sb_playsound_beforesend=0x7f06009f;
	
	public static final int tv_setting_myself_info=0x7f060082;
	public static final int tv_use_sound_keys=0x7f06009c;
	
	public static final int setting_title_line=0x7f060080;
	
	public static final int TextViewInfo=0x7f060060;
	public static final int divide=0x7f06004c;
	public static final int iv_delete=0x7f060074;
	public static final int iv_leader_bg=0x7f06002f;
	public static final int iv_member_bg=0x7f060033;
	public static final int iv_myteam=0x7f060093;
	public static final int ll_mydialog_buttons=0x7f06005a;
	public static final int nearby_team_name=0x7f060064;
	public static final int pb_myprogressbardialog=0x7f06005e;
	public static final int rl_myself_info=0x7f060083;
	public static final int teammember_space=0x7f060055;
	public static final int teammember_title_line=0x7f060054;
	
}
