/*
 * Checks, under Robolectric, the helpers the screens call, taking one component per test through
 * its edge cases. DownloadQueue and the database are reached through getInstance, and each test
 * expects a fresh one, so setUp starts a new AppStart process first. The helper test goes through
 * the application's DownloadManager, and so through the cursor that DownloadProviderShadow builds.
 */
package com.ixridex.freevideodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import com.ixridex.freevideodownloader.data.model.DownloadQueue;
import com.ixridex.freevideodownloader.data.model.DownloadStatus;
import com.ixridex.freevideodownloader.data.model.VideoItem;
import com.ixridex.freevideodownloader.database.DownloadInfo;
import com.ixridex.freevideodownloader.database.DownloadInfoDao;
import com.ixridex.freevideodownloader.database.DownloadManagerHelper;
import com.ixridex.freevideodownloader.database.VideoDatabaseHelper;
import com.ixridex.freevideodownloader.utils.AppUtils;
import com.lantemex.sampling.SampleSizeCalculator;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

/** The rules the screens rest on: the queue, statuses, formatting, sampling, the DAO and the download manager helper. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppStart.newProcess();
	}

	@Test
	public void downloadQueueRules() {
		DownloadQueue queue = DownloadQueue.getInstance();
		VideoItem video = new VideoItem("http://v.com/a.mp4", null, "a.mp4", "", 0);
		assertTrue(queue.addVideo("http://p1", video));
		assertFalse(queue.addVideo("http://p1", video));
		// A different page, name and quality with the same video URL is refused too, so the video
		// URL alone decides what counts as a duplicate.
		assertFalse(queue.addVideo("http://p2", new VideoItem("http://v.com/a.mp4", "http://v.com/a.mp4", "b.mp4", "720p", 10)));
		assertTrue(queue.contains(video.getId(), true));
		// The flag picks which record is searched: a queued video is found with true but not with
		// false.
		assertFalse(queue.contains(video.getId(), false));
		List<VideoItem> copy = queue.getVideos();
		// getVideos hands out a copy, so clearing it leaves the queue's count and contents at 1.
		copy.clear();
		assertEquals(1, queue.getCount());
		assertEquals(1, queue.getVideos().size());

		queue.removeVideo(video);
		assertEquals(0, queue.getCount());
		assertFalse(queue.contains(video.getId(), true));
		// A removed video is still remembered and refused until clearCache forgets it.
		assertFalse(queue.addVideo("http://p1", video));
		queue.clearCache();
		assertTrue(queue.addVideo("http://p1", video));

		// add leaves a mark that removeVideo does not clear, so contains(id, false) stays true
		// afterwards.
		queue.add(video);
		queue.removeVideo(video);
		assertTrue(queue.contains(video.getId(), false));
		assertFalse(queue.contains("http://v.com/other.mp4", true));
	}

	@Test
	public void downloadStatusFromValue() {
		for (DownloadStatus status : DownloadStatus.values()) {
			assertSame(status, DownloadStatus.fromValue(status.getValue()));
		}
		// A value that matches no status gives null rather than an exception.
		assertNull(DownloadStatus.fromValue(3));
	}

	@Test
	public void appUtilsBranches() {
		// The casts pick the List or the String overload of isEmpty. A string of spaces and tabs
		// counts as empty, but one holding any letter does not.
		assertTrue(AppUtils.isEmpty((List<?>) null));
		assertTrue(AppUtils.isEmpty(Collections.emptyList()));
		assertFalse(AppUtils.isEmpty(Arrays.asList("a")));
		assertTrue(AppUtils.isEmpty((String) null));
		assertTrue(AppUtils.isEmpty(" \t "));
		assertFalse(AppUtils.isEmpty(" a "));

		assertTrue(AppUtils.isSupportedUrl("http://x.com/v.mp4"));
		assertTrue(AppUtils.isSupportedUrl("HTTPS://x.com/v.mp4"));
		assertFalse(AppUtils.isSupportedUrl("ftp://x.com/v.mp4"));
		assertFalse(AppUtils.isSupportedUrl(null));

		// formatFileSize gives an empty string for 0, while formatBytes gives "0 B" even for -1.
		// 2^50 bytes is 1024 TB and stays in TB, the largest unit.
		assertEquals("", AppUtils.formatFileSize(0));
		assertEquals("1023 B", AppUtils.formatFileSize(1023));
		assertEquals("1.5 KB", AppUtils.formatFileSize(1536));
		assertEquals("1024.0 TB", AppUtils.formatFileSize(1L << 50));
		assertEquals("0 B", AppUtils.formatBytes(-1));
		assertEquals("2.0 KB", AppUtils.formatBytes(2048));

		Intent intent = AppUtils.getAppDetailsIntent(context, AppStart.DOWNLOAD_PROVIDER);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals(Uri.parse("package:" + AppStart.DOWNLOAD_PROVIDER), intent.getData());
	}

	@Test
	public void sampleSizeCalculator() {
		ImageSize fallback = new ImageSize(800, 600);
		// A width or height of 0 or below is replaced by the fallback's value, so 480x0 becomes
		// 480x600 and -1x300 becomes 800x300.
		assertSize(480, 600, SampleSizeCalculator.resolveTargetSize(target(480, 0), fallback));
		assertSize(800, 300, SampleSizeCalculator.resolveTargetSize(target(-1, 300), fallback));

		ImageSize image = new ImageSize(2000, 500);
		ImageSize square = new ImageSize(250, 250);
		// 2000x500 into 250x250 is 8 times too wide and 2 times too tall. FIT_INSIDE expects the
		// larger ratio, 8, or 4 when limited to powers of two. CROP expects the smaller ratio, 2,
		// or 1.
		assertEquals(4, SampleSizeCalculator.computeSampleSize(image, square, ViewScaleType.FIT_INSIDE, true));
		assertEquals(8, SampleSizeCalculator.computeSampleSize(image, square, ViewScaleType.FIT_INSIDE, false));
		assertEquals(1, SampleSizeCalculator.computeSampleSize(image, square, ViewScaleType.CROP, true));
		assertEquals(2, SampleSizeCalculator.computeSampleSize(image, square, ViewScaleType.CROP, false));
		assertEquals(1, SampleSizeCalculator.computeSampleSize(new ImageSize(100, 100), square, ViewScaleType.FIT_INSIDE, false));
		// 5000 wide into its own size: only the 2048 texture limit raises the scale.
		ImageSize wide = new ImageSize(5000, 100);
		// 5000 / 2048 is about 2.44, so the limit gives 3 when rounded up and 4 when rounded up to
		// a power of two.
		assertEquals(4, SampleSizeCalculator.computeSampleSize(wide, wide, ViewScaleType.FIT_INSIDE, true));
		assertEquals(3, SampleSizeCalculator.computeSampleSize(wide, wide, ViewScaleType.CROP, false));

		assertEquals(3, SampleSizeCalculator.computeMaxSampleSize(new ImageSize(5000, 1000)));
		assertEquals(1, SampleSizeCalculator.computeMaxSampleSize(new ImageSize(2048, 2048)));

		ImageSize photo = new ImageSize(1000, 500);
		ImageSize box = new ImageSize(200, 200);
		// 1000x500 into 200x200: FIT_INSIDE takes 200/1000 = 0.2, so the whole image fits. CROP
		// takes 200/500 = 0.4, so the box is covered.
		assertEquals(0.2f, SampleSizeCalculator.computeScale(photo, box, ViewScaleType.FIT_INSIDE, false), 1e-6f);
		assertEquals(0.4f, SampleSizeCalculator.computeScale(photo, box, ViewScaleType.CROP, false), 1e-6f);
		ImageSize small = new ImageSize(100, 50);
		// 100x50 would need a factor of 2 to fit: with the last argument false the scale stops at
		// 1, and with true it grows to 2.
		assertEquals(1f, SampleSizeCalculator.computeScale(small, box, ViewScaleType.FIT_INSIDE, false), 0f);
		assertEquals(2f, SampleSizeCalculator.computeScale(small, box, ViewScaleType.FIT_INSIDE, true), 1e-6f);
		assertEquals(1f, SampleSizeCalculator.computeScale(box, box, ViewScaleType.CROP, true), 0f);
	}

	@Test
	public void downloadInfoDao() {
		DownloadInfoDao dao = VideoDatabaseHelper.getInstance(context).getDownloadDao();
		dao.insert(new DownloadInfo(7));
		dao.insert(new DownloadInfo(9));
		DownloadInfo found = dao.findByDownloadId(7);
		assertEquals(7, found.getDownloadId());
		// A DownloadInfo built from an id alone starts as STATUS_PENDING.
		assertEquals(DownloadStatus.STATUS_PENDING, found.getStatus());
		assertNull(dao.findByDownloadId(8));
		// findDownloads(true) lists both here but leaves out 7 once it is marked successful;
		// findDownloads(false) keeps it, with 7 before 9.
		assertEquals(2, dao.findDownloads(true).size());

		// updateStatus returns the number of rows changed: 1 for the recorded 7, and 0 for 8,
		// which was never inserted.
		assertEquals(1, dao.updateStatus(new DownloadInfo(7, null, DownloadStatus.STATUS_SUCCESSFUL)));
		assertEquals(0, dao.updateStatus(new DownloadInfo(8, null, DownloadStatus.STATUS_FAILED)));
		assertEquals(DownloadStatus.STATUS_SUCCESSFUL, dao.findByDownloadId(7).getStatus());
		assertEquals(Arrays.asList(new DownloadInfo(9)), dao.findDownloads(true));
		assertEquals(Arrays.asList(new DownloadInfo(7), new DownloadInfo(9)), dao.findDownloads(false));

		assertTrue(dao.deleteByDownloadId(7));
		assertFalse(dao.deleteByDownloadId(7));
		assertNull(dao.findByDownloadId(7));
		assertEquals(Arrays.asList(new DownloadInfo(9)), dao.findDownloads(false));
	}

	@Test
	public void downloadManagerHelper() {
		DownloadManager manager = context.getSystemService(DownloadManager.class);
		// enqueue goes through DownloadProviderShadow, so the id is not 0 and the helper's query
		// returns real rows.
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://v.com/a.mp4")).setTitle("My video"));
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
		// The status is set on the stored request, the object the shadow's query reads, so the
		// helper sees STATUS_RUNNING.
		request.setStatus(DownloadManager.STATUS_RUNNING);
		DownloadManagerHelper helper = new DownloadManagerHelper(context);
		DownloadInfo info = helper.findById(id);
		assertEquals(id, info.getDownloadId());
		assertEquals(DownloadStatus.STATUS_RUNNING, info.getStatus());
		assertNull(helper.findById(id + 1));

		assertEquals(1, helper.removeByIds(id));
		assertNull(helper.findById(id));
	}

	private static ImageAware target(int width, int height) {
		return new NonViewAware(new ImageSize(width, height), ViewScaleType.CROP);
	}

	private static void assertSize(int width, int height, ImageSize size) {
		assertEquals(width + "x" + height, size.getWidth() + "x" + size.getHeight());
	}
}
