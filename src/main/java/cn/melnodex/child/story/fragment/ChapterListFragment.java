/*
 * Shows one level of a nested list as pages of ChapterItem rows. The fragment arguments id, method
 * and title become the book, and onCreate asks ListLoader for page 0. ChaptersLoadListener stores
 * each answer in newChapters, endReached and noResult, then posts LIST_NEW or LIST_NULL to
 * ResultHandler, which appends the page to chapters and calls showLoadResult. An answer can arrive
 * before onCreateView, so the loading and viewCreated flags let the view show it later. Tapping a
 * row either starts playback by publishing this list into PlaybackState and broadcasting, or
 * pushes a nested ChapterListFragment onto the back stack.
 */
package cn.melnodex.child.story.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.controller.MainPlayController;
import cn.melnodex.child.story.favorite.HistoryFavoriteManager;
import cn.melnodex.child.story.media.PlayListeners;
import cn.melnodex.child.story.media.PlaybackState;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.favorite2.FavoriteSender;
import cn.melnodex.child.story.service.ListLoader;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.AppState;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.NetworkUtil;

public class ChapterListFragment extends Fragment implements
		View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Created with the fragment; its messages carry each load answer from ChaptersLoadListener to
	 * showLoadResult through handleMessage.
	 */
	protected Handler handler = new ResultHandler(this);
	protected LayoutInflater inflater;

	protected ListLoader repository;

	protected SongAdapter adapter;

	/**
	 * All rows loaded so far, which SongAdapter reads live; for the playing list it is the same
	 * object as PlaybackState.mChapterList, and SongAdapter relies on that to find the playing
	 * row.
	 */
	protected List chapters;
	/**
	 * The page from the last answer, kept until ResultHandler appends it; it is null when the
	 * answer carried no list.
	 */
	protected List newChapters;

	protected ChapterItem book;

	/**
	 * page counts from 0 and is sent to ListLoader with pageSize, which onCreate sets to 30.
	 */
	public int page;
	public int pageSize;
	/**
	 * endReached stops further paging and makes a successful result remove the footer; loading
	 * blocks a second page request while one is pending.
	 */
	protected boolean endReached;
	protected boolean loading;
	/**
	 * Adapter index of the last row on screen, kept up to date by onScroll; the footer sits at
	 * index chapters.size().
	 */
	private int lastVisibleItem;

	protected View footerView;
	protected Button loadMoreButton;
	ProgressBar loadingBar;

	protected ListView listView;
	protected View rootView;

	/**
	 * True between onCreateView and onDestroyView; showLoadResult touches views only while it
	 * holds.
	 */
	public boolean viewCreated;

	PlayListeners.PlayerEventListener listener;

	/**
	 * Set from each answer; on a failed result it makes the reload button show the no-result text
	 * instead of the retry text.
	 */
	public boolean noResult;
	
	/**
	 * Shows the data warning at most once: after the toast the shared AppState flag is set, so
	 * later plays over mobile data skip it.
	 */
	private void warnMobileData() {
        if (!AppState.PLAY_MOBILE_TIP && NetworkUtil.isMobileNetwork(this.getActivity())) {
            CommonUtil.showToast("\u8bf7\u6ce8\u610f\u60a8\u7684\u6d41\u91cf\u54e6~");
            AppState.PLAY_MOBILE_TIP = true;
        }
    }

	/**
	 * The playing list needs no request: it reuses PlaybackState.mChapterList and marks itself
	 * finished and idle, so no message is posted and onCreateView shows the list directly. Every
	 * other method asks ListLoader for the current page and gets the answer through
	 * ChaptersLoadListener.
	 */
	public void loadChapters() {
	    if(book.method == AppConstants.ACTION_GET_PLAYINGLIST) {
	        chapters = PlaybackState.mChapterList;
	        endReached = true;
            loading = false;
	     } else {
	         repository.load(book, page, pageSize,
	            new ChaptersLoadListener(this));
	     }
		
	}
	
	/**
	 * Time of the last accepted row tap; a tap within 500 ms of it is dropped, so taps at 1000 and
	 * 1300 ms run only the first.
	 */
	private long lastClickTime = 0;
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
	    long clickTime = System.currentTimeMillis();
	    if(clickTime - lastClickTime > 500) {
	        lastClickTime = clickTime;
	    } else {
	        return;
	    }
		// Rows whose method is ACTION_PLAY_AUDIO are played; any other row is a sublist and opens
		// a new ChapterListFragment. The footer is not selectable, so position indexes chapters.
		if (((ChapterItem)chapters.get(position)).method == AppConstants.ACTION_PLAY_AUDIO) {
		    playChapter(position);
		} else {
		    openChapterDetail(position);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: rows 25 to 30 on screen gives 25 + 6 - 1 = 30.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the footer at index chapters.size(), lastVisibleItem equals the adapter count only
		// once the footer is on screen, e.g. 30 rows with the footer at index 30.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getCount()) {
			if (!endReached && !loading) {
				loadingBar.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				
				// The page is advanced before the load starts, and a failed load does not roll it
				// back; no further page is asked for until this load has answered.
				loading = true;
				page++;
				loadChapters();
			}
		}
	}

	/**
	 * Explains a failed load: a missing network is reported first, and the storage check runs only
	 * when external storage is mounted and getAvailableStorageMb reports 10 or less.
	 */
	public void checkNetworkAndSpace() {
		if (!NetworkUtil.isNetworkAvailable()) {
			CommonUtil.showToast(
					AppConstants.TIP_CHECK_NETWORK);
		} else if(CommonUtil.isExternalStorageMounted() && CommonUtil.getAvailableStorageMb() <= 10){
			CommonUtil.showToast(
					AppConstants.TIP_NO_SPACE);
			
		}
	}

	/**
	 * Needs rootView and inflater, so it runs from onCreateView after both are set.
	 */
	public void setupListView(int layoutId) {
		listView = (ListView) rootView.findViewById(layoutId);

		// inflating footer
		footerView = inflater.inflate(R.layout.list_more_data,
				null);
		loadingBar = (ProgressBar)footerView.findViewById(R.id.pg);
		loadMoreButton = (Button) footerView.findViewById(R.id.bt_load);
		loadMoreButton.setVisibility(View.GONE);
		// The footer is added before setAdapter, which is the order older ListView versions
		// require; it is not selectable, so a tap on it is not an item click.
		listView.addFooterView(footerView, null, false);

		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		// After a failed load the footer button retries the current page.
		loadMoreButton.setOnClickListener(new ReloadClickListener(this));
	}

	/**
	 * Views are not updated here; the message hands the answer to ResultHandler. A null or empty
	 * list posts LIST_NULL, so an empty page takes the failure path in showLoadResult.
	 */
	public void sendLoadResult(List chapters, Handler handler) {
	    if (chapters != null && chapters.size() != 0) {
	        // ResultHandler counts any code other than LIST_NEW as failure.
	        handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NEW));
	    } else {
	        handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NULL));
	    }
    }
	
	public void popBackStack() {
        FragmentManager manager = this.getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
	
	/**
	 * Used by openChapterDetail to show a sublist in app_child_layout; replace removes this
	 * fragment, so its view is destroyed and recreated on return while chapters and page stay in
	 * the fragment.
	 */
	public void replaceFragment(int layoutId,
			Fragment fragmentToShow) {
		FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		transaction.replace(layoutId, fragmentToShow);
		// The null name puts this transaction on the back stack so Back returns here.
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loading starts true, so onCreateView waits for the first answer unless loadChapters
		// clears the flag at once for the playing list.
		page = 0;
		pageSize = 30;
		endReached = false;
		viewCreated = false;
		loading = true;

		chapters = new ArrayList();

		// The arguments must carry id, method and title, because every view and load method reads
		// book.
		final Bundle args = getArguments();
		if (args != null) {
			book = new ChapterItem(
					args.getInt("id"),
					args.getInt("method"),
					args.getString("title"));

		}

		repository = new ListLoader();

		listener = new PlaybackListener();

		adapter = new SongAdapter(this);

		// The first page is requested before any view exists, so its answer may come before or
		// after onCreateView.
		loadChapters();
	}

	/**
	 * Passes the row's tableId, method and title as the new fragment's arguments, which its
	 * onCreate turns into its book.
	 */
	private void openChapterDetail(int position) {
	    ChapterItem item = (ChapterItem)chapters.get(position);
	    ChapterListFragment chapterFragment = new ChapterListFragment();
	    Bundle bundle = new Bundle();
	    bundle.putInt("id", item.tableId);
	    bundle.putInt("method", item.method);
        bundle.putString("title", item.title);
        chapterFragment.setArguments(bundle);
        replaceFragment(R.id.app_child_layout, chapterFragment);
    }
	
	private void playChapter(int position) {
	    ChapterItem item = (ChapterItem)chapters.get(position);
	    // Local books play from disk, so a missing file stops here with a toast.
	    if(book.categoryId == AppConstants.BOOKTYPE_LOCAL) {
	        File file = new File(item.filePath);
	        if(!file.exists()) {
	            CommonUtil.showToast("\u8be5\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u5df2\u5220\u9664");
	            return;
	        }
	        
	    }
	    
	    // Tapping the tableId that is already playing does nothing; otherwise this list and the
	    // book's fields become the shared playback state, and the broadcast below asks for
	    // playback.
	    if (!PlaybackState.mPlaying || PlaybackState.mRid != item.tableId) {
	        
	        adapter.notifyDataSetChanged();
	        warnMobileData();
	        // The list object itself is shared, not a copy, so SongAdapter's identity check marks
	        // this list as the playing one, and pages appended later join the playing list.
	        PlaybackState.mChapterList = chapters;
	        PlaybackState.mIndex = position;
	        PlaybackState.mBookId = book.tableId;
	        PlaybackState.mCurBook = book;
	        PlaybackState.mTotalCount = book.playCount;
	        PlaybackState.mBookTitle = book.title;
	        PlaybackState.mType = book.categoryId;
	        PlaybackState.mDigest = book.digest;
	        
	        Intent i = new Intent("melnodex.child.story.play");
	        this.getActivity().sendBroadcast(i);
	    }
	    
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.audiolist_fragment, container,
				false);
		// The footer and the SongAdapter rows are both inflated with this activity-based inflater.
		this.inflater = LayoutInflater.from(getActivity());
		
		rootView.findViewById(R.id.chapter_reload_btn).setOnClickListener(this);
		rootView.findViewById(R.id.chapter_back_btn).setOnClickListener(this);

		setupListView(R.id.chapter_lv);
		
		if(book.method == AppConstants.ACTION_MINE_GROUP
		        || book.method == AppConstants.ACTION_GET_HOTSONG
		        || book.method == AppConstants.ACTION_GET_HOTSTORY
		        || book.method == AppConstants.ACTION_GET_ROOT_CATES) {
		    rootView.findViewById(R.id.chapter_rl).setVisibility(View.GONE);
        } 
		
		 // For the playing list the title comes from the playing book, and the title text below
		 // adds a prefix to it.
		 if(book.method == AppConstants.ACTION_GET_PLAYINGLIST) {
	            book.title = PlaybackState.mBookTitle;
	        }

		
		if( book.method == AppConstants.ACTION_GET_PLAYINGLIST) {
		    ((TextView) rootView.findViewById(R.id.chapter_title)).setText("\u6b63\u5728\u64ad\u653e - " + book.title);
		} else {
		    ((TextView) rootView.findViewById(R.id.chapter_title)).setText(book.title);
		}
		// Registered each time a view is created and removed in onDestroyView, so each view holds
		// one registration.
		MainPlayController.getInstance().addListener(listener);
        
		viewCreated = true;
		// showLoadResult ignored any answer that came before the view existed; this replays it,
		// with a non-empty chapters list counted as success.
		if(!loading) {
            showLoadResult(chapters.size() != 0);
        }
		
		return rootView;
		
	}
	
	@Override
	public void onClick(View view) {
		// Also receives clicks from each row's favourite box, which SongAdapter wires to this
		// fragment.
		switch (view.getId()) {
		case R.id.chapter_back_btn:
		        popBackStack();
		        break;
		case R.id.chapter_reload_btn:
			
		         // Retries with page unchanged, which is 0 when the first page failed.
		         rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.VISIBLE);
		         rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.GONE);
		         rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.GONE);
			loadChapters();
			break;

		case R.id.song_favorite:
			CheckBox favoriteBox = (CheckBox)view;
			boolean checked = favoriteBox.isChecked();
			// SongAdapter resets the tag to the row position on every bind, so it matches the item
			// even in a recycled row.
			int position = (Integer)view.getTag();
			
			ChapterItem item = (ChapterItem)chapters.get(position);
			// The new state is stored on the item so that a rebound row shows it.
			item.favorite = checked;
			
			if(checked) {
				HistoryFavoriteManager.getInstance().addFavorite(item);
				CommonUtil.showToast("\u60a8\u6536\u85cf\u4e86\u6b4c\u66f2\uff1a" + item.title);
				FavoriteSender.addFavorite(item.tableId);
			} else {
			    HistoryFavoriteManager.getInstance().removeFavorite(item);
				CommonUtil.showToast("\u60a8\u4ece\u6536\u85cf\u5217\u8868\u91cc\u5220\u9664\u4e86\u6b4c\u66f2\uff1a" + item.title);
			}
			break;
		}

	}
	
	/**
	 * Touches views only while viewCreated; a result that arrives with no view is replayed from
	 * chapters in onCreateView.
	 */
	protected void showLoadResult(boolean result) {
	    if(viewCreated) {
	        if(result) {
	            
	            // removes footer view
                if(endReached && listView !=null) {
                    listView.removeFooterView(footerView);
                }
                
	            rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.GONE);
	            rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.GONE);
	            loadMoreButton.setVisibility(View.GONE);
	            rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.VISIBLE);
	            adapter.notifyDataSetChanged();
	            
	            // Scrolls the playing list so the playing row is in view.
	            if(book.method == AppConstants.ACTION_GET_PLAYINGLIST) {
	                listView.setSelection(PlaybackState.mIndex);
	            }
	            
	        } else {
	            checkNetworkAndSpace();
	            rootView.findViewById(R.id.chapter_tip_loading).setVisibility(View.GONE);
	            // page 0 means nothing is listed yet, so the list gives way to the reload button;
	            // a later page keeps the rows and shows the footer's load-more button instead.
	            if (page == 0) {
	                rootView.findViewById(R.id.chapter_lv_rl).setVisibility(View.GONE);
	                rootView.findViewById(R.id.chapter_reload_btn).setVisibility(View.VISIBLE);
	            } else {
	                loadMoreButton.setVisibility(View.VISIBLE);
	            }
	            if (noResult) {
	                ((Button) rootView.findViewById(R.id.chapter_reload_btn)).setText(R.string.no_result_tip);
	            } else {
	                ((Button) rootView.findViewById(R.id.chapter_reload_btn)).setText(R.string.reload_btn);
	            }
	        }

	    }

	}

	

	@Override
	public void onDestroyView() {
	    // Cleared first, so answers that arrive after this only update chapters and leave the
	    // removed views alone.
	    viewCreated = false;
        super.onDestroyView();
        MainPlayController.getInstance().removeListener(listener);
        // The shared flag is cleared whenever any chapter list loses its view.
        if(AppConstants.VIEW_CHAPTER_SHOWED) {
            AppConstants.VIEW_CHAPTER_SHOWED = false;
        }

	}
	
	/**
	 * Only chapter changes and play errors matter here. Both refresh the rows, and only when
	 * PlaybackState.mCurBook is this fragment's own book object, which playChapter set.
	 */
	class PlaybackListener implements PlayListeners.PlayerEventListener {
        
        @Override
        public void onPlayStateChanged(boolean user) {

        }

        @Override
        public void onDownloadedLengthChanged(boolean user, long length) {

        }

        @Override
        public void onChapterChanged(boolean user, ChapterItem chapter) {
            if(PlaybackState.mCurBook == book) {
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFileLengthChanged(boolean user, long length) {

        }

        @Override
        public void onDurationChanged(boolean user, long duration) {

        }

        @Override
        public void onPauseChanged(boolean paused) {
            
        }

        @Override
        public void onPositionChanged(boolean user, long position) {

        }

        @Override
        public void onBuffering(boolean buffering) {

        }

        @Override
        public void onPlayError(boolean user, int id, int type, int code) {
            if(PlaybackState.mCurBook == book) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
