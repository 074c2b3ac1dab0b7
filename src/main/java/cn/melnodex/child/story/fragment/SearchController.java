/*
 * Search screen built on ChapterListFragment: a list of hot keywords, a text box with a history
 * dropdown, and a clear button. Submitting a query saves it to the repository history and replaces
 * the child layout with a new keyword-search ChapterListFragment. The helper listeners share this
 * class's package-private fields. Every history add or clear goes through historyCallback, which
 * rebuilds the suggestions with loadHistory.
 */
package cn.melnodex.child.story.fragment;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.controller.MainPlayController;
import cn.melnodex.child.story.service.Callbacks;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.NetworkUtil;

public class SearchController extends ChapterListFragment {
    private final String tag = "SearchController";

    AutoCompleteTextView searchInput;
    private ImageView clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The hot-keywords request with id -1 is assigned before super.onCreate runs, so it is in
        // place for anything the parent does during creation.
        book = new ChapterItem(-1, AppConstants.ACTION_GET_HOTKEYS, "SearchControl");
        super.onCreate(savedInstanceState);
        // Cleared after super.onCreate so no suggestion array survives until loadHistory
        // rebuilds it.
        historyArray = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = LayoutInflater.from(getActivity());
        // Registers the inherited listener with the player controller singleton each time the view
        // is created.
        MainPlayController.getInstance().addListener(listener);
        rootView = this.inflater.inflate(R.layout.search_fragment, container,
                false);
        rootView.findViewById(R.id.search_reload_btn).setOnClickListener(this);
        rootView.findViewById(R.id.search_btn).setOnClickListener(this);
        searchInput = (AutoCompleteTextView) rootView
                .findViewById(R.id.search_input_edit);
        searchInput.setOnItemClickListener(itemClickListener);
        searchInput.setOnFocusChangeListener(focusChangeListener);

        searchInput.setThreshold(0);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnClickListener(this);

        clearButton = (ImageView) rootView.findViewById(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);
        setupListView(R.id.search_lv);
        // This list is shown in full, with no paging: endReached is set and the load-more footer
        // is removed.
        endReached = true;
        listView.removeFooterView(footerView);
        loadHistory();
        // showLoadResult does nothing until viewCreated is true, so the flag is set first. If
        // loading finished before the view existed, the result is shown here, with success meaning
        // the chapter list is not empty.
        viewCreated = true;
        if (!loading)
            showLoadResult(chapters.size() != 0);
        return rootView;
    }

    protected BroadcastReceiver freshReceiver = new FreshReceiver(this);

    /**
     * When not null, this list is non-empty and its last element is the clear-history entry. The
     * helper listeners rely on that last position.
     */
    List historyList;
    private ArrayAdapter historyAdapter;

    private String[] historyArray = null;

    /**
     * Shows and enables the clear button only for non-empty text; for example, a length of 0 sets
     * it to GONE and makes it unclickable.
     */
    void updateClearButton(Editable editable) {
        if (editable.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            clearButton.setVisibility(View.GONE);
            clearButton.setClickable(false);
        }
    }

    void updateClearButton(CharSequence s) {
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            clearButton.setVisibility(View.GONE);
            clearButton.setClickable(false);
        }
    }

    /**
     * Appends the clear-history entry to the list the repository returned, then copies everything
     * into the adapter array. For example, two saved keywords give a three-element array. A null
     * or empty history removes the adapter and sets both fields to null, and the other handlers
     * check for that.
     */
    final void loadHistory() {
        historyList = repository.getSearchHistory();
        // The last row of the suggestions is the "clear history" entry
        if (null != historyList && historyList.size() != 0) {
            historyList.add(AppConstants.TIP_CLEAR_HISTORY);
            historyArray = new String[historyList.size()];
            for (int i = 0; i < historyList.size(); i++)
                historyArray[i] = (String) historyList.get(i);
            historyAdapter = new ArrayAdapter(getActivity(),
                    R.layout.auto_textview_item, historyArray);
            searchInput.setAdapter(historyAdapter);
        } else {
            searchInput.setAdapter(null);
            historyList = null;
            historyArray = null;
        }
    }

    /**
     * Reset to false by FreshReceiver.
     */
    boolean resultShown = false;

    /**
     * Builds a new ChapterListFragment each time, with id -1, the keyword-search method, and the
     * query as its title.
     */
    void showSearchResult(String search) {
        ChapterListFragment chapterList = new ChapterListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", -1);
        bundle.putInt("method", AppConstants.ACTION_KEYWORD_SEARCH);

        bundle.putString("title", search);
        chapterList.setArguments(bundle);
        replaceFragment(R.id.app_child_layout, chapterList);
    }

    /**
     * A single callback for both adding and clearing, so either change reloads the dropdown.
     */
    Callbacks.BoolCallback historyCallback = new HistoryListener(this);

    @Override
    protected void showLoadResult(boolean succ) {
        if (!viewCreated)
            return;
        if (succ) {
            rootView.findViewById(R.id.search_tip_loading).setVisibility(
                    View.GONE);
            rootView.findViewById(R.id.search_reload_btn).setVisibility(
                    View.GONE);
            rootView.findViewById(R.id.search_lv_rl)
                    .setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            checkNetworkAndSpace();
            rootView.findViewById(R.id.search_tip_loading).setVisibility(
                    View.GONE);
            rootView.findViewById(R.id.search_reload_btn).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(R.id.search_lv_rl).setVisibility(View.GONE);
            if (noResult)
                ((Button) rootView.findViewById(R.id.search_reload_btn))
                        .setText(R.string.no_result_tip);
            else
                ((Button) rootView.findViewById(R.id.search_reload_btn))
                        .setText(R.string.reload_btn);
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
            case R.id.search_clear_btn:
                searchInput.setText("");
                break;
            case R.id.search_btn:
                CommonUtil.hideKeyboard(getActivity(), view);
                // With no network, a toast is shown and the search stops before the keyword is
                // saved.
                if (!NetworkUtil.isNetworkAvailable()) {
                    CommonUtil.showToast(AppConstants.TIP_SEARCH_NONETWORK);
                    break;
                }
                if (!searchInput.getText().toString().trim().equals("")
                        && searchInput.getText() != null) {
                    // The text is trimmed before the empty check, so input made only of spaces
                    // counts as empty.
                    String editString = searchInput.getText().toString().trim();
                    // The keyword is saved first, which triggers the history reload through
                    // historyCallback, and then the results are shown.
                    repository.addSearchKeyword(editString,
                            historyCallback);
                    showSearchResult(editString);
                } else
                    CommonUtil.showToast(AppConstants.TIP_SEARCH_TIP);
                break;
            case R.id.search_reload_btn:
                // Switches to the loading view before loadChapters starts the request again.
                rootView.findViewById(R.id.search_tip_loading).setVisibility(
                        View.VISIBLE);
                rootView.findViewById(R.id.search_reload_btn).setVisibility(
                        View.GONE);
                rootView.findViewById(R.id.search_lv_rl).setVisibility(
                        View.GONE);
                loadChapters();
                break;
            case R.id.history_clear_btn:
                repository.clearSearchHistory(historyCallback);
                break;
            case R.id.search_input_edit:
                // Tapping the box reopens the dropdown when history exists, ignoring any
                // exception, the same way the focus handler does.
                if (null != historyList && historyList.size() != 0) {
                    try {
                        searchInput.showDropDown();
                    } catch (Exception ex) {

                    }
                }
                break;
        }
    }

    /**
     * Debounce for hot-keyword taps: a tap counts only if more than 2000 ms have passed since the
     * last accepted one. For example, with taps at 10000 and 11500 ms, the second is ignored, and
     * a tap at 12100 ms is accepted.
     */
    private long lastItemClickTime = 0;
    private long clickTime;

    private TextWatcher textWatcher = new SearchTextWatcher(this);

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        clickTime = System.currentTimeMillis();
        if ((clickTime - lastItemClickTime) > 2000) {
            lastItemClickTime = clickTime;
            CommonUtil.hideKeyboard(getActivity(), searchInput);
            // Opens results for the tapped hot keyword without checking the network or saving the
            // keyword to history.
            showSearchResult(((ChapterItem) chapters.get(position)).title);
        }
    }

    /**
     * These handlers are built during field initialization and hold this controller from the
     * start.
     */
    private AdapterView.OnItemClickListener itemClickListener = new SuggestionClickListener(this);

    private View.OnFocusChangeListener focusChangeListener = new FocusChangeListener(this);

}
