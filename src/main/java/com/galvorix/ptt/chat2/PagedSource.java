package com.galvorix.ptt.chat2;

/**
 * Contract driven by AsyncPageLoader. It calls startLoad before a request, appendPage with each
 * page, then reload and notifyLastPage or notifyFailed.
 */
public abstract interface PagedSource {

	public abstract void startLoad();

	public abstract boolean appendPage(PageResult pageData);

	public abstract void reload();

	public abstract boolean clearRows();

	public abstract void notifyLastPage();

	public abstract void notifyFailed();

	public abstract void clearAndReload();

	public abstract void closeCursor();

	public abstract Object getNextPage();

	public abstract boolean isPending();

	public abstract void resetPending();

	public abstract int getItemCount();
}
