/*
 * Builds and drives the compact playback bar shown at the bottom of a screen. It scales its views
 * to the screen size, wires them to the music service and fills them from the current song. The
 * constructor runs its steps in a fixed order: fonts and sizes first, then bindViews, which looks
 * up each view into a PlayerViews holder and sizes it, then updateViews, which reads those views.
 * Swapping that order would use unset sizes or null views. All playback state comes from
 * MusicService.getInstance(), and the bar keeps only layout numbers of its own. Tapping the bar
 * opens MusicDetailActivity, and the three buttons call the service directly.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.widget.ImageLoader;

/**
 * Base wrapper class for the mini-player control bar.
 */
public abstract class MiniPlayerBar {

	/**
	 * Screen dimensions in pixels as passed to the constructor, which takes height before width.
	 */
	private int screenWidth;
	private int screenHeight;

	private Context context;
	private Resources resources;

	private View rootView;
	private Activity activity;

	private Typeface titleTypeface;
	private Typeface artistTypeface;

	/**
	 * Pixel sizes set by computeSizes and read only by bindViews.
	 */
	private int albumSize;
	private int buttonSize;
	private int layoutVerticalPadding;
	private int horizontalPadding;
	private int seekBarHeight;

	public MiniPlayerBar(int height, int width, Context ctx, View root, Activity act) {
		screenWidth = width;
		screenHeight = height;
		context = ctx;
		resources = ctx.getResources();
		rootView = root;

		// The holder is local: it is passed to bindViews and updateViews but not kept in a field,
		// so a later refresh needs a holder from the caller.
		PlayerViews views = new PlayerViews();
		activity = act;

		// prepare fonts
		titleTypeface = DialogUtils.getMediumBoldTypeface(ctx);
		artistTypeface = DialogUtils.getRegularTypeface(ctx);

		// compute sizes and margins
		computeSizes();

		// bind views and set click listeners
		bindViews(views);

		// set data
		updateViews(views);
	}

	/**
	 * All sizes scale with the screen and truncate toward zero. For 1080x1920: seekBarHeight 7,
	 * layoutVerticalPadding 39, horizontalPadding 33, buttonSize 118, albumSize 135.
	 */
	private void computeSizes() {
		seekBarHeight = (int) (screenHeight * 0.416 / 100);
		layoutVerticalPadding = (int) (screenHeight * 2.083 / 100);
		horizontalPadding = (int) (screenWidth * 3.125 / 100);
		buttonSize = (int) (screenWidth * 10.938 / 100);
		albumSize = (int) (screenWidth * 12.5 / 100);
	}

	/**
	 * Looks up each view under rootView, applies the computed sizes and paddings, and attaches
	 * listeners; every id must exist in the layout, or the following getLayoutParams or setPadding
	 * call fails on a null view.
	 */
	private void bindViews(PlayerViews views) {
		views.seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
		// The bar is drawn at half the computed height; with a 7 px base that gives 3 px, and a
		// base under 2 px gives 0.
		views.seekBar.getLayoutParams().height = seekBarHeight / 2;
		views.seekBar.setPadding(0, 0, 0, 0);
		// Consuming every touch keeps the user from dragging the thumb, so the bar only shows
		// progress set by the hosting activity.
		views.seekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch (View view, MotionEvent event) {
				return true;
			}
		});

		views.songLayout = (LinearLayout) rootView.findViewById(R.id.layout_song);
		// Top and bottom each get half the vertical padding, for example 19 px each from the 39 px
		// value at 1920 px high, and the right side gets none.
		views.songLayout.setPadding(horizontalPadding, layoutVerticalPadding / 2, 0, layoutVerticalPadding / 2);

		views.picView = (ImageView) rootView.findViewById(R.id.img_pic);
		views.picView.getLayoutParams().width = albumSize;
		views.picView.getLayoutParams().height = albumSize;

		views.dataLayout = (LinearLayout) rootView.findViewById(R.id.layout_data);
		views.dataLayout.setPadding(horizontalPadding, 0, 0, 0);

		views.songNameView = (TextView) rootView.findViewById(R.id.txt_song_name);
		views.songNameView.setTypeface(titleTypeface);
		// seekBarHeight also serves as the gap between title and artist, 7 px on a 1920 px screen.
		views.songNameView.setPadding(0, 0, 0, seekBarHeight);

		views.artistView = (TextView) rootView.findViewById(R.id.txt_artist);
		views.artistView.setTypeface(artistTypeface);

		views.prevButton = (ImageView) rootView.findViewById(R.id.img_play_prev);
		views.prevButton.getLayoutParams().width = buttonSize;
		views.prevButton.getLayoutParams().height = buttonSize;
		// Padding on a square button shrinks its icon: at 1080 px wide, 33 px on each side of a
		// 118 px box leaves 52 px for the image.
		views.prevButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		views.playButton = (ImageView) rootView.findViewById(R.id.img_play);
		views.playButton.getLayoutParams().width = buttonSize;
		views.playButton.getLayoutParams().height = buttonSize;
		views.playButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		views.nextButton = (ImageView) rootView.findViewById(R.id.img_play_next);
		views.nextButton.getLayoutParams().width = buttonSize;
		views.nextButton.getLayoutParams().height = buttonSize;
		views.nextButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		// set on-click-listener
		rootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// start new activity to view music-player details
				try {
					// Only a HomeActivity host is handed to MusicDetailActivity through its static
					// field; other hosts leave that field as it was.
					if (activity instanceof HomeActivity) {
						MusicDetailActivity.homeActivity = (HomeActivity) activity;
					}
				} catch (Exception ignored) {

				}
				Intent openPlayer = new Intent(context, MusicDetailActivity.class);
				context.startActivity(openPlayer);
				// Called after startActivity so the slide-in and fade animations apply to this
				// transition.
				activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_slow);
			}
		});

		views.playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MusicService.getInstance().togglePlayPause();
			}
		});

		views.prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Previous and next differ only in the first argument, false here and true for
				// next.
				MusicService.getInstance().skipTrack(false, false);
			}
		});

		views.nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MusicService.getInstance().skipTrack(true, false);
			}
		});
	}

	/**
	 * Callers must first check that the service and its current song are non-null, as updateViews
	 * does. State 1 shows the pause icon, and 2 or 3 show the play icon. Any other value leaves
	 * the icon as it was.
	 */
	private void updatePlayIcon(PlayerViews views) {
		switch (MusicService.getInstance().getCurrentSong().getPlayState()) {
			case 1:
				views.playButton.setImageResource(R.drawable.row_pause);
				break;
			case 2:
			case 3:
				views.playButton.setImageResource(R.drawable.row_play);
				break;
		}
	}

	/**
	 * Updates the data of this mini-player bar and sets the correct values to all the
	 * views and images.
	 */
	public void updateViews(PlayerViews views) {
		// A missing service, a missing song or a song id of 0 all take the else branch: the
		// buttons are disabled, and the texts and picture keep what they showed before.
		if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null
				&& MusicService.getInstance().getCurrentSong().getId() != 0) {

			// set-up the player-bar view
			views.prevButton.setEnabled(true);
			views.playButton.setEnabled(true);
			views.nextButton.setEnabled(true);

			// A null art path, an empty one, or the literal text "null" in any case falls back to
			// the bundled no-image drawable. Otherwise the image loads into picView with that same
			// drawable shown meanwhile.
			if (MusicService.getInstance().getCurrentSong().getAlbumArt() == null ||
					MusicService.getInstance().getCurrentSong().getAlbumArt().equalsIgnoreCase("null") ||
					MusicService.getInstance().getCurrentSong().getAlbumArt().equalsIgnoreCase("")) {
				views.picView.setImageResource(R.drawable.bottom_no_image);
			} else {
				ImageLoader.with(context)
						.load(MusicService.getInstance().getCurrentSong().getAlbumArt())
						.placeholder(R.drawable.bottom_no_image)
						.into(views.picView);
			}

			views.songNameView.setText(MusicService.getInstance().getCurrentSong().getTitle());

			// A null or empty artist shows the localized unknown-artist string instead.
			views.artistView.setText(MusicService.getInstance().getCurrentSong().getArtist() == null ||
					MusicService.getInstance().getCurrentSong().getArtist().equals("") ?
					resources.getString(R.string.artist_unknown) :
					MusicService.getInstance().getCurrentSong().getArtist());

			updatePlayIcon(views);

			// hand the seek bar to the hosting activity
			if (activity instanceof SeekProgressActivity) {
				((SeekProgressActivity) activity).setSeekBar(views.seekBar);
			} else if (activity instanceof SeekProgressFragmentActivity) {
				((SeekProgressFragmentActivity) activity).setSeekBar(views.seekBar);
			}
		} else {

			// set-up the player-bar view
			views.prevButton.setEnabled(false);
			views.playButton.setEnabled(false);
			views.nextButton.setEnabled(false);
		}
	}

	/**
	 * Holds the views found by bindViews so updateViews can refill them without new lookups.
	 */
	public class PlayerViews {

		SeekBar seekBar;
		LinearLayout songLayout;
		LinearLayout dataLayout;
		ImageView picView;
		ImageView prevButton;
		ImageView playButton;
		ImageView nextButton;
		TextView songNameView;
		TextView artistView;
	}
}
