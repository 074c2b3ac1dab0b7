/*
 * Binds each ChapterListFragment chapter to a song_item row. It reads fragment.chapters live, so
 * appended pages and playback changes show after notifyDataSetChanged. Row views are reused
 * through a ViewHolder stored as each view's tag. Which widgets show depends on the owning book's
 * method and on each row's method, and the row at PlaybackState.mIndex of the playing list gets
 * highlight colours. The favourite box reports clicks to the fragment, with the row position as
 * its tag.
 */
package cn.melnodex.child.story.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.media.PlaybackState;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.util.AppConstants;

class SongAdapter extends BaseAdapter {
	public ChapterListFragment fragment;
	
	public SongAdapter(ChapterListFragment fragment) {
		this.fragment = fragment;
	}

	public ChapterItem getChapter(int position) {
	    return (ChapterItem)fragment.chapters.get(position);
	}
	
	@Override
	public int getCount() {
		// Returns zero when the list is null; ListView adds the footer itself, so it is not
		// counted here.
		return fragment.chapters != null ? fragment.chapters.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	    return getChapter(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return bindView(position, convertView);
	}
	  
	protected View bindView(int position, View convertView) {
	    // A new row gets its holder and favourite listener once; recycled rows keep both.
	    if (convertView == null) {
	    	convertView = fragment.inflater.inflate(R.layout.song_item, null);
	    	final ViewHolder viewHolder  = new ViewHolder();
	    	viewHolder.titleView = (TextView) convertView.findViewById(R.id.song_name);
	        viewHolder.artistView = (TextView) convertView.findViewById(R.id.song_artist);
	        viewHolder.popularityView = (TextView) convertView.findViewById(R.id.song_popularity);
	        viewHolder.favoriteBox = (CheckBox) convertView.findViewById(R.id.song_favorite);
            viewHolder.playingBar = (RelativeLayout) convertView.findViewById(R.id.playing_bar);
            viewHolder.bookTypeButton = (Button) convertView.findViewById(R.id.book_type);
            
            viewHolder.playCountView = (TextView) convertView.findViewById(R.id.song_playcnt);
            viewHolder.playCountIcon = (ImageView) convertView.findViewById(R.id.icon_playcnt);
	        viewHolder.favoriteBox.setOnClickListener(fragment);
	        convertView.setTag(viewHolder);
	    }
	    
	    ViewHolder holder = (ViewHolder) convertView.getTag();
	    
	    // With no chapters the row is returned unfilled.
	    if (fragment.chapters == null || fragment.chapters.size() == 0) {
	        return convertView;
	    }
	    ChapterItem song = getChapter(position);
	    ChapterItem book = fragment.book;
	    // The label is built once and cached on the item; an item with no album keeps no label
	    // and its line is hidden on every bind, while every other row shows it again.
	    holder.artistView.setVisibility(View.VISIBLE);
	    // Needs artistLabel to be non-null; the field's default is the empty string.
	    if (song.artistLabel.equals("")) {
            if ("".equals(song.album) || song.album == null) {
                holder.artistView.setVisibility(View.GONE);
            } else {
                song.artistLabel = "al:" + song.album;
            }
        }
	    holder.artistView.setText(song.artistLabel);
	    if (book.method == AppConstants.ACTION_GET_ROOT_CATES || book.method == AppConstants.ACTION_MINE_GROUP) {
	            holder.titleView.setText(song.title);
	    } else {
	        // Other lists number rows from 1: position 0 with title A shows "1. A".
	        holder.titleView.setText((position + 1) + ". " + song.title);
	    }
	    
	    holder.playCountView.setText(song.playCount + "");
	    
	    
	    // The check is by identity, not equality: a row is highlighted only in the list object
	    // that playChapter handed to PlaybackState, and only at its playing index.
	    if(position == PlaybackState.mIndex && fragment.chapters == PlaybackState.mChapterList) {
            convertView.setBackgroundColor(Color.parseColor("#FFF0F6F8"));
            holder.playingBar.setBackgroundColor(Color.parseColor("#4Abeee"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.playingBar.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.artistView.setTextColor(Color.parseColor("#B2B2B2"));
            holder.playCountView.setTextColor(Color.parseColor("#B2B2B2"));
            holder.titleView.setTextColor(Color.parseColor("#333333"));
            
        }

	    holder.favoriteBox.setChecked(song.favorite);
	    // Reset on every bind because rows are reused; ChapterListFragment.onClick reads it to
	    // find the item.
	    holder.favoriteBox.setTag(position);
	     
        
	    // The type button shows on rows that are searches, categories or song lists, and on every
	    // row of an ACTION_GET_HOTKEYS list.
	    if( song.method == AppConstants.ACTION_KEYWORD_SEARCH
	                || song.method == AppConstants.ACTION_GET_CATES
	                || song.method == AppConstants.ACTION_GET_SONG_LISTS
	                || book.method == AppConstants.ACTION_GET_HOTKEYS) {
                holder.bookTypeButton.setVisibility(View.VISIBLE);
            } else {
                holder.bookTypeButton.setVisibility(View.GONE);
            }
        
	    // The favourite box is hidden in category, root category and hot-key lists.
	    if(book.method == AppConstants.ACTION_GET_CATES
	            || book.method == AppConstants.ACTION_GET_ROOT_CATES
	            || book.method == AppConstants.ACTION_GET_HOTKEYS){
            holder.favoriteBox.setVisibility(View.GONE);
        } else {
            holder.favoriteBox.setVisibility(View.VISIBLE);
        }
        
	    // Runs last, so for ACTION_MINE_GROUP it overrides the choices above: the box, type button
	    // and artist line show, play counts hide, and the artist line shows the subtitle.
	    if(book.method == AppConstants.ACTION_MINE_GROUP) {
	        holder.favoriteBox.setVisibility(View.VISIBLE);
	        holder.bookTypeButton.setVisibility(View.VISIBLE);
	        holder.artistView.setVisibility(View.VISIBLE);
	        holder.playCountView.setVisibility(View.GONE);
	        holder.playCountIcon.setVisibility(View.GONE);
	        
	        holder.artistView.setText(song.subtitle);

	        // Here the favourite box serves as an icon: favourite-song and favourite-story rows
	        // get one image, and all other rows get the other.
	        if (song.method == AppConstants.ACTION_FAVORITE_SONG || song.method == AppConstants.ACTION_FAVORITE_STORY){
                holder.favoriteBox.setBackgroundResource(R.drawable.icon_my_favorite);
            } else {
                holder.favoriteBox.setBackgroundResource(R.drawable.icon_my_music);
            }
	    }
	    
	    return convertView;
	}

	/**
	 * Caches one row's child views so each bind skips findViewById.
	 */
	private static class ViewHolder {
		private TextView titleView;
		private CheckBox favoriteBox;
		private TextView artistView;
		private TextView popularityView;
		private RelativeLayout playingBar;
		private TextView playCountView;
		private Button bookTypeButton;
		private ImageView playCountIcon;
	}
}
