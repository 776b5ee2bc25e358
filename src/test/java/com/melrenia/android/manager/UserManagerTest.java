/*
 * Checks that UserManager writes the user to user/user.bin under the app root without the token in
 * plain text and reads it back, and that DesCSharp.getVerify signs a parameter map whatever its
 * key order. setUser writes the file; setUser(null) drops the user in memory, so readUser must
 * rebuild it from the file. clear runs last.
 */
package com.melrenia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.melrenia.android.bean.User;
import com.melrenia.android.slicemap.FileUtil;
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

/** user.bin is written DES-encrypted (DesCSharp, EDecrypt's key) and read back; requests are signed. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Test
	public void userFileRoundTripsEncrypted() throws Exception {
		User u = new User();
		u.setUserName("13800000000");
		u.setName("张三");
		u.setToken("TOKEN-42");
		u.setBalance(12.5f);
		u.setPassword("e14fcd72fc01736928c70c08a0328de5");
		UserManager.getInstance().setUser(u);

		File file = new File(FileUtil.getAppRootPath() + "user" + File.separator + "user.bin");
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The raw bytes, read as UTF-8, must not contain the token.
		assertFalse(stored.contains("TOKEN-42"));

		UserManager.getInstance().setUser(null);
		UserManager.getInstance().readUser();
		User read = UserManager.getInstance().getUser();
		assertEquals("张三", read.getName());
		assertEquals("TOKEN-42", read.getToken());
		assertEquals(12.5f, read.getBalance(), 0);
		// The password reads back as an empty string, while name, token and balance come through.
		assertEquals("", read.getPassword());
		UserManager.getInstance().clear();
	}

	@Test
	public void signatureCoversEveryParameterInAnyOrder() {
		Map<String, String> a = new HashMap<String, String>();
		a.put("token", "T1");
		a.put("tick", "1000");
		a.put("acount", "10.0");
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("acount", "10.0");
		b.put("tick", "1000");
		b.put("token", "T1");
		// A HashMap and a LinkedHashMap with the same entries in other orders sign alike, so order
		// does not count; changing one value changes the signature.
		assertEquals(DesCSharp.getVerify(a), DesCSharp.getVerify(b));
		b.put("acount", "11.0");
		assertNotEquals(DesCSharp.getVerify(a), DesCSharp.getVerify(b));
	}
}
