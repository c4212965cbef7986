package com.galvorix.ptt;

/**
 * Layout IDs use type 0x03, with entries 0x00 (choose_identity) to 0x1c (welcome) assigned in
 * alphabetical order of the names. pull_to_refresh_header and door also exist in R$id with type
 * 0x06. Pass these to inflate, not those.
 */
public final class R$layout {

	// 搜索及新建
	public static final int search_and_creat = 0x7f030015;

	// 录音
	public static final int voice = 0x7f03001a;
	
	public static final int my_teammember = 0x7f03000b;
	public static final int team_member_item = 0x7f030019;
	public static final int mydialog_frame = 0x7f03000c;
	public static final int login = 0x7f03000a;
	public static final int setting = 0x7f030017;
	public static final int choose_identity = 0x7f030000;
	public static final int welcome = 0x7f03001c;
	public static final int team_leader_item = 0x7f030018;
	public static final int list_footer = 0x7f030009;
	public static final int search_keyword_item = 0x7f030016;
	public static final int dialogue = 0x7f030001;
	public static final int dialogue_item = 0x7f030002;
	public static final int mydialog_progress = 0x7f03000f;
	public static final int pop_window_listview = 0x7f030013;
	public static final int dialogue_item_my = 0x7f030003;
	
	public static final int door=0x7f030005;
	
	//nearby_item
	public static final int nearby_item=0x7f030011;
	
	public static final int mytoast=0x7f030010;
	
	public static final int guide=0x7f030008;
	
	
	//下拉刷新
	public static final int pull_to_refresh_header=0x7f030014;
	
	public static final int download_notification=0x7f030006;

	public static final int dialogue_more=0x7f030004;
	public static final int group_chat=0x7f030007;
	public static final int mydialog_item=0x7f03000d;
	public static final int mydialog_item_single_choice=0x7f03000e;
	public static final int null_view=0x7f030012;
	public static final int vol_view=0x7f03001b;
}
