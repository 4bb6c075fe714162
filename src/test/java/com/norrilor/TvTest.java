/*
 * Tests the TV tab's gallery and programme list, the programme-guide screen, and PlayerActivity on
 * Robolectric's media player. Calls must come in this order: player(intent) registers the video's
 * 120-second media info and a create listener before the activity is set up, and surface(activity)
 * then does what a device would, creating the surface and reporting the video size. The create
 * listener stores the last MediaPlayer created in mMedia, and surface() and the tests pass that
 * player back to the surface. Results from the player reach the launching activity only when a
 * test hands them over with receiveResult.
 */
package com.norrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norrilor.lib.base.vedio.PlayerSurface;
import com.norrilor.ui.base.emgallery.EMGalleryView;
import com.norrilor.ui.base.emlistview.EMListView;
import com.norrilor.ui.main.activity.PlayerActivity;
import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.ProductInfoScreen;
import com.norrilor.ui.main.screen.VideoListScreen;
import com.norrilor.ui.main.screen.VideoNoticeScreen;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The TV tab, its programme guide and the video player. Robolectric's media player stands in for
 * the device's; the tests play the device's part in making the surface and giving the video's size.
 */
public class TvTest extends AppTest {
	/**
	 * The MediaPlayer last created under the listener set in player(); it is null until a player
	 * activity has been set up.
	 */
	private MediaPlayer mMedia;

	@Test
	public void tvTabOpensTheProductsOfProgrammesAndOfTheGallery() throws Exception {
		EMBaseActivity base = tv();
		VideoListScreen tv = screen(base, VideoListScreen.class);
		gallery(tv);
		// With the gallery loaded, buy opens the product of the gallery's selected video.
		tv.findViewById(R.id.btn_buy).performClick();
		waitText(screen(base, ProductInfoScreen.class), "Cast iron pan");
		// Going back returns to the TV screen, whose programme list is then searched.
		back(base);
		ListView list = find(tv, ListView.class);
		waitText(list, "Phone show");
		// Row 0 is the list's pull header, row 1 the gallery, then today's programmes by time.
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The day's first programme has no product, so the click only shows a toast.
		assertEquals("This programme has no product page", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(3), 3, 3);
		waitText(screen(base, ProductInfoScreen.class), "Smartphone X");
	}

	@Test
	public void buyDoesNothingWhileTheGalleryHasNoVideos() throws Exception {
		EMBaseActivity base = launch();
		// Stopping the server right after launch leaves the TV tab's gallery with nothing loaded,
		// so pressing buy must leave the same screen on top.
		server.stop();
		tab(base, 2);
		VideoListScreen tv = screen(base, VideoListScreen.class);
		waitFor(() -> (View) tv.findViewById(R.id.btn_buy)).performClick();
		assertEquals(tv, screen(base));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void moreProgrammesShowsTenDatesAndLoadsTheChosenDayByTheme() throws Exception {
		EMBaseActivity base = tv();
		screen(base, VideoListScreen.class).findViewById(R.id.btn_more).performClick();
		VideoNoticeScreen notice = screen(base, VideoNoticeScreen.class);
		Gallery dates = find(notice, Gallery.class);
		assertEquals(10, dates.getCount());
		// Today's date, in the same yyyy-MM-dd form the gallery items carry, is selected first.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), dates.getSelectedItem());
		waitText(notice, "Sound check");
		// Two Electronics programmes follow each other under one theme header.
		assertEquals(1, Collections.frequency(texts(notice), "Electronics"));
		// Bound again, as when scrolled back to, the first of the two still shows the header.
		EMListView list = find(notice, EMListView.class);
		// Passing no view to reuse makes the adapter build and bind row 1 afresh, apart from the
		// list's own layout.
		assertTrue(texts(list.getEmAdapter().getView(1, null, list)).contains("Electronics"));
		// Selecting the date at index 5 loads that day's programmes, so today's "Morning news"
		// must be gone.
		dates.setSelection(5);
		waitText(notice, "Sleep well");
		assertTrue(texts(notice).containsAll(Arrays.asList("Home", "Travel talk", "Travel")));
		assertFalse(texts(notice).contains("Morning news"));
	}

	@Test
	public void galleryVideoPlaysAndItsCartButtonOpensTheProduct() throws Exception {
		EMBaseActivity base = tv();
		EMGalleryView gallery = gallery(screen(base, VideoListScreen.class));
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		// Clicking the gallery starts the player through an intent, which is taken from the shadow
		// here and built separately.
		Intent started = shadowOf(base).getNextStartedActivity();
		PlayerActivity player = player(started).get();
		PlayerSurface surface = surface(player);
		// The 120000 ms media info registered in player() shows as a total of two minutes.
		waitText(player.findViewById(R.id.tv_time_total), "00:02:00");
		assertTrue(text(player.getWindow().getDecorView(), R.id.tv_date).startsWith("Now: "));
		assertTrue(surface.isPlaying());
		player.findViewById(R.id.img_pause).performClick();
		assertFalse(surface.isPlaying());
		player.findViewById(R.id.img_pause).performClick();
		assertTrue(surface.isPlaying());
		// The same surface plays another video; the device's player throws on a call its state bars.
		shadowOf(mMedia).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The suffix makes a separate data source, so that it can carry its own 60000 ms media
		// info.
		String other = started.getStringExtra(PlayerActivity.KEY_URL) + "?other";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(60000, 0));
		surface.play(other);
		waitFor(() -> surface.isReady());
		surface.onVideoSizeChanged(mMedia, 320, 240);
		// The 60000 ms of the second video come back as 60, so getDuration counts whole seconds.
		assertEquals(60, surface.getDuration());
		player.findViewById(R.id.btn_cart).performClick();
		// Pressing the cart button finishes the player; its result is then handed to the launching
		// activity, which opens the product.
		assertTrue(player.isFinishing());
		shadowOf(base).receiveResult(started, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		waitText(screen(base, ProductInfoScreen.class), "Cast iron pan");
	}

	@Test
	public void productVideoControlsActOnThePlayer() throws Exception {
		EMBaseActivity base = tv();
		VideoListScreen tv = screen(base, VideoListScreen.class);
		gallery(tv);
		tv.findViewById(R.id.btn_buy).performClick();
		ProductInfoScreen product = screen(base, ProductInfoScreen.class);
		waitText(product, "Cast iron pan");
		product.findViewById(R.id.btn_video).performClick();
		Intent started = shadowOf(base).getNextStartedActivity();
		// The intent carries the id of the product whose page started the video.
		assertEquals("1005", started.getStringExtra(PlayerActivity.KEY_ID));
		PlayerActivity player = player(started).get();
		PlayerSurface surface = surface(player);
		// 500 of 1000 on a two-minute video: waits until playback reaches 60 seconds.
		seek(surface, 500);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) player.findViewById(R.id.sb_volume);
		// The bar's 500 of 1000 sets the music stream to half its maximum, taken with integer
		// division.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 500, true);
		int half = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.findViewById(R.id.img_volume).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The second press undoes the mute and restores the earlier half level.
		player.findViewById(R.id.img_volume).performClick();
		assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.findViewById(R.id.img_brightness).performClick();
		// One press on the brightness button sets the window brightness to 0.1.
		assertEquals(0.1f, player.getWindow().getAttributes().screenBrightness, 0);
		player.findViewById(R.id.img_mode).performClick();
		player.findViewById(R.id.img_mode).performClick();
		player.findViewById(R.id.img_mode).performClick();
		// After three presses on the mode button, the surface is laid out at the video's own
		// 320-pixel width, which surface() reported.
		assertEquals(320, surface.getLayoutParams().width);
		// The bookmark closes the player with no product to open.
		player.findViewById(R.id.img_bookmark).performClick();
		// The bookmark's result opens nothing, so the product screen stays on top.
		shadowOf(base).receiveResult(started, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertEquals(product, screen(base));
	}

	@Test
	public void recreatedPlayerResumesAtItsPositionAndStopsItsTimers() throws Exception {
		// Threads that existed before the test are left out of the final check.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		EMBaseActivity base = tv();
		EMGalleryView gallery = gallery(screen(base, VideoListScreen.class));
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		ActivityController<PlayerActivity> controller = player(shadowOf(base).getNextStartedActivity());
		// 250 of 1000 is 30 seconds; after recreate the new surface must resume from at least
		// there.
		seek(surface(controller.get()), 250);
		controller.recreate();
		PlayerSurface surface = surface(controller.get());
		waitFor(() -> surface.getCurrentPosition() >= 30);
		// Its start and its resume seek each start a timer; none runs on once the player stops.
		controller.pause().stop();
		// Passes once every thread started during the test whose class name ends in
		// "$UpdateThread" has ended.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.allMatch(t -> before.contains(t) || !t.getClass().getName().endsWith("$UpdateThread")));
	}

	/** Starts the app on the TV tab. */
	private static EMBaseActivity tv() throws Exception {
		EMBaseActivity base = launch();
		// Tab index 2 is the TV tab.
		tab(base, 2);
		return base;
	}

	private static EMGalleryView gallery(VideoListScreen tv) {
		EMGalleryView gallery = waitFor(() -> find(tv, EMGalleryView.class));
		// A selected item shows that the gallery's videos have loaded.
		waitFor(() -> gallery.getSelectedItem() != null);
		return gallery;
	}

	/** Drags the time bar to this point of 1000, and waits until the video plays from there. */
	private static void seek(PlayerSurface surface, int progress) {
		// The time bar is found through the activity that owns the surface.
		SeekBar time = (SeekBar) ((Activity) surface.getContext()).findViewById(R.id.sb_time);
		shadowOf(time).getOnSeekBarChangeListener().onProgressChanged(time, progress, true);
		// The video lasts 120 seconds and progress counts per thousand; multiplying before
		// dividing keeps the integer result exact, e.g. 120 * 250 / 1000 = 30.
		waitFor(() -> surface.getCurrentPosition() >= 120 * progress / 1000);
	}

	/** Builds the player from the intent that started it, with the video on the device's player. */
	private ActivityController<PlayerActivity> player(Intent started) {
		// Registered before setup so that the player, when it loads this URL, finds a 120000 ms
		// video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(started.getStringExtra(PlayerActivity.KEY_URL)),
				new ShadowMediaPlayer.MediaInfo(120000, 0));
		// Writes the shadow's private video size fields through reflection, so the player reports
		// 320 by 240, and keeps the player for surface().
		ShadowMediaPlayer.setCreateListener((media, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
			mMedia = media;
		});
		// setup() takes the activity through its create, start and resume steps.
		return Robolectric.buildActivity(PlayerActivity.class, started).setup();
	}

	/** Plays the device's part: the player's surface is made, then the prepared video gives its size. */
	private PlayerSurface surface(PlayerActivity player) {
		PlayerSurface surface = find(player.getWindow().getDecorView(), PlayerSurface.class);
		// The surface is handed its own holder, as the device would do when it makes the surface.
		surface.surfaceCreated(surface.getHolder());
		waitFor(() -> surface.isReady());
		// Only after the player is ready does the video size arrive, the order a prepared video
		// reports it in.
		surface.onVideoSizeChanged(mMedia, 320, 240);
		return surface;
	}
}
