package com.galvorix.ptt;

/**
 * Raw IDs use type 0x04. login shares its name with R$layout.login.
 */
public final class R$raw {

	public final static int login=0x7f040000;
	public final static int stop=0x7f040001;
}
