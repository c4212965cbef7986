package com.galvorix.ptt.chat2;

import java.util.Vector;

/**
 * One page from the server. GroupListAdapter casts items to GroupInfo. isLastPage starts false.
 */
public final class PageResult {
	public Vector items;

	public boolean isLastPage;

	public PageResult() {
		this.isLastPage = false;

	}
}
