package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.State;

/** Social: write a post, post detail, articles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geo.class, qualifiers = "w360dp-h1600dp")
public class Social8Test {

	@Before
	public void seed() {
		Backend.start();
		Backend.reset();
	}

	@Test
	public void publishPostWithPhotoPlaceAndRemindedFriend() throws Exception {
		follow("2", "1"); // Lily follows the demo user: she is on his remind list
		Activity home = Host.login("demo@sandbag.test");
		home.findViewById(R.id.tab_circle).performClick();
		home.findViewById(R.id.img_write).performClick();
		PostActivity post = (PostActivity) Host.next();
		((EditText) post.findViewById(R.id.et_content)).setText("今天打了三组沙袋");
		post.findViewById(R.id.ll_imageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_xiangce).performClick();
		Host.pick(post, picture());
		Host.place(22.54, 113.93, "广东省", "深圳市", "南山区");
		post.findViewById(R.id.ll_location).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
		Host.settle();
		assertEquals("广东省深圳市南山区", ((TextView) post.findViewById(R.id.tv_address)).getText().toString());

		post.findViewById(R.id.ll_aite).performClick();
		Activity remind = Host.next();
		RecyclerView people = (RecyclerView) remind.findViewById(R.id.id_circleRecyclerview);
		people.getChildAt(0).findViewById(R.id.cd_circle).performClick();
		remind.findViewById(R.id.ll_back).performClick();
		post = (PostActivity) Host.next();
		post.findViewById(R.id.ll_post).performClick();
		Host.settle();
		assertTrue(post.isFinishing());

		Host.resume(home);
		assertTrue(Host.texts(home).contains("今天打了三组沙袋"));
		assertTrue(Host.texts(home).contains("广东省深圳市南山区"));
		Map<String, Object> p = State.posts.get(0);
		assertNotNull(State.files.get("/sandbag/pictures/uploadPictures/article" + p.get("id") + ".jpg"));
		assertEquals(1, State.where(State.where(State.messages, "userId", "2"), "messageType", "1").size());
	}

	private static void follow(String userId, String partyId) {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userId", userId);
		f.put("partyId", partyId);
		State.follows.add(f);
	}

	private static File picture() throws Exception {
		File f = File.createTempFile("picture", ".png");
		FileOutputStream o = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return f;
	}
}
