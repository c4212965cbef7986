package com.galvorix.ptt;

/**
 * Style IDs use type 0x08, with entries 0x00 to 0x0b. By index, CustomDialog (0x08) and
 * CustomDialog2 (0x09) come before test (0x0a).
 */
public final class R$style {

	public static final int Theme_Basic = 0x7f080000;
	public static final int TitleBG = 0x7f080001;
	public static final int TitleBittonBG = 0x7f080002;
	public static final int TitleBittonBG2 = 0x7f080003;
	public static final int TitleMenu = 0x7f080004;
	public static final int ListView = 0x7f080005;
	public static final int TitleText = 0x7f080006;
	public static final int mydialog = 0x7f080007;

	public static final int test = 0x7f08000a;
	public static final int MyListViewStyle = 0x7f08000b;
	public static final int CustomDialog = 0x7f080008;
	public static final int CustomDialog2 = 0x7f080009;

}
