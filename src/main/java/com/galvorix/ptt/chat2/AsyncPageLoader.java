/*
 * Fetches pages from the server on its own looper thread and feeds them into a PagedSource,
 * posting each outcome back to the thread that built the loader. requestNextPage sends a
 * token-tagged message to the worker, whose LoaderHandler calls requestPage; that runs the
 * ApiRequest, stores the page in the source and replies to handleMessage with what 102 or -2.
 * canRequest allows one request in flight at a time, and replies whose token no longer matches
 * requestToken are ignored, which is how restart and cancelLoading drop stale results. stop quits
 * the worker looper and closes the source's cursor.
 */
package com.galvorix.ptt.chat2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvorix.ptt.api.ApiRequest;

import java.util.Map;

public final class AsyncPageLoader implements Handler.Callback, Runnable {
    ApiRequest httpTask;
    Handler uiHandler;
    PagedSource source;
    private Handler workerHandler;
    Looper workerLooper;
    private Thread workerThread;
    /**
     * Set when requestNextPage runs before the worker has created workerHandler; run then sends
     * the deferred request. Both sides hold the monitor of this object, so a request cannot slip
     * between the check and the handler's creation.
     */
    private boolean pendingStart;
    boolean running;
    /**
     * False from requestNextPage until handleMessage gets the matching reply; restart and
     * cancelLoading set it back to true at once.
     */
    private boolean canRequest;
    /**
     * Set when a reply marks the last page; requestNextPage then returns false until restart or
     * cancelLoading clears it.
     */
    private boolean exhausted;
    /**
     * When true, the next successful page first clears the stored rows before it is appended.
     */
    boolean replaceRows;
    private RequestBuilder request;
    /**
     * Each request carries the current value in arg1. Bumping it, e.g. from 100 to 101 in
     * cancelLoading, makes a late reply tagged 100 fall through handleMessage untouched.
     */
    private int requestToken;

    public AsyncPageLoader(int sourceType, Activity activity, Handler handler) {
        this.workerLooper = null;
        this.workerThread = null;
        this.pendingStart = false;
        this.running = true;
        this.canRequest = true;
        this.exhausted = false;
        this.replaceRows = false;
        this.requestToken = 100;

        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // loader must be created on a looper thread, and handleMessage runs there.
        this.uiHandler = new Handler(this);

        // Only types 2 and 3 get a source; any other type leaves source null.
        switch (sourceType) {
        case 3:
        case 2:
            this.source = new GroupListAdapter(activity, handler);
            break;
        default:
            break;
        }

        this.request = new RequestBuilder();
        // The builder's HttpRequestData is passed here, and setUrl and setParams later change that
        // same object.
        this.httpTask = new ApiRequest(
                sourceType,
                this.request.getRequest(),
                activity);

        this.workerThread = new Thread(this);
        this.workerThread.setDaemon(true);
        this.workerThread.start();

    }

    void requestPage(int token) {
        PageResult requestResult = null;

        int i = 0;
        // A single attempt: a null result raises i to 1 and ends the loop, while a page returns
        // from inside it.
        while ((i <= 0)) {

            // 执行请求任务
            Object result = httpTask.execute();

            if (result == null) {
                // 请求失败
                i++;
                requestResult = null;
                continue;
            } else {
                requestResult = (PageResult) result;
                if (replaceRows) {
                    this.source.clearRows();
                    replaceRows = false;
                }

                // Storage work happens here on the worker thread; the UI side only reloads the
                // cursor when message 102 arrives.
                this.source.appendPage(requestResult);

                Message message = Message.obtain();
                message.obj = requestResult;
                message.what = 102;
                message.arg1 = token;

                uiHandler.sendMessage(message);
                return;

            }
        }

        // Reached only after the failed attempt; a pending clear is dropped and the -2 reply
        // carries the same token.
        replaceRows = false;
        Message message = Message.obtain();
        message.what = -2;
        message.arg1 = token;
        uiHandler.sendMessage(message);

    }

    public final Object getSource() {
        return this.source;
    }

    public final void setUrl(String url) {
        this.request.setUrl(url);
    }

    public final void setParams(Map params) {
        this.request.setParams(params);
    }

    public final int getItemCount() {
        return this.source.getItemCount();
    }

    public final void stop() {
        replaceRows = false;
        running = false;
        if (workerLooper != null) {
            workerLooper.quit();
        }
        source.closeCursor();
    }

    public final synchronized boolean requestNextPage() {
        if ((exhausted)
                || (!canRequest || this.source.isPending())) {

            return false;
        } else {
            canRequest = false;
            this.source.startLoad();

            if (workerHandler == null) {
                this.pendingStart = true;
            } else {

                // what stays 0; LoaderHandler reads only arg1.
                Message message = new Message();
                message.arg1 = this.requestToken;
                workerHandler.sendMessage(message);

            }
        }
        return true;
    }

    public final void restart() {
        this.replaceRows = false;
        // Bumping the token orphans any request in flight; clearAndReload then empties the stored
        // rows and reloads the cursor.
        this.requestToken += 1;
        this.canRequest = true;

        if (source != null) {
            source.clearAndReload();
        }
        this.exhausted = false;
    }

    public final void cancelLoading() {
        this.requestToken += 1;
        this.canRequest = true;
        this.exhausted = false;
        // Rows stay visible until the next page succeeds; requestPage then clears them before
        // appending.
        this.replaceRows = true;
        this.source.resetPending();
    }

    public final Object getNextPage() {
        return this.source.getNextPage();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 102) {
            if (msg.arg1 == requestToken) {
                this.canRequest = true;
                this.source.reload();
                // obj is the PageResult from requestPage; its isLastPage flag stops further
                // paging.
                if ((msg.obj != null) && (((PageResult) msg.obj).isLastPage)) {
                    this.source.notifyLastPage();
                    this.exhausted = true;
                }

            }
        } else {
            if (msg.what == -2) {

                if (msg.arg1 == requestToken) {
                    this.canRequest = true;

                    this.source.notifyFailed();

                }
            }
        }

        return true;
    }


    @Override
    public final void run() {
        // Looper.prepare gives this thread its message queue; Looper.loop below blocks until stop
        // or LoaderHandler quits it.
        Looper.prepare();
        this.workerLooper = Looper.myLooper();
        synchronized (this) {
            this.workerHandler = new LoaderHandler(this);
            if (this.pendingStart) {

                Message message = new Message();
                message.arg1 = this.requestToken;
                this.workerHandler.sendMessage(message);
                this.pendingStart = false;

            }
        }
        Looper.loop();
    }

}
