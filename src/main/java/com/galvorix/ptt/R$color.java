package com.galvorix.ptt;

/**
 * Colour IDs use type byte 0x05, with entries 0x00 to 0x18 and each index used once. Indices do
 * not follow name order: white is 0x00, black 0x01 and blue2 0x18.
 */
public final class R$color {
	
    public static final int black=0x7f050001;
    public static final int blue=0x7f050004;
    public static final int grey=0x7f050005;
    public static final int grey1=0x7f050006;
    public static final int orange=0x7f050016;
    public static final int pink=0x7f050009;
    public static final int red=0x7f050002;
    public static final int green=0x7f050003;
    public static final int text_grey1=0x7f05000e;//灰色文本
    public static final int text_grey2=0x7f05000f;//灰色文本
    public static final int text_color=0x7f050007;
    public static final int half_transparent=0x7f050008;//半透明色
    public static final int white=0x7f050000;
    public static final int bg=0x7f050010;//背景色

    public static final int transparent=0x7f05000b;//透明
    
    public static final int window_bg=0x7f05000a;//对话窗口背景颜色
    public static final int gold=0x7f05000d;//字体黄颜色
    public static final int refresh=0x7f05000c;

    public static final int distance=0x7f050012;//字体距离色
    public static final int distance2=0x7f050013;//字体距离色
    
    public static final int search_purple=0x7f050015;//搜索列表紫色字体
    public static final int search_blue=0x7f050014;//搜索列表蓝色字体
    public static final int orange2=0x7f050017;//橙色
    public static final int blue2=0x7f050018;

    public static final int iden_bg=0x7f050011;//身份窗口登录输入框背景颜色

}
