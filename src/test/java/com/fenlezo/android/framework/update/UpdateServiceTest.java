/*
 * Feeds checkVersionSync a JSON version record and checks that an update is offered only for a
 * higher version code.
 */
package com.fenlezo.android.framework.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.ServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	/** The manifest's versionCode is 1. */
	@Test
	public void onlyANewerVersionIsOffered() throws Exception {
		// In the JSON text the description holds an escaped backslash, so after parsing it keeps a
		// literal backslash and n, not a line break.
		String soft = "{\"version_code\":%d,\"description\":\"1. 楼层导购\\\\n2. 修复\",\"must_update\":true,\"url\":\"http://d.example/dl/a.apk\"}";
		RemoteStableVersion.Partner newer = ServiceManager.getUpdateService().checkVersionSync(new JSONObject(String.format(soft, 2)));
		assertEquals(2, newer.remoteVersionCode);
		assertEquals("1. 楼层导购\\n2. 修复", newer.description);
		assertTrue(newer.mustUpdate);
		// An equal version code gives null, so only a strictly newer one is offered.
		assertNull(ServiceManager.getUpdateService().checkVersionSync(new JSONObject(String.format(soft, 1))));
	}
}
