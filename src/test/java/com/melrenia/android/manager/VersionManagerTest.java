package com.melrenia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melrenia.android.slicemap.FileUtil;
import com.melrenia.android.slicemap.vo.Version;
import com.melrenia.android.util.DesCSharp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** version.bin is written DES-encrypted and read back (DesCSharp with EDecrypt's key). */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

	@Test
	public void versionFileRoundTripsEncrypted() throws Exception {
		Version v = new Version();
		v.setVersion("V2.0");
		v.setIsUpdate(true);
		v.setNotes("修复问题");
		v.setDownloadUrl("apk/safenavi.apk");
		VersionManager vm = VersionManager.getInstance();
		vm.setVersion(v);
		vm.updateLastShowTime(true);
		long shown = v.getLastShowTime();

		File file = new File(FileUtil.getAppRootPath() + "user" + File.separator + "version.bin");
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertFalse(stored.contains("safenavi.apk"));

		vm.setVersion(null);
		vm.readVersion();
		Version read = vm.getVersion();
		assertEquals("V2.0", read.getVersion());
		assertEquals("修复问题", read.getNotes());
		assertEquals(shown, read.getLastShowTime());
		assertTrue(read.isCancel());
	}

	@Test
	public void signatureCoversEveryParameterInAnyOrder() throws Exception {
		Map<String, String> a = new HashMap<String, String>();
		a.put("token", "T1");
		a.put("tick", "1000");
		a.put("acount", "10.0");
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("acount", "10.0");
		b.put("tick", "1000");
		b.put("token", "T1");
		assertEquals(DesCSharp.getVerify(a), DesCSharp.getVerify(b));
		b.put("acount", "11.0");
		assertNotEquals(DesCSharp.getVerify(a), DesCSharp.getVerify(b));
	}
}
