/*
 * Checks the update flow: the backend is seeded with a newer app version, MainUI asks whether to
 * update, and accepting starts VersionUpdateService, which downloads the package and asks for it
 * to be installed. The service is driven by hand from the start intent recorded on MainUI.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevio.qh.service.VersionUpdateService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;

public class UpdateTest extends AppTestBase {

	@BeforeClass
	public static void startBackendWithANewerVersion() throws IOException {
		// Only the app version in the seed is raised, and the backend is started once for the
		// whole class.
		startBackend(seed -> seed.getAsJsonObject("app").addProperty("version", "2.2"));
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() {
		// External storage reads as mounted, and the files directory reports 1000 blocks, all free
		// and available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// the question comes before the buttons
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
		ViewGroup box = (ViewGroup) ok.getParent();
		assertTrue(box.indexOfChild(box.findViewById(R.id.message)) < box.indexOfChild(ok));
		ok.performClick();
		// Accepting only records the service start, with the new version as nVersion; Robolectric
		// does not run it.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals("2.2", start.getStringExtra("nVersion"));
		assertTrue(MainUI.isVersionUpdate);

		// startCommand with flags 0 and start id 1 runs the download into qh plus the version plus
		// .apk.
		Robolectric.buildService(VersionUpdateService.class, start).create().startCommand(0, 1);
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qh2.2.apk");
		// The install screen is started from the service, so it is read from the application's
		// shadow rather than MainUI's.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
	}
}
