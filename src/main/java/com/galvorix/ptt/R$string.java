package com.galvorix.ptt;

/**
 * String IDs: package 0x7f, type 0x07, entries 0x00 to 0xaf, with app_name at 0x00. Indices do not
 * follow name order or the grouping comments below. The constant only selects an entry; the text
 * comes from the packaged string table. Resources resolves the same ID against the current
 * configuration, so localized text needs no change here. All fields are compile-time constants
 * that javac inlines into the classes that read them.
 */
public final class R$string {

	public static final int choose_welcome_hello = 0x7f070046;
	public static final int choose_welcome = 0x7f070047;
	public static final int choose_team_leader = 0x7f070048;
	public static final int choose_tema_member = 0x7f070049;
	public static final int choose_team_creat_suss = 0x7f07004a;
	public static final int choose_team_creat_fail = 0x7f07004b;
	public static final int login_title = 0x7f07004c;
	public static final int login_tips = 0x7f07004d;
	public static final int login_input = 0x7f07004e;
	public static final int login_input_null = 0x7f07004f;
	public static final int login_input_erro = 0x7f070050;
	public static final int login_fail = 0x7f070051;
	public static final int login_suss = 0x7f070052;

	public static final int setting_back = 0x7f07001c;
	public static final int setting_myself = 0x7f07001d;
	public static final int setting_team_in = 0x7f07001e;
	public static final int setting_fleet = 0x7f07001f;
	public static final int setting_audio = 0x7f070020;
	public static final int setting_update_parent = 0x7f070022;
	public static final int setting_member_add = 0x7f070026;
	/**
	 * setting_exit also names a drawable, R$drawable.setting_exit (0x7f0200dd). The type byte
	 * keeps them apart, and only this one is valid for getString.
	 */
	public static final int setting_exit = 0x7f070028;
	public static final int setting_team_leader = 0x7f070029;
	public static final int setting_exit_team_really = 0x7f07002a;
	public static final int setting_dismiss_team_really = 0x7f07002b;
	public static final int setting_update = 0x7f07002c;
	public static final int setting_currentversion = 0x7f07002d;
	public static final int setting_commication = 0x7f07002e;
	public static final int setting_idea = 0x7f07002f;
	public static final int setting_exit_ok = 0x7f070030;
	public static final int setting_exit_fail = 0x7f070031;
	public static final int setting_dismiss_ok = 0x7f070032;
	public static final int setting_dismiss_fail = 0x7f070033;

	public static final int list_footer_success = 0x7f07006e;
	/**
	 * list_footer_fail, list_footer_loading, list_footer_nodata and list_footer_addmore also exist
	 * in R$id with type byte 0x06. Those are view IDs, not strings.
	 */
	public static final int list_footer_fail = 0x7f07006f;
	public static final int list_footer_loading = 0x7f070070;
	public static final int list_footer_nodata = 0x7f070071;
	public static final int list_footer_nodata_rcommendation = 0x7f070072;
	public static final int list_footer_nofindbuddy = 0x7f070073;
	public static final int list_footer_addmore = 0x7f070074;// 加载更多

	// 成员列表
	public static final int teammember_title = 0x7f07006a;
	public static final int teammember_delete_ok = 0x7f07006b;
	public static final int teammember_delete_fail = 0x7f07006c;
	public static final int teammember_fire_someone = 0x7f07006d;

	public static final int just = 0x7f07007a;
	public static final int comments_no = 0x7f070079;
	public static final int comments_seconds = 0x7f070075;
	// 注册
	public static final int register = 0x7f07009c;// 注册
	// 创建群
	public static final int creat_group = 0x7f07009d;// 创建群

	/**
	 * The comments_* units (0x75 to 0x78) and the app_* units (0x8d to 0x91) are separate entries,
	 * so editing one set leaves the other unchanged.
	 */
	public static final int comments_minutes = 0x7f070076;// 评论分钟数
	public static final int comments_hours = 0x7f070077;// 评论小时数
	public static final int comments_days = 0x7f070078;// 评论天数
	public static final int app_seconds = 0x7f07008d;// app里的秒
	public static final int app_minutes = 0x7f07008e;// app里的分
	public static final int app_hours = 0x7f07008f;// app里的小时
	public static final int app_days = 0x7f070090;// app里的天
	public static final int app_before = 0x7f070091;// app里的-前
	public static final int app_change_name = 0x7f070092;

	// 搜索
	public static final int search_title = 0x7f070053;// 搜索
	public static final int search_title_add_member = 0x7f070054;
	public static final int search_back = 0x7f070055;// 后退
	public static final int search_nearby = 0x7f070059;
	public static final int search_hint_team = 0x7f070057;
	public static final int search_hint_member = 0x7f070058;
	public static final int search_nearby_member = 0x7f07005a;
	public static final int search_chat = 0x7f070056;
	public static final int search_histtory_car = 0x7f07005b;
	public static final int search_histtory_member = 0x7f07005c;
	public static final int search_nearby_key = 0x7f07005d;
	public static final int search_nearby_member_key = 0x7f07005e;
	/**
	 * invite (0x9f) and search_invite (0x64) are separate entries despite their matching comments,
	 * so editing one string leaves the other unchanged.
	 */
	public static final int invite = 0x7f07009f;// 邀请按钮
	public static final int search_keyword = 0x7f07005f;
	public static final int exit_group = 0x7f0700a2;// 退出按钮
	public static final int search_leader = 0x7f07009b;
	public static final int search_member = 0x7f07009a;
	/**
	 * search_add also names a drawable, R$drawable.search_add (0x7f0200ce).
	 */
	public static final int search_add = 0x7f070062;// 添加
	public static final int search_add_again = 0x7f070063;// 再加一个

	public static final int search_invite_again = 0x7f070065;
	public static final int search_invite = 0x7f070064;// 邀请按钮
	public static final int search_invite_send = 0x7f070067;// 邀请发送
	public static final int search_apply_send = 0x7f070068;// 申请发送
	public static final int apply = 0x7f0700a3;// 申请

	public static final int message_refuse = 0x7f070081;

	public static final int message_new = 0x7f070084;

	public static final int message_accpte = 0x7f070082;// 接受
	public static final int message_error = 0x7f070083;

	public static final int message_agree_dismissteam = 0x7f070086;// 同意解散群
	public static final int message_join_group = 0x7f070088;// 加入一个群
	public static final int message_leave_group = 0x7f070087;// 离开群
	public static final int message_invate_apply = 0x7f070085;

	public static final int message_invite_accpte = 0x7f07007e;// 接受同意加入群
	public static final int message_dismiss_group = 0x7f070089;// 群被解散
	public static final int message_apply_accpte = 0x7f07007f;// 申请接受同意加入群
	public static final int message_refues_invite = 0x7f07008b;// 拒绝邀请加入群
	public static final int message_refues_apply = 0x7f07008c;// 申请接受拒绝邀请加入群
	public static final int message_join_group_u = 0x7f07008a;// 加入一个群

	// 版本升级部分
	public static final int upgrade_dialog_title = 0x7f070093;
	public static final int app_crash_tip = 0x7f070001;
	public static final int app_error_network = 0x7f070002;

	// 系统常量字符信息
	public static final int app_name = 0x7f070000;
	public static final int app_distance_about = 0x7f070003;
	public static final int app_unit_miter = 0x7f070004;
	public static final int app_unit_km = 0x7f070005;
	public static final int app_sdcard_size = 0x7f070006;
	public static final int app_insertsdcard = 0x7f070007;
	public static final int app_notic = 0x7f070008;
	public static final int app_confirm = 0x7f070009;
	public static final int app_cancel = 0x7f07000a;
	public static final int app_loading = 0x7f07000b;
	public static final int app_again_exit = 0x7f07000c;
	public static final int app_send_fail = 0x7f07000d;
	public static final int app_add_team = 0x7f07000e;

	public static final int dialogue_title = 0x7f070016;
	public static final int dialogue_record = 0x7f070017;
	public static final int dialogue_record_short = 0x7f070018;
	/**
	 * dialogue_more also names a layout, R$layout.dialogue_more (0x7f030004).
	 */
	public static final int dialogue_more = 0x7f070019;
	public static final int dialogue_no = 0x7f07001a;

	// 下拉刷新
	public static final int pull_to_refresh_pull_label = 0x7f070010;
	public static final int pull_to_refresh_release_label = 0x7f070011;
	// 下拉刷新
	public static final int pull_to_refresh_refreshing_label = 0x7f070012;
	public static final int pull_to_refresh_tap_label = 0x7f070013;

	public static final int pull_to_refresh_success = 0x7f070014; // 刷新成功
	public static final int pull_to_refresh_fail = 0x7f070015; // 刷新失败
	public static final int last_update = 0x7f07000f; // 最后刷新

	// 选择图片
	public static final int app_select = 0x7f070036;
	public static final int app_gallery = 0x7f070037;
	public static final int app_camera = 0x7f070038;
	public static final int choose_images = 0x7f070039;
	// homepg 导航
	public static final int lbs_city_default = 0x7f07003c;
	public static final int lbs_error_key = 0x7f07003d;
	public static final int lbs_name_tianfu_software_parkA = 0x7f07003e;
	public static final int lbs_name_tianfu_software_parkB = 0x7f07003f;
	public static final int lbs_name_tianfu_software_parkC = 0x7f070040;
	public static final int lbs_name_tianfu_software_parkD = 0x7f070041;
	public static final int lbs_nearby = 0x7f070042;

	// sd卡未找到
	public static final int sdcard_not_avali = 0x7f07003a;
	// sd卡空间大小
	public static final int sdcard_size_small = 0x7f07003b;

	// 消息提示
	public static final int message_invite = 0x7f07007b;
	public static final int message_invite_refuse = 0x7f07007d;
	public static final int message_apply = 0x7f07007c;
	public static final int message_apply_refuse = 0x7f070080;

	// 搜索
	public static final int search = 0x7f070069;

	// 设置
	public static final int setting_title = 0x7f07001b;
	public static final int setting_lock_screen_use_sound_keys = 0x7f070025;
	/**
	 * setting_myteam is 0x21, between setting_audio (0x20) and setting_update_parent (0x22) by
	 * index, although it is declared under a later heading.
	 */
	public static final int setting_myteam = 0x7f070021;
	public static final int setting_play_audio_auto = 0x7f070023;
	public static final int setting_play_voice_befor_send = 0x7f070024;
	public static final int setting_search = 0x7f070027;
	public static final int setting_rename_ok = 0x7f070034;
	public static final int setting_rename_fail = 0x7f070035;

	// home登录
	public static final int lbs_myself = 0x7f070043;
	public static final int lbs_goto_location_setting = 0x7f070044;
	public static final int lbs_dialog_goto = 0x7f070045;

	// 成员列表
	public static final int search_team_leader_info = 0x7f070066;
	public static final int search_team_leader = 0x7f070060;
	public static final int search_team_member = 0x7f070061;

	// url
	public static final int url_accept_invite = 0x7f0700a1;
	public static final int url_refuse_invite = 0x7f0700a0;

	public static final int url_refuse_apply = 0x7f0700a4;
	public static final int url_acceptApply = 0x7f0700a5;
	public static final int url_download_group = 0x7f0700a6;
	public static final int url_send_message = 0x7f0700a7;
	public static final int url_ask_position = 0x7f0700a9;
	public static final int url_apply_position = 0x7f0700aa;
	public static final int url_rename = 0x7f0700ab;
	public static final int url_sina_ppt = 0x7f0700ac;
	public static final int url_fireSomeone = 0x7f0700ad;
	public static final int url_search_his_member = 0x7f0700ae;
	public static final int url_search_his_leader = 0x7f0700af;
	public static final int url_fire_group = 0x7f0700a8;
	public static final int url_save_position = 0x7f07009e;

	public static final int apk_download_finished = 0x7f070097;

	public static final int download_error = 0x7f070094; // 下载失败
	public static final int download_start = 0x7f070095; // 开始下载
	public static final int download_end = 0x7f070096; // 下载成功
	public static final int download_exists = 0x7f070098;
	public static final int download_newest = 0x7f070099; // 当前已经是最新版本

}
