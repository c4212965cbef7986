package com.galvorix.ptt.chat2;

/**
 * Contract driven by AsyncPageLoader. It calls startLoad before a request, appendPage with each
 * page, then reloadFirstPage and notifyResult or notifyFailed.
 */
public abstract interface PagedSource {

	public abstract void startLoad();

	public abstract boolean appendPage(PageResult pageData);

	public abstract void reloadFirstPage();

	public abstract boolean fetchNextPage();

	public abstract void notifyResult();

	public abstract void notifyFailed();

	public abstract void clearAndReload();

	public abstract void closeCursor();

	public abstract Object getLastId();

	public abstract boolean isPending();

	public abstract void resetPending();

	public abstract int getItemCount();
}
