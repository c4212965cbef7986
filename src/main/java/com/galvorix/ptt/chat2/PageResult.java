package com.galvorix.ptt.chat2;

import java.util.Vector;

/**
 * One page from the server. GroupListAdapter casts items to GroupInfo. hasMore starts false.
 */
public final class PageResult {
	public Vector items;

	public boolean hasMore;

	public PageResult() {
		this.hasMore = false;

	}
}
