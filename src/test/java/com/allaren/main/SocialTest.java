/*
 * Drives the app's social screens under Robolectric by clicking views and reading what they show,
 * then checks the records the backend keeps in State's lists. Each test starts from a freshly
 * reset backend, adds any extra users, follows or comments straight into State, and then logs in
 * as user "1". Clicks that reach the backend are followed by Host.settle before anything is
 * asserted. The row and shows helpers find a list row by exact text, and comment, fan and follow
 * build the same map records the backend reads.
 */
package com.allaren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import backend.Backend;
import backend.State;

/** Social: write a post, post detail, articles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geo.class, qualifiers = "w360dp-h1600dp")
public class SocialTest {

	/**
	 * Runs before every test: starting and resetting the backend gives each test the same data, so
	 * records one test adds never leak into the next.
	 */
	@Before
	public void seed() {
		Backend.start();
		Backend.reset();
	}

	/**
	 * Covers location, remind, QQ share and upload in one post, then checks each effect in the UI
	 * and in State.
	 */
	@Test
	public void publishPostWithPhotoPlaceAndRemindedFriend() throws Exception {
		follow("2", "1"); // Lily follows the demo user: she is on his remind list
		Activity home = Host.login("demo@sandbag.test", "abc123");
		PostActivity post = write(home, "今天打了三组沙袋");
		// The fix is placed before the location button is clicked, so the dialog's confirm joins
		// the three region names: "广东省" + "深圳市" + "南山区" gives the expected address text.
		Host.place(22.54, 113.93, "广东省", "深圳市", "南山区");
		post.findViewById(R.id.ll_location).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
		Host.settle();
		assertEquals("广东省深圳市南山区", ((TextView) post.findViewById(R.id.tv_address)).getText().toString());

		post.findViewById(R.id.ll_aite).performClick();
		// The remind list is not empty because user 2 was made a follower of user 1 before login;
		// its first row is that follower.
		Activity remind = Host.next();
		RecyclerView people = (RecyclerView) remind.findViewById(R.id.id_circleRecyclerview);
		people.getChildAt(0).findViewById(R.id.cd_circle).performClick();
		remind.findViewById(R.id.ll_back).performClick();
		// Going back returns a post screen, and the reference is replaced with the one Host.next
		// gives before posting.
		post = (PostActivity) Host.next();
		post.findViewById(R.id.ll_qq).performClick(); // share it to QQ as well
		post.findViewById(R.id.ll_post).performClick();
		Host.settle();
		assertTrue(post.isFinishing());
		HomeTest.sharedWithoutLogin();
		// One shared platform earns 5 points; the two-platform test expects 10 for two.
		assertEquals(5, State.pointsOf("1"));

		Host.resume(home);
		assertTrue(Host.texts(home).contains("今天打了三组沙袋"));
		assertTrue(Host.texts(home).contains("广东省深圳市南山区"));
		// The list is empty after reset (the validation test asserts this), so index 0 is the post
		// just published and its id names the uploaded picture.
		Map<String, Object> p = State.posts.get(0);
		assertNotNull(State.files.get("/sandbag/pictures/uploadPictures/article" + p.get("id") + ".jpg"));
		// messageType "1" is the remind message: exactly one went to the reminded user.
		assertEquals(1, State.where(State.where(State.messages, "userId", "2"), "messageType", "1").size());
	}

	@Test
	public void publishPostWithAGalleryPhotoAlone() throws Exception {
		PostActivity post = write(Host.login("demo@sandbag.test", "abc123"), "一张照片");
		post.findViewById(R.id.ll_post).performClick();
		Host.settle();
		assertTrue(post.isFinishing());
		assertNotNull(State.files.get("/sandbag/pictures/uploadPictures/article" + State.posts.get(0).get("id") + ".jpg"));
	}

	@Test
	public void postSharedToTwoPlatformsEarnsPointsForBoth() throws Exception {
		// Registers a package under WeChat's package name in the shadow package manager before the
		// post screen opens, so the WeChat share choice finds an installed client.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		PostActivity post = write(Host.login("demo@sandbag.test", "abc123"), "分享到两处");
		post.findViewById(R.id.ll_qq).performClick();
		post.findViewById(R.id.ll_wechat).performClick();
		post.findViewById(R.id.ll_post).performClick();
		Host.settle();
		// Two platforms at 5 points each: 2 × 5 = 10.
		assertEquals(10, State.pointsOf("1"));
	}

	@Test
	public void commentReplyDeleteLikeFollowOnPost() {
		// Seeds user 2's comment so that a reply to it can be tested later in this test.
		comment("702", "2", "加油"); // Lily's comment on her own post
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tab_circle).performClick();
		home.findViewById(R.id.ll_theNews).performClick();
		Host.settle();
		// The news row is found by its author's name, and its comment button opens the detail
		// screen.
		row(home, R.id.circleRecyclerview, "Lily").findViewById(R.id.ll_comments).performClick();
		DetailActivity detail = (DetailActivity) Host.next();
		EditText text = (EditText) detail.findViewById(R.id.et_comment);
		text.setText("好样的");
		detail.findViewById(R.id.btn_comment).performClick();
		Host.settle();
		// The result is not used: row throws AssertionError when no row shows the text, so the
		// call alone asserts that the new comment is listed.
		row(detail, R.id.circle_commentsRecyclerview, "好样的");

		// Tapping a comment makes it the reply target, and the input hint changes to the comment
		// author's name with "@".
		row(detail, R.id.circle_commentsRecyclerview, "加油").findViewById(R.id.ll_all).performClick();
		assertEquals("@Lily", text.getHint().toString());
		text.setText("谢谢");
		detail.findViewById(R.id.btn_comment).performClick();
		Host.settle();
		View reply = row(detail, R.id.circle_commentsRecyclerview, "谢谢");
		assertEquals("@Lily", ((TextView) reply.findViewById(R.id.tv_commentName)).getText().toString());
		// The count of 2 covers the two comments sent on user 2's post in this test, the plain one
		// and the reply, both as messageType "2".
		assertEquals(2, State.where(State.where(State.messages, "userId", "2"), "messageType", "2").size());

		row(detail, R.id.circle_commentsRecyclerview, "好样的").findViewById(R.id.tv_delete).performClick();
		Host.settle();
		// After the delete, the deleted comment is gone, while the next line checks that the reply
		// is still there.
		assertFalse(shows(detail.findViewById(R.id.circle_commentsRecyclerview), "好样的"));
		row(detail, R.id.circle_commentsRecyclerview, "谢谢");

		detail.findViewById(R.id.ll_zan).performClick();
		Host.settle();
		// The like count goes from nothing to "1", because the seed data has no likes on this
		// post.
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());

		detail.findViewById(R.id.ll_gz).performClick();
		Host.settle();
		assertEquals(detail.getString(R.string.btn_ygz), ((TextView) detail.findViewById(R.id.tv_ygz)).getText().toString());
		// The follow is stored with the follower as userId and the followed user as partyId, the
		// same order the follow helper uses.
		assertEquals(1, State.where(State.where(State.follows, "userId", "1"), "partyId", "2").size());
	}

	@Test
	public void readCommentLikeCollectArticleAndFindItInCollection() {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tab_found).performClick();
		home.findViewById(R.id.ll_moreArticle).performClick();
		Activity more = Host.next();
		// The article row shows its date as month and day, in the "03月01日" form.
		assertTrue(shows(row(more, R.id.articleRecyclerview, "五分钟学会标准直拳"), "03月01日"));
		row(more, R.id.articleRecyclerview, "五分钟学会标准直拳").findViewById(R.id.ll_article).performClick();
		ArticleActivity article = (ArticleActivity) Host.next();
		assertEquals("五分钟学会标准直拳", ((TextView) article.findViewById(R.id.tv_detail)).getText().toString());
		WebView page = (WebView) article.findViewById(R.id.web_view);
		// Robolectric does not render a WebView, so the article body is checked in the HTML last
		// passed to loadDataWithBaseURL.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("直拳是一切拳法的基础"));

		// The first child of the comments list is the header row that holds the comment, like and
		// more buttons.
		View header = ((RecyclerView) article.findViewById(R.id.circle_commentsRecyclerview)).getChildAt(0);
		header.findViewById(R.id.ll_comments).performClick();
		((EditText) article.findViewById(R.id.et_comment)).setText("学到了");
		article.findViewById(R.id.btn_comment).performClick();
		Host.settle();
		row(article, R.id.circle_commentsRecyclerview, "学到了").findViewById(R.id.img_commentshead).performClick();
		// The commenter's avatar starts PersonalActivity; the test reads the started intent
		// instead of taking the activity.
		assertEquals(PersonalActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

		// The header is fetched again after each settle, because the list may have bound new row
		// views and the old reference could be detached.
		header = ((RecyclerView) article.findViewById(R.id.circle_commentsRecyclerview)).getChildAt(0);
		header.findViewById(R.id.ll_zan).performClick();
		Host.settle();
		assertEquals("1", ((TextView) article.findViewById(R.id.tv_zan)).getText().toString());
		header = ((RecyclerView) article.findViewById(R.id.circle_commentsRecyclerview)).getChildAt(0);
		// ll_more is the step that collects the article: the collection screen opened below must
		// list it.
		header.findViewById(R.id.ll_more).performClick();
		Host.settle();

		// Goes back to the home activity and opens the collection through the me screen and its
		// settings screen.
		home.findViewById(R.id.tv_me).performClick();
		Host.next().findViewById(R.id.ll_set).performClick();
		Host.next().findViewById(R.id.ll_collection).performClick();
		Activity collection = Host.next();
		List<String> shown = Host.texts(collection);
		assertTrue(shown.contains("五分钟学会标准直拳"));
		// An article that was never collected must be absent, so the screen shows only this user's
		// collection.
		assertFalse(shown.contains("沙袋训练一小时消耗多少热量"));
	}

	@Test
	public void filterArticlesByCatalogueAndTag() {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tab_found).performClick();
		home.findViewById(R.id.ll_moreArticle).performClick();
		Activity more = Host.next();
		more.findViewById(R.id.ll_imgScreen).performClick();
		Host.settle();
		more.findViewById(R.id.two_one).performClick(); // 拳击技巧
		Host.settle();
		row(more, R.id.threeRecyclerview, "进阶").performClick();
		more.findViewById(R.id.one_new).performClick();
		more.findViewById(R.id.ll_imgScreen).performClick();
		Host.settle();
		assertEquals(1, ((RecyclerView) more.findViewById(R.id.articleRecyclerview)).getAdapter().getItemCount());
		assertTrue(Host.texts(more).contains("组合拳的呼吸节奏"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void remindSomeoneLoadedByScrolling() throws Exception {
		// With i = 10 the id is "90" + 10 = "9010", the id the last assertion expects.
		for (int i = 1; i <= 10; i++)
			fan("90" + i, "粉丝" + i); // ten fans: the remind list's first page holds nine
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tab_circle).performClick();
		home.findViewById(R.id.img_write).performClick();
		PostActivity post = (PostActivity) Host.next();
		((EditText) post.findViewById(R.id.et_content)).setText("提醒第十位");
		post.findViewById(R.id.ll_imageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_xiangce).performClick();
		Host.pickImage(post);
		post.findViewById(R.id.ll_aite).performClick();
		Activity remind = Host.next();
		// The first scroll to the end loads the next page, growing the adapter from nine fans to
		// ten.
		scrollToEnd((RecyclerView) remind.findViewById(R.id.id_circleRecyclerview));
		assertEquals(10, ((RecyclerView) remind.findViewById(R.id.id_circleRecyclerview)).getAdapter().getItemCount());
		// A second scroll brings the tenth row into view, because row only searches the rows the
		// list has laid out.
		scrollToEnd((RecyclerView) remind.findViewById(R.id.id_circleRecyclerview));
		row(remind, R.id.id_circleRecyclerview, "粉丝10").findViewById(R.id.cd_circle).performClick();
		remind.findViewById(R.id.ll_back).performClick();
		post = (PostActivity) Host.next();
		post.findViewById(R.id.ll_post).performClick();
		Host.settle();
		assertEquals(1, State.where(State.messages, "messageType", "1").size());
		// The only remind message goes to the tenth fan, the one loaded by scrolling.
		assertEquals("9010", State.where(State.messages, "messageType", "1").get(0).get("userId"));
	}

	@Test
	public void postNeedsTextAndPhoto() {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tab_circle).performClick();
		home.findViewById(R.id.img_write).performClick();
		PostActivity post = (PostActivity) Host.next();
		post.findViewById(R.id.ll_post).performClick();
		// The empty-text toast is read without settling, so this check happens on the screen
		// before any backend call.
		assertEquals(post.getString(R.string.tv_context), ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_content)).setText("没有图");
		post.findViewById(R.id.ll_post).performClick();
		Host.settle();
		assertEquals(post.getString(R.string.tv_insert), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		assertTrue(State.posts.isEmpty());
	}

	@Test
	public void commentNeedsText() {
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tab_circle).performClick();
		home.findViewById(R.id.ll_theNews).performClick();
		Host.settle();
		// a coach's post without a picture
		row(home, R.id.circleRecyclerview, "女生练拳先练好站架和呼吸").findViewById(R.id.cv_circle).performClick();
		DetailActivity detail = (DetailActivity) Host.next();
		detail.findViewById(R.id.ll_comments).performClick();
		detail.findViewById(R.id.btn_comment).performClick();
		Host.settle();
		assertEquals(detail.getString(R.string.tv_content), ShadowToast.getTextOfLatestToast());
		assertTrue(State.comments.isEmpty());
	}

	@Test
	public void commentSentWhileOfflineShowsTheErrorAndCanBeSentAgain() throws Exception {
		Host.login("demo@sandbag.test", "abc123");
		DetailActivity detail = Host.start(DetailActivity.class, new Intent().putExtra("yujian_articleDetail", "702"));
		detail.findViewById(R.id.ll_comments).performClick();
		EditText text = (EditText) detail.findViewById(R.id.et_comment);
		text.setText("好样的");
		// The finally block turns the server back on even if the click throws, so later steps and
		// tests are not left offline.
		Host.serverDown(true);
		try {
			detail.findViewById(R.id.btn_comment).performClick();
			Host.settle();
		} finally {
			Host.serverDown(false);
		}
		assertEquals(detail.getString(R.string.core_net_error), ShadowToast.getTextOfLatestToast());
		assertEquals("好样的", text.getText().toString());
		detail.findViewById(R.id.btn_comment).performClick();
		Host.settle();
		row(detail, R.id.circle_commentsRecyclerview, "好样的");
	}

	@Test
	public void commentsWithADollarSignAreShown() {
		comment("702", "2", "5$一组");
		comment("501", "2", "5$一组");
		// The comment helper always writes kind "article"; switching the second record to "doc"
		// attaches it to article 501 instead of a post.
		State.comments.get(1).put("kind", "doc");
		Host.login("demo@sandbag.test", "abc123");
		// The same comment text must show both on the post detail screen and on the article
		// screen.
		row(Host.start(DetailActivity.class, new Intent().putExtra("yujian_articleDetail", "702")), R.id.circle_commentsRecyclerview, "5$一组");
		row(Host.start(ArticleActivity.class, new Intent().putExtra("yujian_docId", "501")), R.id.circle_commentsRecyclerview, "5$一组");
	}

	@Test
	public void collectionShowsItsArticlesAgainAfterAnEmptyFilter() {
		// Collects article 501 for user 1 directly in State, as a praises record of kind
		// "collect".
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("kind", "collect");
		c.put("targetId", "501");
		c.put("userId", "1");
		State.praises.add(c);
		Activity home = Host.login("demo@sandbag.test", "abc123");
		home.findViewById(R.id.tv_me).performClick();
		Host.next().findViewById(R.id.ll_set).performClick();
		Host.next().findViewById(R.id.ll_collection).performClick();
		Activity collection = Host.next();
		for (int catalogue : new int[] { R.id.two_two, R.id.two_one }) { // 燃脂减重: none collected, then 拳击技巧
			collection.findViewById(R.id.ll_imgScreen).performClick();
			Host.settle();
			collection.findViewById(catalogue).performClick();
			Host.settle();
			collection.findViewById(R.id.ll_imgScreen).performClick();
			Host.settle();
		}
		// After a catalogue with no collected articles, picking one that has them must show the
		// article again.
		assertTrue(Host.texts(collection).contains("五分钟学会标准直拳"));
	}

	/** From the circle tab, a new post with this text and a photo from the gallery, shown once Glide has loaded it. */
	private static PostActivity write(Activity home, String text) throws Exception {
		home.findViewById(R.id.tab_circle).performClick();
		home.findViewById(R.id.img_write).performClick();
		PostActivity post = (PostActivity) Host.next();
		((EditText) post.findViewById(R.id.et_content)).setText(text);
		post.findViewById(R.id.ll_imageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_xiangce).performClick();
		Host.pickImage(post);
		ImageView shown = (ImageView) post.findViewById(R.id.img_post);
		// Polls for up to 10 seconds of wall-clock time until the picked image has a drawable; if
		// time runs out it returns anyway, and the caller's later checks fail instead.
		for (long end = System.currentTimeMillis() + 10000; shown.getDrawable() == null && System.currentTimeMillis() < end;) {
			Host.settle(); // Glide loads the file on its own threads
		}
		return post;
	}

	/** The row of a list that shows this text. */
	private static View row(Activity a, int list, String text) {
		RecyclerView rv = (RecyclerView) a.findViewById(list);
		for (int i = 0; i < rv.getChildCount(); i++)
			if (shows(rv.getChildAt(i), text))
				return rv.getChildAt(i);
		throw new AssertionError("no row shows " + text + " in " + Host.texts(a));
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals the given string;
	 * partial matches do not count.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Adds a comment record the way the backend stores one, with a fresh id and timestamp from
	 * State, attached to a post by kind "article".
	 */
	private static void comment(String postId, String authorId, String text) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", State.nextId());
		c.put("kind", "article");
		c.put("targetId", postId);
		c.put("authorId", authorId);
		c.put("content", text);
		c.put("createdTime", State.stamp());
		State.comments.add(c);
	}

	/** Scrolls a list to its last row, as a finger would, and lets it come to rest. */
	private static void scrollToEnd(RecyclerView rv) {
		// The main looper is idled 20 × 100 ms, which is 2 s of simulated time, so the smooth
		// scroll finishes; settle then lets any page load it started complete.
		rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
		for (int i = 0; i < 20; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Host.settle();
	}

	/** A user who follows the demo user. */
	private static void fan(String id, String nickname) {
		// The empty avatar URL gives the row no picture to load; the follow makes this user a
		// follower of user 1 and so a candidate to remind.
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userId", id);
		u.put("nickname", nickname);
		u.put("headPhotoUrl", "");
		State.users.put(id, u);
		follow(id, "1");
	}

	private static void follow(String userId, String partyId) {
		// userId follows partyId.
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userId", userId);
		f.put("partyId", partyId);
		State.follows.add(f);
	}
}
