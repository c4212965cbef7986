/*
 * Runs a two-page search screen: page 0 of a ViewFlipper lists teams and page 1 lists members, and
 * each page is fed by its own AsyncPageLoader built with this activity's Handler. The teamMode
 * extra picks the server URLs, tab visibility, title, hint and button labels. Only the values 1
 * and 2 lead to a request; any other value leaves both load methods without one. Searches,
 * pull-to-refresh, tab switching and the shared load-more footer all set needRefresh and the page
 * fields first, then call loadTeamPage or loadUserPage, which read them. Message 109, posted a few
 * seconds after creation, a refresh or a search, runs SavePositionTask. Unless fromSetting is set,
 * the back key asks for a second press before exiting.
 */
package com.galvorix.ptt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.BasicActivity;
import com.galvorix.ptt.MyApplication;
import com.galvorix.ptt.R;
import com.galvorix.ptt.TaskExecutor;
import com.galvorix.ptt.app.AccountManager;
import com.galvorix.ptt.audio.VoicePlayer;
import com.galvorix.ptt.chat.SearchKeyword;
import com.galvorix.ptt.chat2.AsyncPageLoader;
import com.galvorix.ptt.db.SearchKeywordDao;
import com.galvorix.ptt.location.LBSManager;
import com.galvorix.ptt.service.TimerService;
import com.galvorix.ptt.util.AppUtils;
import com.galvorix.ptt.util.PrefsUtils;
import com.galvorix.ptt.widget.LoadMoreAdapter;
import com.galvorix.ptt.widget.OnRefreshCallback;
import com.galvorix.ptt.widget.PullToRefreshListView;
import com.galvorix.ptt.widget.SuggestionPopup;
import com.galvorix.ptt.widget.TeamSearchWidget;
import com.galvorix.ptt.widget.ToastUtil;
import com.galvorix.ptt.xmpp.XMPPService;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Serves as its own Handler callback, click listener, editor-action listener and refresh callback.
 * Every message, click and pull-to-refresh lands in one of the methods below, which routes it by
 * message code, view id or the displayed flipper child.
 */
public class SearchTeamActivity extends BasicActivity implements
        Handler.Callback, View.OnClickListener, TextView.OnEditorActionListener, OnRefreshCallback {
    
    
    /**
     * Created in onCreate with this activity as its Callback, before the loaders, because both
     * loaders are handed this same instance.
     */
    private Handler handler;
    // top
    private TextView titleView;
    /**
     * updateTabs shows one of these two tabs and hides the other, based on teamMode.
     */
    private TextView groupTab;
    private TextView nearbyTab;
    /**
     * Stores each non-empty keyword that is submitted through the search path in onClick.
     */
    private SearchKeywordDao searchHistory;
    /**
     * A new record object is built for every saved search; this field only keeps the latest one.
     */
    private SearchKeyword historyRecord;
    SuggestionPopup suggestionPopup;
    /**
     * Child 0 holds the team list and child 1 the member list. Every refresh, message and footer
     * branch picks its list by this index, so any other index matches no branch.
     */
    private ViewFlipper viewFlipper;

    // content
    private Button primaryButton;
    /**
     * The two page labels are not clickable themselves. The load methods and the tab switch
     * recolour them and swap their background and left icon.
     */
    private Button secondaryButton;
    /**
     * Its text is copied into keyword only when the search button, the clear button or the
     * keyboard search action fires, not on every edit.
     */
    EditText searchInput;
    ImageView clearButton;
    private Button searchButton;
    private LinearLayout tabSwitcher;
    // team
    private PullToRefreshListView teamListView;
    private AsyncPageLoader teamDataSource;
    // user
    private PullToRefreshListView userListView;
    private AsyncPageLoader userDataSource;
    /**
     * A single footer serves both lists. Handler codes change its state, and its clicks come back
     * to onClick under the list_footer ids.
     */
    private LoadMoreAdapter loadMoreFooter;

    /**
     * Hidden at start when fromSetting is true. The group tab and the back key open it, and its
     * visibility decides which branch the back key takes.
     */
    public TeamSearchWidget sideMenu;

    private TextView nicknameView;
    private InputMethodManager inputManager;

    /**
     * setCompoundDrawables draws a drawable with its own bounds, so the bounds are first set to
     * the drawable's minimum size; without that the icon gets empty bounds. The call also clears
     * any top, right and bottom drawables.
     */
    private void setButtonIcon(int normalImgId, Button btn) {
        Drawable leftDrawable = getResources().getDrawable(normalImgId);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        btn.setCompoundDrawables(leftDrawable, null, null, null);
        btn.setCompoundDrawablePadding(0);
    }

    // 为分组 附近分组选项卡设置相应的属性
    private void updateTabs() {
        // With any teamMode other than 1 or 2, the tabs, title and hint stay as the layout defines
        // them.
        if (1 == teamMode) {
            groupTab.setVisibility(View.GONE);
            nearbyTab.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.search_title_add_member));
            primaryButton.setText(getResources().getString(R.string.nearby_nearby_team));
            searchInput.setHint(getResources().getString(R.string.hint_search_team));
            searchInput.setHintTextColor(getResources().getColor(R.color.hint_gray));
        } else if (2 == teamMode) {
            nearbyTab.setVisibility(View.GONE);
            groupTab.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.search_title));
            primaryButton.setText(getResources().getString(R.string.nearby_my_team));
            searchInput.setHint(getResources().getString(R.string.hint_search_my_team));
            searchInput.setHintTextColor(getResources().getColor(R.color.hint_gray));
        }
    }

    /**
     * Stays -1 if there are no extras. Bundle.getInt returns 0 when the key is missing, and
     * neither value triggers a load.
     */
    private int teamMode = -1;
    /**
     * When true, the side menu starts hidden and both double-press exit paths in onKeyDown are
     * skipped.
     */
    private boolean fromSetting = false;
    /**
     * Page numbers are kept as strings for the "page" parameter, and null is sent as "1". Refresh
     * and search reset them to "1"; the footer advances them from the loader's getNextPage.
     */
    private String teamPage;
    private String userPage;
    /**
     * Holds the last submitted search text and starts empty. setSearchMode clears the input box
     * but not this field.
     */
    private String keyword = "";
    /**
     * When true, the next load calls restart and cancelLoading on its loader first. Only the
     * footer load-more sets it to false, and it stays false until the next refresh, search, tab
     * switch to members or setSearchMode.
     */
    private boolean needRefresh = true;
    /**
     * Read from preferences in onCreate. If it is null, loadTeamPage replaces it with an empty
     * string, so the field and the request parameter are non-null from then on.
     */
    private String groupId;

    /**
     * Builds the request from the cached location, keyword, groupId and teamPage, chooses the URL
     * by teamMode, restyles both buttons, then asks the team loader for the next page. Example:
     * right after onCreate in mode 1, teamPage is "1", so page=1 goes to the nearby-groups URL.
     */
    private void loadTeamPage() {
        Map<String, String> params = new HashMap<String, String>();

        // The location is read from the cache on every call, so each later page carries the
        // coordinates of that moment rather than those of page one.
        double lat = LBSManager.getInstance().getLocationCache().getLatitude();
        double lng = LBSManager.getInstance().getLocationCache().getLongitude();

        if (null == groupId) {
            groupId = "";
        }

        // On the refresh path, restart and then cancelLoading run before the new URL and
        // parameters are set on the loader.
        if (needRefresh) {
            teamDataSource.restart();
            teamDataSource.cancelLoading();
        }

        // The team-page colours are applied even when teamMode matches neither branch below.
        primaryButton.setTextColor(getResources().getColor(R.color.clickable_blue));
        secondaryButton.setTextColor(getResources().getColor(R.color.line_gray));

        if (1 == teamMode) {
            // Example: keyword "bus" shows the search-result label, while an empty or null keyword
            // shows the plain nearby label.
            if (null != keyword && keyword.length() > 0) {
                primaryButton.setText(R.string.nearby_nearby_team_search_result);
            } else {
                primaryButton.setText(R.string.nearby_nearby_team);
            }

            secondaryButton.setText(R.string.hint_my_team);
            primaryButton.setBackgroundResource(R.drawable.search_mode_btn_primary_selected);
            setButtonIcon(R.drawable.nearby_team_normal, primaryButton);
            secondaryButton.setBackgroundResource(R.drawable.search_mode_btn_secondary_normal);
            setButtonIcon(R.drawable.nearby_my_team_normal, secondaryButton);

            // In mode 1 the keyword is sent as typed; mode 2 runs it through EncodingUtils first.
            params.put("lat", String.valueOf(lat));
            params.put("lon", String.valueOf(lng));
            params.put("keyword", keyword);
            params.put("groupId", groupId);
            params.put("page", null == teamPage ? "1" : teamPage);

            AppLog.debug("ptt", "nextPage:" + "000000");
            teamDataSource.setParams(params);
            teamDataSource.setUrl(MyApplication.context
                    .getString(R.string.server_url_get_nearby_groups_list));
            // The list enters its refreshing state only when requestNextPage returns true; on
            // false the list is left as it was.
            if (teamDataSource.requestNextPage()) {
                teamListView.prepareForRefresh();
            }
        } else if (2 == teamMode) {

            if (null != keyword && keyword.length() > 0) {
                primaryButton.setText(R.string.my_team_search_result);
            } else {
                primaryButton.setText(R.string.nearby_my_team);
            }
            secondaryButton.setText(R.string.hint_nearby_team);
            primaryButton.setBackgroundResource(R.drawable.search_mode_btn_primary_selected);
            setButtonIcon(R.drawable.my_team_normal, primaryButton);
            secondaryButton.setBackgroundResource(R.drawable.search_mode_btn_secondary_normal);
            setButtonIcon(R.drawable.ptt_car_history_down, secondaryButton);

            // keyword.getBytes uses the platform default charset, and EncodingUtils.getString
            // decodes those bytes back to a String as UTF-8.
            params.put("keyword", EncodingUtils.getString(keyword.getBytes(), "UTF-8"));
            params.put("page", null == teamPage ? "1" : teamPage);
            params.put("groupId", groupId);
            params.put("lat", String.valueOf(lat));
            params.put("lon", String.valueOf(lng));

            AppLog.debug("ptt", "nextPage:" + "000000");
            teamDataSource.setUrl(MyApplication.context
                    .getString(R.string.server_url_get_my_groups_list));
            teamDataSource.setParams(params);
            if (teamDataSource.requestNextPage()) {
                teamListView.prepareForRefresh();
            }
        }
    }

    /**
     * Loads the member page. It sends only uid and page, with no keyword, groupId or location. If
     * no uid is stored, nothing happens: no reset, no restyle and no request.
     */
    private void loadUserPage() {
        Map<String, String> params = new HashMap<String, String>();
        AccountManager.getInstance();
        String uid = PrefsUtils.getString("uid");
        if (null != uid) {
            // As in loadTeamPage, load-more sets needRefresh to false first, which keeps the rows
            // already shown.
            if (needRefresh) {
                userDataSource.restart();
                userDataSource.cancelLoading();
            }
            // These colours are the reverse of loadTeamPage: the secondary label turns blue
            // because the member page is the active one.
            primaryButton.setTextColor(getResources().getColor(R.color.line_gray));
            secondaryButton.setTextColor(getResources().getColor(R.color.clickable_blue));

            if (1 == teamMode) {
                params.put("uid", uid);
                // A null userPage is sent as "1", the same as teamPage.
                params.put("page", null == userPage ? "1" : userPage);
                AppLog.debug("ptt", "nextPage:" + "000000");
                userDataSource.setParams(params);
                userDataSource.setUrl(MyApplication.context
                        .getString(R.string.server_url_get_members_of_nearby_group));
                if (userDataSource.requestNextPage()) {
                    userListView.prepareForRefresh();
                }
            } else if (2 == teamMode) {
                params.put("uid", uid);
                params.put("page", null == userPage ? "1" : userPage);
                AppLog.debug("ptt", "nextPage:" + "000000");
                userDataSource.setUrl(MyApplication.context
                        .getString(R.string.server_url_get_members_of_my_group));
                userDataSource.setParams(params);
                if (userDataSource.requestNextPage()) {
                    userListView.prepareForRefresh();
                }
            }
        }
    }

    /**
     * Set by the first back press. Any touch (see dispatchTouchEvent) or any key that reaches the
     * end of onKeyDown clears it; nothing here clears it after a delay.
     */
    private boolean exitPending = false;
    /**
     * Registered in onCreate for the search refresh action and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private BroadcastReceiver refreshReceiver = new SearchRefreshReceiver(this);

    /**
     * Reloads page 1 of whichever flipper page is shown, whichever list was pulled, then schedules
     * message 109. Example: with the member page shown, userPage becomes "1" and loadUserPage
     * restarts the member loader.
     */
    @Override
    public final void onRefresh() {
        if (viewFlipper.getDisplayedChild() == 0) {
        	needRefresh = true;
            teamPage = "1";
            loadTeamPage();
        }else if (viewFlipper.getDisplayedChild() == 1) {
            needRefresh = true;
            userPage = "1";
            loadUserPage();
        }
        // Each refresh posts another delayed 109 and earlier ones are not removed, so several
        // quick refreshes run SavePositionTask several times.
        handler.sendMessageDelayed(handler.obtainMessage(109), 5000L);
    }
    /**
     * Stores the mode and clears the input box. Only mode 1 then switches to the team page,
     * reloads it and updates the tabs; that reload still sends the old keyword and teamPage. Any
     * other value just stores the mode.
     */
    public final void setSearchMode(int teamMode) {
        this.teamMode = teamMode;

        AppLog.debug("ptt", "searchMod:" + teamMode);
        searchInput.setText(null);
        if (teamMode == 1) {
            needRefresh = true;
            viewFlipper.setDisplayedChild(0);
            loadTeamPage();
            updateTabs();
        }

    }

    /**
     * Any touch cancels a pending exit, so the next back press shows the confirmation again. The
     * event is still dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        exitPending = false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Codes 101 to 105 set the shared footer state, and all except 101 end the refreshing state of
     * the list currently displayed, not of the loader that posted. Returning false lets Handler
     * run its own handleMessage too, which is not overridden here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 104:
                loadMoreFooter.showFailed();
                if (viewFlipper.getDisplayedChild() == 0) {
                    teamListView.onRefreshComplete(System.currentTimeMillis());
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    userListView.onRefreshComplete(System.currentTimeMillis());
                }
                break;
            case 102:
                loadMoreFooter.showNoData();
                if (viewFlipper.getDisplayedChild() == 0) {
                    teamListView.onRefreshComplete(System.currentTimeMillis());
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    userListView.onRefreshComplete(System.currentTimeMillis());
                }
                break;
            case 103:
                loadMoreFooter.showNothing();
                if (viewFlipper.getDisplayedChild() == 0) {
                    teamListView.onRefreshComplete(System.currentTimeMillis());
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    userListView.onRefreshComplete(System.currentTimeMillis());
                }
                break;
            // Only the footer changes here; the list stays in its refreshing state until another
            // code arrives.
            case 101:
            	loadMoreFooter.showLoading();
                break;
            case 105:
            	loadMoreFooter.showMore();
                if (viewFlipper.getDisplayedChild() == 0) {
                    teamListView.onRefreshComplete(System.currentTimeMillis());
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    userListView.onRefreshComplete(System.currentTimeMillis());
                }
                break;
            case 107:
                // The toast appears only when the message carries an object and arg1 is 1; any
                // other arg1 is ignored.
                if (msg.obj != null && msg.arg1 == 1) {
                	ToastUtil.showToast(getString(R.string.secWarn5), Toast.LENGTH_SHORT);
                }
                break;
            case 108:
                if (msg.obj != null && msg.arg1 == 1) {
                	ToastUtil.showToast(getString(R.string.secWarn3), Toast.LENGTH_SHORT);
                }
                break;
            case 109:
            	// The task is given this activity and handed to TaskExecutor rather than run
            	// inside the handler callback.
            	TaskExecutor.getInstance().execute(
            			new SavePositionTask(this));
            	break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The keyboard is hidden before the side menu is shown and opened.
            case R.id.head_title_btn_group:
                inputManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                sideMenu.setVisible(true);
                sideMenu.open();
                break;
            case R.id.head_title_btn_nearby:
            	// The target activity is started and this one finished.
            	AppUtils.startActivity(this, DialogueActivity.class, null);
            	finish();
                break;
            // No break here: clearing falls into the search case with empty text, so keyword
            // becomes empty and page 1 of teams reloads without a keyword. The empty check below
            // tests the view id, so only the search button (and the keyboard search action routed
            // through it) is refused.
            case R.id.search_by_name_clear:
                searchInput.setText(null);
            case R.id.search_by_name:
                keyword = searchInput.getText().toString();
                if (v.getId() == R.id.search_by_name && keyword.length() <= 0) {
                	ToastUtil.showToast(getResources().getString(R.string.search_keyword_empty_tip), Toast.LENGTH_SHORT);
                } else {
                    // The search always reloads the team list, even when the member page is
                    // displayed; the flipper child is not changed.
                    needRefresh = true;
                    teamPage = "1";
                    loadTeamPage();
                    // Only non-empty keywords go into the history. insertTime stores the time of
                    // the search.
                    if (keyword.length() > 0) {
                        historyRecord = new SearchKeyword();
                        historyRecord.searchWord = keyword;
                        historyRecord.insertTime = System.currentTimeMillis();
                        searchHistory.saveKeyword(historyRecord);
                    }
                    inputManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Each accepted search also runs SavePositionTask five seconds later.
                    handler.sendMessageDelayed(handler.obtainMessage(109), 5000L);
                }
                break;
            // Going from teams to members restyles both buttons, reloads the member list with
            // needRefresh set, then flips. Going back only restyles and flips; the team list keeps
            // its rows and the labels keep the text loadTeamPage last set.
            case R.id.search_mode_tab_layout:
                if (viewFlipper.getDisplayedChild() == 0) {
                    primaryButton.setBackgroundResource(R.drawable.ptt_tag_1_down);
                    primaryButton.setTextColor(getResources().getColor(R.color.line_gray));
                    secondaryButton.setBackgroundResource(R.drawable.ptt_tag_2_up);
                    secondaryButton.setTextColor(getResources().getColor(R.color.clickable_blue));
                    if (1 == teamMode) {
                        setButtonIcon(R.drawable.nearby_team_selected, primaryButton);
                        setButtonIcon(R.drawable.nearby_member_selected, secondaryButton);
                    } else if (2 == teamMode) {
                        setButtonIcon(R.drawable.my_team_selected, primaryButton);
                        setButtonIcon(R.drawable.my_member_selected, secondaryButton);
                    }
                    needRefresh = true;
                    loadUserPage();
                    viewFlipper.setDisplayedChild(1);
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    primaryButton.setBackgroundResource(R.drawable.search_mode_btn_primary_selected);
                    primaryButton.setTextColor(getResources().getColor(R.color.clickable_blue));
                    secondaryButton.setBackgroundResource(R.drawable.search_mode_btn_secondary_normal);
                    secondaryButton.setTextColor(getResources().getColor(R.color.line_gray));
                    if (1 == teamMode) {
                        setButtonIcon(R.drawable.nearby_team_normal, primaryButton);
                        setButtonIcon(R.drawable.nearby_my_team_normal, secondaryButton);
                    } else if (2 == teamMode) {
                        setButtonIcon(R.drawable.my_team_normal, primaryButton);
                        setButtonIcon(R.drawable.ptt_car_history_down, secondaryButton);
                    }
                    viewFlipper.setDisplayedChild(0);
                }
                break;
            // 列表底部“加载更多”
            case R.id.list_footer_nodata:
            case R.id.list_footer_fail:
            case R.id.list_footer_addmore:
                // Load-more works on the displayed list, with needRefresh false. Example: on the
                // team page, getNextPage returning 3 makes teamPage "3". If it returns null, the
                // previous page value is requested again.
                if (viewFlipper.getDisplayedChild() == 0) {
                    needRefresh = false;
                    if (null != teamDataSource.getNextPage()) {
                        teamPage = teamDataSource.getNextPage().toString();
                    }
                    loadTeamPage();
                } else if (viewFlipper.getDisplayedChild() == 1) {
                    needRefresh = false;
                    if (null != userDataSource.getNextPage()) {
                        userPage = userDataSource.getNextPage().toString();
                    }
                    loadUserPage();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Order matters here: the handler exists before the loaders that receive it, the loaders exist
     * before their adapters go on the lists, and groupId is read before the first loadTeamPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_search);
        
        // Without extras, teamMode stays -1 and fromSetting stays false.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            teamMode = bundle.getInt("teamMode");
            fromSetting = bundle.getBoolean("fromSetting");
        }

        // Location updates start here and again in onResume, and stop in onPause.
        LBSManager.getInstance().start();

        handler = new Handler(this);
        searchHistory = new SearchKeywordDao();
        suggestionPopup = new SuggestionPopup(this);
        viewFlipper = ((ViewFlipper) findViewById(R.id.team_search_view_flipper));

        sideMenu = new TeamSearchWidget(this);
        if (fromSetting) {
            sideMenu.setVisible(false);
        } else {
            sideMenu.setVisible(true);
        }
        titleView = (TextView) findViewById(R.id.head_title_text);
        groupTab = (TextView) findViewById(R.id.head_title_btn_group);
        nearbyTab = (TextView) findViewById(R.id.head_title_btn_nearby);
        primaryButton = (Button) findViewById(R.id.check_team_more);
        // Both labels are made non-clickable; page switching is driven by the tabSwitcher
        // listener.
        primaryButton.setClickable(false);
        secondaryButton = (Button) findViewById(R.id.check_member_more);
        secondaryButton.setClickable(false);
        searchButton = (Button) findViewById(R.id.search_by_name);
        tabSwitcher = (LinearLayout) findViewById(R.id.search_mode_tab_layout);
        tabSwitcher.setOnClickListener(this);
        
        searchInput = (EditText) findViewById(R.id.search_by_name_input);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnEditorActionListener(this);
        groupTab.setOnClickListener(this);
        nearbyTab.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.search_by_name_clear);
        clearButton.setOnClickListener(this);

        nicknameView = (TextView) findViewById(R.id.left_user_name);
        AccountManager.getInstance();
        String nickname = PrefsUtils.getString("nickname");
        String nicknameEndStr = MyApplication.context.getResources().getString(
                R.string.search_my_team_hint1);
        String nicknameCompletedStr = nickname + nicknameEndStr;
        SpannableStringBuilder style = new SpannableStringBuilder(nicknameCompletedStr);// 用于将昵称和其他字体颜色区分
        // Example: nickname "Ann" with a six-character suffix gets orange on 0 to 3 and blue on 3
        // to 9, so the split point is the nickname's length.
        style.setSpan(
                new ForegroundColorSpan(MyApplication.context.getResources().getColor(
                        R.color.indications_orange)), 0, nickname.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(
                new ForegroundColorSpan(MyApplication.context.getResources().getColor(
                        R.color.clickable_blue)), nickname.length(), nicknameCompletedStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nicknameView.setText(style);

        loadMoreFooter = new LoadMoreAdapter(this);
        // The footer starts in its showMore state, and its clicks reach onClick.
        loadMoreFooter.showMore();
        loadMoreFooter.setOnClickListener(this);

        // Both loaders get the same handler, so handleMessage cannot tell which loader posted; it
        // acts on the displayed page.
        teamDataSource = new AsyncPageLoader(2, this, handler);
        teamDataSource.restart();
        userDataSource = new AsyncPageLoader(3, this, handler);
        userDataSource.restart();


        teamListView = (PullToRefreshListView) findViewById(R.id.team_listview);
        // One footer adapter serves both lists, so each footer shows the state of the last
        // loader message, whichever page it came from.
        teamListView.addFooterView(loadMoreFooter.getFooterView());
        teamListView.setOnRefreshListener(this);

        userListView = (PullToRefreshListView) findViewById(R.id.member_listview);
        userListView.addFooterView(loadMoreFooter.getFooterView());
        userListView.setOnRefreshListener(this);

        // getSource must return a CursorAdapter, or this cast throws ClassCastException.
        teamListView.setAdapter((CursorAdapter) teamDataSource.getSource());
        teamListView.setRefreshing();
        userListView.setAdapter((CursorAdapter) userDataSource.getSource());
        userListView.setRefreshing();
        
        AccountManager.getInstance();
        // Read before the first loadTeamPage, so every request sends the stored value.
        groupId = PrefsUtils.getString("groupId");
        // The first load runs only when the team loader reports no items. userPage is set too, but
        // members load only on the first switch to their page.
        if (0 == teamDataSource.getItemCount()) {
        	userPage = "1";
            teamPage = "1";
            loadTeamPage();
            updateTabs();
        }
        // Leaves needRefresh true, so the next search, refresh or tab switch starts from a reset
        // loader.
        needRefresh = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvorix.ptt.search.refresh");
        registerReceiver(refreshReceiver, intentFilter);
        inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The first SavePositionTask run is scheduled three seconds after creation.
        handler.sendMessageDelayed(handler.obtainMessage(109), 3000L);
    }

    @Override
    public void onDestroy() {

        // Both loaders are created together in onCreate, so the single null check covers both.
        // Each one is restarted before it is stopped.
        if (null != teamDataSource) {
            teamDataSource.restart();
            teamDataSource.stop();
            userDataSource.restart();
            userDataSource.stop();
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on the registration at the end of onCreate.
        unregisterReceiver(refreshReceiver);
        AppLog.debug("SearchTeamActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                onClick(searchButton);
                break;

            default:
                break;
        }
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	AppLog.debug("ptt", "SearchTeamActivity-->onkey");
                // With the side menu hidden, mode 1 asks for a double press to exit, or falls
                // through to the default handling when fromSetting is set. Other modes open the
                // side menu and consume the key.
                if (!sideMenu.isVisible()) {
                    if (1 == teamMode) {
                        if (!fromSetting) {
                            // Example: the first back press sets exitPending, shows the toast and
                            // returns true. A second press with no touch in between exits.
                            if (exitPending) {
                                getParent();
                                AppUtils.exitApp();
                            } else {
                                exitPending = true;
                                ToastUtil.showToastRes(R.string.exit_confirm,Toast.LENGTH_SHORT);
                                return true;
                            }
                        }
                    } else {
                        sideMenu.setVisible(true);
                        sideMenu.open();
                        return true;
                    }
                } else {
                	AppLog.debug("ptt", "keydown--not from setting-");
                    // With the side menu visible, the double-press exit also stops both services
                    // and destroys the VoicePlayer before exiting; when fromSetting is set, the
                    // key goes to the default handling.
                    if (!fromSetting) {
                        if (exitPending) {
                            // 停止service
                            this.stopService(new Intent(this, XMPPService.class));
                            this.stopService(new Intent(this, TimerService.class));
                            VoicePlayer.getInstance().destroy();
                            AppUtils.exitApp();
                        } else {
                            exitPending = true;
                            ToastUtil.showToastRes(R.string.exit_confirm,Toast.LENGTH_SHORT);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Any key that reaches this point, including a back press that was not consumed above,
        // clears the pending exit and is passed to the superclass.
        exitPending = false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Location updates stop while the screen is paused and are started again in onResume.
        LBSManager.getInstance().stop();
        AppLog.debug("SearchTeamActivity", "pause");
        super.onPause();
    }
    @Override
    public void onResume() {
    	AppLog.debug("SearchTeamActivity", "resume");
    	// onPause stopped the location updates
    	LBSManager.getInstance().start();
    	super.onResume();
    }

}
