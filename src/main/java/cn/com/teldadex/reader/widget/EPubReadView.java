/*
 * Shows an EPUB book as a horizontal pager with one web page per spine chapter, and keeps reading
 * position, styles, decorations and text-to-speech state in step across those pages. applySettings
 * stores the book and callback, filters the spine and hands it to pageAdapter, whose binding loads
 * each chapter URL; shouldInterceptRequest then serves bundled assets, archive entries and remote
 * HTML, rewriting chapter HTML with the current style properties. When a page finishes loading,
 * onContentLoaded runs updatePageView, which applies a pending navigation, TTS read or locator
 * request and redraws every stored decoration group. cssProperties and decorations are the shared
 * model that setters push to attached pages and reapply to pages loaded later, while
 * locatorsByHref caches page numbers that style and configuration changes reset and
 * refreshLocatorsTask recomputes 500 ms later. Touch interception enforces pageLimit and turns
 * vertical drags into add or remove locator requests.
 */
package cn.com.teldadex.reader.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.epub.R;
import cn.com.teldadex.reader.WebReader;
import cn.com.teldadex.reader.common.decoration.Decoration;
import cn.com.teldadex.reader.common.location.Locator;
import cn.com.teldadex.reader.epub.EpubBook;
import cn.com.teldadex.reader.epub.model.el.Content;
import cn.com.teldadex.reader.epub.model.el.Item;
import cn.com.teldadex.reader.epub.model.el.NavPoint;
import cn.com.teldadex.reader.epub.model.el.Spine;
import cn.com.teldadex.reader.model.ClickEvent;
import cn.com.teldadex.reader.model.LocatorEx;
import cn.com.teldadex.reader.model.Selection;
import cn.com.teldadex.reader.widget.pager2.NestedPagerView;
import cn.com.teldadex.util.IoUtils;
import cn.com.teldadex.util.ParseUtils;
import cn.com.teldadex.util.UriUtils;
import html.HtmlRewriter;
import web.CommandHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class EPubReadView extends NestedPagerView implements WebReader {

	/**
	 * Chrome major versions below this switch the view to pager mode 1, the compat CSS and script
	 * assets, compat HTML rewriting, and turn off the handling of vertical drags.
	 */
	public static final int COMPAT_CHROME_VERSION = 50;
	/**
	 * Used only by shouldInterceptRequest to rewrite chapter HTML with cssProperties before the
	 * web view sees it.
	 */
	private final HtmlRewriter htmlRewriter = new HtmlRewriter();
	/**
	 * Style properties currently in force: setProperties and callFunction add them, the removal
	 * methods drop them, and shouldInterceptRequest passes them to the rewriter so that a chapter
	 * loaded later starts with the same styles.
	 */
	private final Map<String, String> cssProperties = new HashMap<>();
	/**
	 * Decoration lists keyed by group name; this map is the model, and updatePageView redraws
	 * every group on each page once it has loaded.
	 */
	private final Map<String, List<Decoration>> decorations =
			new HashMap<>();
	/**
	 * LocatorEx entries keyed by chapter href; a page of -1 marks a stale page number that
	 * getVisibleLocator recomputes with findPageOfText before comparing.
	 */
	private final Map<String, List<LocatorEx>> locatorsByHref =
			new HashMap<>();
	/**
	 * Its id joins Integer.MAX_VALUE and "foreground"; its locator holds the last spoken position,
	 * which ttsReadCurrent resumes from, refreshAfterStyleChange navigates back to, and isReady
	 * clears.
	 */
	private final Decoration ttsDecoration = new Decoration(String.format("%s-%s", Integer.MAX_VALUE, "foreground"), null, new Decoration.Foreground(Color.BLUE, true));
	/**
	 * Asset file name to file contents, so each bundled CSS or script file is read from assets at
	 * most once per view.
	 */
	private final Map<String, String> assetCache = new HashMap<>();
	private EpubBook book;
	private ReaderEventCallback readerCallback;
	/*
	 * Location to show once its chapter becomes the current page.
	 */
	private Locator pendingLocator;
	/*
	 * Callback waiting for the current page to load before the visible locator is resolved.
	 */
	private ValueCallback<LocatorEx> pendingLocatorCallback;
	/*
	 * TTS callback waiting for the next chapter to load.
	 */
	private ValueCallback<Locator> pendingTtsCallback;
	/**
	 * The autoPlay flag saved together with pendingTtsCallback, so the read that resumes after a
	 * chapter change uses the same mode.
	 */
	private boolean ttsAutoPlay;

	/**
	 * Highest adapter index the user may reach; the default Integer.MAX_VALUE means no limit,
	 * setCurrentItemLimited refuses anything above it, and the touch code blocks swipes past it.
	 */
	@IntRange(from = 0)
	private int pageLimit = Integer.MAX_VALUE;

	/**
	 * Each constructor ends in init(); field initializers run after super() returns, so
	 * pageAdapter already exists when init() passes it to setAdapter.
	 */
	public EPubReadView(Context context) {
		super(context);
		init();
	}

	public EPubReadView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EPubReadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public EPubReadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		invalidateLocatorPages();
		resetHighlightLayers();
		if (null != readerCallback) {
			readerCallback.onConfigChanged(newConfig);
		}
	}

	/**
	 * Clear highlight layers, then load persisted decorations.
	 */
	private void resetHighlightLayers() {
		// Only the highlight, search and tts groups are handled: each is cleared on every attached
		// page and then redrawn from the stored list with an empty old list, so the whole stored
		// list is drawn fresh.
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = childAt.findViewById(R.id.webView);
				renderView.clearDecorations("highlight");
				renderView.clearDecorations("search");
				renderView.clearDecorations("tts");
				renderView.updateDecorations("highlight", new ArrayList<>(), decorations.get("highlight"));
				renderView.updateDecorations("search", new ArrayList<>(), decorations.get("search"));
				renderView.updateDecorations("tts", new ArrayList<>(), decorations.get("tts"));
			}
		}
	}

	/**
	 * Refresh the state of every attached page.
	 */
	private void updateAllPages() {
		// Run after each page selection, so attached neighbour chapters are moved to their last or
		// first page relative to the new current item.
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = childAt.findViewById(R.id.webView);
				updatePageView(renderView, false);
			}
		}
	}

	/**
	 * @param applyDecoration set decorations if true.
	 */
	private void updatePageView(WebRenderView renderView, boolean applyDecoration) {
		if (renderView.isPageLoaded()) {
			final RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(
					renderView);
			if (null == viewHolder) {
				return;
			}
			final int adapterPosition = viewHolder.getAdapterPosition();
			// Chapters before the current one show their last page and those after show their
			// first, so swiping back lands at a chapter's end and forward at its start; with
			// current item 3, holder 2 shows its last page and holder 4 its first.
			if (adapterPosition < getCurrentItem()) {
				renderView.showLastPage();
			} else if (adapterPosition > getCurrentItem()) {
				renderView.showFirstPage();
			} else {
				// pendingLocator is used only once its chapter is the current one; text is tried
				// before the fragment, page 0 is the fallback, and clearing it stops later loads
				// from scrolling again.
				final Locator locator = pendingLocator;
				if (null != locator) {
					final Locator currentLocator = getCurrentLocator();
					if (locator.getHref().equals(currentLocator.getHref())) {
						final Locator.Text text = locator.getText();
						final Locator.Locations locations = locator.getLocations();
						if (null != text) {
							renderView.scrollToText(text, false);
						} else if (null != locations && !ParseUtils.isEmpty(
								locations.getFragment())) {
							renderView.scrollToFragment(locations.getFragment(), false);
						} else {
							renderView.scrollToPage(0, false, 0);
						}
						pendingLocator = null;
					}
				}
				// Set by ttsReadCurrent when a chapter runs out of speech text; reading resumes
				// here in the chapter that has just become current.
				if (null != pendingTtsCallback) {
					ttsReadCurrent(renderView, ttsAutoPlay, pendingTtsCallback);
				}
				// The field is cleared before the call, so a callback that getVisibleLocator
				// stores again is not wiped afterwards.
				if (null != pendingLocatorCallback) {
					final ValueCallback<LocatorEx> locatorCallback = pendingLocatorCallback;
					pendingLocatorCallback = null;
					getVisibleLocator(locatorCallback);
				}
				// onPageShown posts a call on readerCallback, so it only runs when a callback is
				// set.
				if (null != readerCallback) {
					final int currPage = renderView.getCurrPage();
					onPageShown(renderView, currPage);
				}
			}
			// True only when called from onContentLoaded; each stored group is sent with a null
			// old list, so the freshly loaded page draws the full list.
			if (applyDecoration) {
				for (Map.Entry<String, List<Decoration>> entry : decorations.entrySet()) {
					renderView.updateDecorations(entry.getKey(), null, entry.getValue());
				}
			}
		}
	}

	/**
	 * Walks the TOC tree depth-first and adds (top-level entry, matching entry) for each nav point
	 * whose src, with its fragment removed and resolved against the TOC directory, normalizes to
	 * matchHref; with TOC directory OEBPS, src ch1.xhtml#s2 matches OEBPS/ch1.xhtml, and a node is
	 * added before its children, so matches come out in document order.
	 */
	private void collectNavPoints(List<Pair<NavPoint, NavPoint>> out, NavPoint matchNavPoint, NavPoint navPoint, String matchHref) {
		final Content content = navPoint.getContent();
		if (null != content) {
			final String[] split = content.getSrc().split("#", 2);
			final String absoluteHref = UriUtils.normalize(String.format("%s/%s", book.getTocDir(), split[0]));
			if (matchHref.equals(absoluteHref)) {
				out.add(Pair.create(matchNavPoint, navPoint));
			}
		}

		final List<NavPoint> children = navPoint.getChildren();
		if (ParseUtils.isEmptyList(children)) {
			return;
		}
		for (NavPoint selData : children) {
			collectNavPoints(out, matchNavPoint, selData, matchHref);
		}
	}

	/**
	 * Builds a fresh locator from the manifest item: href and media type from the book, title from
	 * the label of the matching TOC entry when one exists, and an empty Locations so that
	 * locatorForNavPoint can set a fragment without a null check.
	 */
	public static Locator newLocatorForItem(@NonNull EpubBook book, Item item) {
		final Locator locator = new Locator();
		locator.setHref(book.getItemHref(item));
		locator.setType(item.getMediaType());
		final Pair<NavPoint, NavPoint> tocQueryResult = book.findTocForItem(item);
		if (null != tocQueryResult && null != tocQueryResult.second) {
			locator.setTitle(tocQueryResult.second.getNavLabel().getText());
		}
		locator.setLocations(new Locator.Locations());
		return locator;
	}

	public static Locator locatorForItemRef(@NonNull EpubBook book, Spine.ItemRef ref) {
		return newLocatorForItem(book, book.getItem(ref));
	}

	/**
	 * Reads the major version from the default user agent: the text from "Chrome/" up to the next
	 * space, then the digits between "/" and the first "."; for "Chrome/96.0.4664.104 Mobile" that
	 * is 96, and without a Chrome token the result stays 0, which selects compat mode.
	 */
	private static Integer parseChromeVersion(Context context) {
		int version = 0;
		final String defaultUserAgent = WebSettings.getDefaultUserAgent(context);
		final int chromeIndex = defaultUserAgent.indexOf("Chrome/");
		if (chromeIndex >= 0) {
			final int endIndex = defaultUserAgent.indexOf(" ", chromeIndex);
			final String chromeVersion = defaultUserAgent.substring(chromeIndex, endIndex);
			final String majorVersion = chromeVersion.substring(chromeVersion.indexOf("/") + 1, chromeVersion.indexOf("."));
			version = ParseUtils.parseInt(majorVersion, 0);
		}
		return version;
	}

	/**
	 * Every cached page becomes -1, so getVisibleLocator must measure again after a reflow;
	 * removing the pending task before posting it debounces the refresh, and several calls within
	 * 500 ms give a single refresh.
	 */
	private void invalidateLocatorPages() {
		/* Clear LocatorEx#getPage() value, and try refetch visible locator. */
		for (Map.Entry<String, List<LocatorEx>> entry : locatorsByHref.entrySet()) {
			List<LocatorEx> locatorExes = entry.getValue();
			if (null == locatorExes || locatorExes.size() == 0) {
				continue;
			}
			for (LocatorEx locatorEx : locatorExes) {
				locatorEx.setPage( -1);
			}
		}
		removeCallbacks(refreshLocatorsTask);
		postDelayed(refreshLocatorsTask, 500L);
	}

	@Override
	public void reload() {
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView webView = view.findViewById(R.id.webView);
				webView.clearSelection();
			}
		}
	}

	@Override
	public void clearSelection2() {
		clearSelection(null);
	}

	public void goToNavPoint(@NonNull NavPoint navPoint) {
		goToNavPointAt(navPoint, false);
	}

	@Override
	public void setBackgroundColor(String color) {
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView renderView = view.findViewById(R.id.webView);
				/* Apply for loaded pages only. */
				if (renderView.isPageLoaded()) {
					renderView.clearDecorations(color);
				}
			}
		}
	}

	/**
	 * Nothing happens when the nav point resolves to no manifest item, because locatorForNavPoint
	 * then returns null.
	 */
	public void goToNavPointAt(@NonNull final NavPoint navPoint, boolean animate) {
		final Locator locator = locatorForNavPoint(navPoint);
		if (null != locator) {
			navigateTo(locator, animate);
		}
	}

	@Override
	public void renderDecorations(WebRenderView renderView, String group, List<Decoration> decors) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		List<Decoration> oldList = new ArrayList<>(decorations);
		decorations.addAll(decors);
		if (renderView.isPageLoaded()) {
			renderView.updateDecorations(group, oldList, decorations);
		}
	}

	/**
	 * Refetch visible locator in {@code 500ms} delay, report the result with {@link ReaderEventCallback#onLoadingStateChanged(boolean)}.
	 */
	void scheduleLocatorRefresh() {
		removeCallbacks(refreshLocatorsTask);
		postDelayed(refreshLocatorsTask, 500L);
	}

	@Override
	public void goToLocator(LocatorEx locator) {
		final String href = locator.getLocator().getHref();
		List<LocatorEx> lst = locatorsByHref.get(href);
		if (null == lst) {
			lst = new ArrayList<>();
			locatorsByHref.put(href, lst);
		}
		lst.add(locator);
		Spine.ItemRef itemRef = pageAdapter.getItemRef(getCurrentItem());
		if (href.equals(book.getSpineHref(itemRef))) {
			final View renderView = snapHelper.findSnapView(layoutManager);
			final WebRenderView webView = renderView.findViewById(R.id.webView);
			if (webView.isPageLoaded()) {
				webView.findPageOfText(locator.getLocator().getText(),
						new ValueCallback<Integer>() {
							@Override
							public void onReceiveValue(Integer pageNumber) {
								locator.setPage(pageNumber);
								if (pageNumber == webView.getCurrPage()) {
									readerCallback.onLoadingStateChanged(true);
								}
							}
						});
			}
		}
	}

	@Override
	public boolean isReady() {
		setProperty("tts", ttsDecoration.getId());
		ttsDecoration.setLocator(null);
		return true;
	}

	@Override
	public void setPageCount(@IntRange(from = 0) int pageCount) {
		this.pageLimit = Math.max(0, pageCount);
	}

	@Override
	public Locator getCurrentLocator() {
		final int item = getCurrentItem();
		final Spine.ItemRef ref = pageAdapter.getItemRef(item);
		return locatorForItemRef(book, ref);
	}

	@Override
	public void setCurrentItemLimited(int index, boolean smoothScroll) {
		if (index > pageLimit) {
			if (null != readerCallback) {
				readerCallback.onPageCountChanged(pageLimit, index);
			}
			return;
		}
		super.setCurrentItemLimited(index, smoothScroll);
	}

	@Override
	public void evaluateScript(ValueCallback<String> callback, String... properties) {
		boolean requireUpdatePadding = false;
		for (String property : properties) {
			cssProperties.remove(property);
			if (!requireUpdatePadding && "--BKR__pageGutter".equals(property)) {
				requireUpdatePadding = true;
			}
		}
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView webView = view.findViewById(R.id.webView);
				webView.removeProperties(callback, properties);
			}
		}
		if (requireUpdatePadding) {
			setPadding(0, 0, 0, 0);
		}
		refreshAfterStyleChange();
	}

	@Override
	public void addDecorations(WebRenderView renderView, String group, List<Decoration> decors) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		List<Decoration> oldList = new ArrayList<>(decorations);
		for (Iterator<Decoration> iterator = decorations.iterator(); iterator.hasNext(); ) {
			final Decoration next = iterator.next();
			if (decors.contains(next)) {
				iterator.remove();
			}
		}
		decorations.addAll(decors);
		if (renderView.isPageLoaded()) {
			renderView.updateDecorations(group, oldList, decorations);
		}
	}

	@Override
	public void addDecoration(WebRenderView renderView, String group, Decoration decoration) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		decorations.add(decoration);
		if (renderView.isPageLoaded()) {
			renderView.addDecoration(group, decoration);
		}
	}

	@Override
	public void loadChapter(String direction) {
		queryStyle(null, direction);
	}

	@Override
	public void updateDecoration(String template, Decoration decoration) {
		List<Decoration> decorations = this.decorations.get(template);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(template, decorations);
		}
		Decoration existingDecoration = null;
		for (Decoration decor : decorations) {
			if (decor.getId().equals(decoration.getId())) {
				existingDecoration = decor;
				break;
			}
		}
		if (null != existingDecoration) {
			decorations.remove(existingDecoration);
		}
		decorations.add(decoration);

		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = childAt.findViewById(R.id.webView);
				if (renderView.isPageLoaded()) {
					renderView.updateDecoration(template, decoration);
				}
			}
		}
	}

	@Override
	public void callFunction(String name, String value, ValueCallback<String> callback) {
		cssProperties.put(name, value);
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView webView = view.findViewById(R.id.webView);
				webView.setProperty(name, value, callback);
			}
		}
		refreshAfterStyleChange();
	}

	@Override
	public boolean canGoNext() {
		final View view = snapHelper.findSnapView(layoutManager);
		if (null == view) {
			return false;
		}
		final WebRenderView renderView = view.findViewById(R.id.webView);
		if (renderView.nextPage()) {
			return true;
		}
		final int next = getCurrentItem() + 1;
		final int itemCount = pageAdapter.getItemCount();
		if (next < 0 || next >= itemCount) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				setCurrentItem(next);
			}
		});
		return true;
	}

	@Override
	public int getClientWidth() {
		return computeHorizontalScrollExtent();
	}

	public Spine.ItemRef getCurrentItemEntity() {
		final int currentItem = getCurrentItem();
		return pageAdapter.getItemRef(currentItem);
	}

	public Pair<NavPoint, NavPoint> getCurrentToc() {
		if (null == book) {
			return null;
		}
		return book.findTocForItemRef(getCurrentItemEntity());
	}

	@Override
	public double getProgression() {
		return 0;
	}

	@Override
	public String getProperty(String name) {
		return cssProperties.get(name);
	}

	@Override
	public void fetchLocator(ValueCallback<Locator> callback) {
		final View renderView = snapHelper.findSnapView(layoutManager);
		if (null == renderView) {
			callback.onReceiveValue(null);
		} else {
			final WebRenderView webView = renderView.findViewById(R.id.webView);
			webView.getVisibleText(new ValueCallback<Locator.Text>() {
				@Override
				public void onReceiveValue(Locator.Text text) {
					final Locator currentLocator = getCurrentLocator();
					currentLocator.setText(text);
					callback.onReceiveValue(currentLocator);
				}
			});
		}
	}

	@Override
	public boolean hasSelection() {
		final View view = snapHelper.findSnapView(layoutManager);
		if (null == view) {
			return false;
		}
		final WebRenderView renderView = view.findViewById(R.id.webView);
		if (renderView.previousPage()) {
			return true;
		}
		final int prev = getCurrentItem() - 1;
		final int itemCount = pageAdapter.getItemCount();
		if (prev < 0 || prev >= itemCount) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				setCurrentItem(prev);
			}
		});
		return true;
	}

	/**
	 * Schedules the debounced locator refresh and posts the page-change report with the chapter's
	 * page count; the report is posted, so it arrives after the current touch or layout pass.
	 */
	void onPageShown(WebRenderView renderView, int page) {
		scheduleLocatorRefresh();
		post(new Runnable() {
			@Override
			public void run() {
				readerCallback.onPageChanged(page, renderView.getNumPages());
			}
		});
	}

	@Override
	public boolean navigateTo(@NonNull Locator locator, boolean animate) {
		final Locator currentLocator = getCurrentLocator();
		if (!currentLocator.getHref().equals(locator.getHref())) {
			pendingLocator = locator;
			int index = 0;
			boolean matched = false;
			for (Spine.ItemRef itemRef : pageAdapter.getData()) {
				if (book.getSpineHref(itemRef).equals(locator.getHref())) {
					matched = true;
					break;
				}
				index++;
			}
			if (matched) {
				setCurrentItemLimited(index, animate);
				return true;
			}
			return false;
		}
		// Same chapter: the page scrolls at once, text before fragment; the page-0 fallback
		// reports false.
		final View renderViewParent = snapHelper.findSnapView(layoutManager);
		final WebRenderView renderView = renderViewParent.findViewById(R.id.webView);
		final Locator.Text text = locator.getText();
		if (null != text) {
			return renderView.scrollToText(text, animate);
		}
		final Locator.Locations locations = locator.getLocations();
		if (null != locations && !ParseUtils.isEmpty(locations.getFragment())) {
			return renderView.scrollToFragment(locations.getFragment(), animate);
		} else {
			renderView.scrollToPage(0, animate, 0);
		}
		return false;
	}

	/**
	 * Gives null for an empty id or an unknown group, otherwise the first decoration in the group
	 * whose id matches.
	 */
	public Decoration findDecoration(String template, String id) {
		if (ParseUtils.isEmpty(id)) {
			return null;
		}
		final List<Decoration> decorations = this.decorations.get(template);
		if (null == decorations) {
			return null;
		}
		for (Decoration decoration : decorations) {
			if (id.equals(decoration.getId())) {
				return decoration;
			}
		}
		return null;
	}

	@Override
	public void setProperty(String name, String value) {
		final List<Decoration> decorations = this.decorations.get(name);
		if (null != decorations) {
			for (Decoration decoration : decorations) {
				if (value.equals(decoration.getId())) {
					decorations.remove(decoration);
					break;
				}
			}
		}

		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = childAt.findViewById(R.id.webView);
				if (renderView.isPageLoaded()) {
					renderView.removeDecoration(name, value);
				}
			}
		}
	}

	@Override
	public void setProperties(Map<String, String> properties, ValueCallback<String> callback) {
		if (null == properties) {
			return;
		}
		cssProperties.putAll(properties);
		final boolean containsPadding = properties.containsKey("--BKR__pageGutter");
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView renderView = view.findViewById(R.id.webView);
				renderView.setProperties(properties, callback);
			}
		}
		if (containsPadding) {
			final String value = properties.get("--BKR__pageGutter");
			if (null != value && value.length() > 2) {
				final String unit = value.substring(0, value.length() - 2);
				try {
					final int pixel = Integer.parseInt(unit);
					final int padding = pixel * 2;
					setPadding(0, padding, 0, padding);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		refreshAfterStyleChange();
	}

	@Override
	public void queryStyle(ValueCallback<String> callback, String name) {
		if (null == name) {
			return;
		}
		cssProperties.remove(name);
		final boolean containsPadding = "--BKR__pageGutter".equals(name);
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView renderView = view.findViewById(R.id.webView);
				renderView.removeProperty(callback, name);
			}
		}
		if (containsPadding) {
			setPadding(0, 0, 0, 0);
		}
		refreshAfterStyleChange();
	}

	@Override
	public void addDecorationGroup(String group, List<Decoration> decors) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		List<Decoration> oldList = new ArrayList<>(decorations);
		decorations.addAll(decors);
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = childAt.findViewById(R.id.webView);
				if (renderView.isPageLoaded()) {
					renderView.updateDecorations(group, oldList, decorations);
				}
			}
		}
	}

	/**
	 * The part of the nav point's src after the first "#" becomes the locator's fragment; null
	 * comes back when the nav point maps to no manifest item.
	 */
	public Locator locatorForNavPoint(NavPoint navPoint) {
		final Item item = book.findItemForNavPoint(navPoint);
		Locator locator = null;
		if (null != item) {
			locator = newLocatorForItem(book, item);
			final Content content = navPoint.getContent();
			if (null != content && null != content.getSrc()) {
				final String[] arr = content.getSrc().split("#", 2);
				if (arr.length > 1) {
					final Locator.Locations locations = locator.getLocations();
					locations.setFragment(arr[1]);
				}
			}
		}
		return locator;
	}

	@Override
	public void removeDecorations(String group, List<Decoration> decors) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		List<Decoration> oldList = new ArrayList<>(decorations);
		for (Iterator<Decoration> iterator = decorations.iterator(); iterator.hasNext(); ) {
			final Decoration next = iterator.next();
			if (decors.contains(next)) {
				iterator.remove();
			}
		}
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = childAt.findViewById(R.id.webView);
				if (renderView.isPageLoaded()) {
					renderView.updateDecorations(group, oldList, decorations);
				}
			}
		}
	}

	public Locator locatorForItem(Spine.ItemRef itemRef) {
		return locatorForItemRef(book, itemRef);
	}

	@Override
	public void getVisibleLocator(final ValueCallback<LocatorEx> callback) {
		final View renderView = snapHelper.findSnapView(layoutManager);
		if (null == renderView) {
			callback.onReceiveValue(null);
			return;
		}
		final WebRenderView webView = renderView.findViewById(R.id.webView);
		if (!webView.isPageLoaded()) {
			pendingLocatorCallback = callback;
			return;
		}
		final int currentPage = webView.getCurrPage();
		final Spine.ItemRef itemRef = pageAdapter.getItemRef(getCurrentItem());
		final String href = book.getSpineHref(itemRef);
		final List<LocatorEx> visibleLocatorEx = locatorsByHref.get(href);
		if (null == visibleLocatorEx || visibleLocatorEx.size() == 0) {
			callback.onReceiveValue(null);
			return;
		}
		// Countdown from the list size: a locator on another page subtracts one, a match sets it
		// to zero, and the callback fires when it reaches zero. For pages 2, -1 and 5 with current
		// page 5, the count goes 3 to 2, the second starts an async lookup, and the third match
		// delivers itself.
		final AtomicInteger atomicInteger = new AtomicInteger(visibleLocatorEx.size());
		final LocatorEx[] ret = new LocatorEx[]{null};
		for (final LocatorEx locatorEx : visibleLocatorEx) {
			if (locatorEx.getPage() >= 0) {
				if (locatorEx.getPage() == currentPage) {
					ret[0] = locatorEx;
					atomicInteger.set(0);
				} else {
					atomicInteger.decrementAndGet();
				}
				if (atomicInteger.get() == 0) {
					callback.onReceiveValue(ret[0] == null ? null : ret[0]);
					break;
				}
			} else {
				// Unknown page: it is measured asynchronously and stored on the LocatorEx, so the
				// next call can decide without asking the page.
				webView.findPageOfText(
						locatorEx.getLocator().getText(),
						new ValueCallback<Integer>() {
							@Override
							public void onReceiveValue(Integer pageNumber) {
								locatorEx.setPage(pageNumber);
								if (pageNumber == currentPage) {
									ret[0] = locatorEx;
									atomicInteger.set(0);
								} else {
									atomicInteger.decrementAndGet();
								}
								if (atomicInteger.get() == 0) {
									callback.onReceiveValue(ret[0] == null ? null : ret[0]);
								}
							}
						});
			}
			// A match or a finished count ends the loop early, so later locators are neither
			// checked nor measured.
			if (atomicInteger.get() == 0) {
				return;
			}
		}
	}

	/**
	 * Finds the TOC entry for the visible page: TOC entries pointing at the current chapter file
	 * are collected, and the one whose fragment is on the current page, or otherwise the latest
	 * page before it, wins; the result is the pair (top-level entry, matching entry).
	 */
	public void findTocEntryForPage(ValueCallback<Pair<NavPoint, NavPoint>> callback) {
		if (null == book) {
			callback.onReceiveValue(null);
			return;
		}
		final View renderView = snapHelper.findSnapView(layoutManager);
		if (null == renderView) {
			callback.onReceiveValue(null);
			return;
		}
		final WebRenderView webView = renderView.findViewById(R.id.webView);
		if (!webView.isPageLoaded()) {
			callback.onReceiveValue(null);
			return;
		}
		final int currentPage = webView.getCurrPage();
		final Spine.ItemRef itemRef = getCurrentItemEntity();
		final Item item = book.getItem(itemRef);
		if (null == item || ParseUtils.isEmpty(
				item.getHref())) {
			callback.onReceiveValue(null);
			return;
		}
		// The chapter path is resolved against the OPF directory and normalized, while
		// collectNavPoints resolves TOC paths against the TOC directory, so both sides compare as
		// full archive paths.
		final String href = UriUtils.normalize(String.format("%s/%s", book.getOpfDir(), item.getHref()));
		final List<NavPoint> tocRefs = book.getNavPoints();
		final List<Pair<NavPoint, NavPoint>> lst = new ArrayList<>();
		for (NavPoint navPoint : tocRefs) {
			collectNavPoints(lst, navPoint, navPoint, href);
		}
		if (lst.size() == 0) {
			callback.onReceiveValue(null);
			return;
		}
		final int size = lst.size();
		// count tallies finished entries; maxIndex[0] holds the best page found so far and
		// minIndex[0] the list index of its entry, with entry 0 as the default when no fragment
		// qualifies.
		final AtomicInteger count = new AtomicInteger(0);
		final int[] minIndex = new int[]{0};
		final int[] maxIndex = new int[]{0};
		int position = 0;
		for (Pair<NavPoint, NavPoint> element : lst) {
			final int elementIndex = position++;
			final Content content = element.second.getContent();
			if (null != content) {
				final String[] split = content.getSrc().split("#", 2);
				if (split.length > 1) {
					webView.findPageOfFragment(split[1],
							new ValueCallback<Integer>() {
								@Override
								public void onReceiveValue(Integer pageNumber) {
									count.incrementAndGet();

									// An entry on the current page wins at once by pushing count
									// to size. For entries at pages 0 and 3 with current page 4,
									// the entry at page 3 replaces the one at page 0 because 3 >=
									// 0, and it is delivered after the second answer.
									if (pageNumber == currentPage) {
										maxIndex[0] = pageNumber;
										minIndex[0] = elementIndex;
										count.set(size);
									} else if (pageNumber < currentPage) {
										if (pageNumber >= maxIndex[0]) {
											maxIndex[0] = pageNumber;
											minIndex[0] = elementIndex;
										}
									}
									if (count.get() == size) {
										callback.onReceiveValue(lst.get(minIndex[0]));
									}
								}
							});
				} else {
					// Entries with no fragment, or no content, count as finished without changing
					// the choice.
					count.incrementAndGet();
					if (count.intValue() == size) {
						callback.onReceiveValue(lst.get(minIndex[0]));
						return;
					}
				}
			} else {
				count.incrementAndGet();
				if (count.intValue() == size) {
					callback.onReceiveValue(lst.get(minIndex[0]));
					return;
				}
			}
			if (count.get() >= size) {
				return;
			}
		}
	}

	@Override
	public void redrawDecoration(WebRenderView renderView, String group, Decoration decoration) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		Decoration existingDecoration = null;
		for (Decoration decor : decorations) {
			if (decor.getId().equals(decoration.getId())) {
				existingDecoration = decor;
				break;
			}
		}
		if (null != existingDecoration) {
			decorations.remove(existingDecoration);
		}
		decorations.add(decoration);
		if (renderView.isPageLoaded()) {
			renderView.updateDecoration(group, decoration);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerOnPageChangeCallback(pageListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i("kkkrrr", "EPubReadView onDetachedFromWindow");
		unregisterOnPageChangeCallback(pageListener);
		// The book's archive is closed on detach; shouldInterceptRequest reads chapter entries
		// from it, so the book has to be opened again before this view serves those entries after
		// a later attach.
		if (null != book) {
			final ZipFile zipFile = book.getZipFile();
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Nullable
	@Override
	protected Parcelable onSaveInstanceState() {
		Log.i("kkkrrr", "EPubReadView onSaveInstanceState");
		return super.onSaveInstanceState();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void clearSelection(ValueCallback<String> callback) {
		final String[] keys = cssProperties.keySet().toArray(new String[0]);
		cssProperties.clear();
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View view = layoutManager.getChildAt(i);
			if (null != view) {
				final WebRenderView renderView = view.findViewById(R.id.webView);
				renderView.removeProperties(callback, keys);
			}
		}
		setPadding(0, 0, 0, 0);
		refreshAfterStyleChange();
	}

	/**
	 * Gives null when no page view is current; otherwise the fragment offset lookup is left to the
	 * current page.
	 */
	public void queryPageOffset(String anchor, ValueCallback<Float> callback) {
		final View renderView = snapHelper.findSnapView(layoutManager);
		if (null == renderView) {
			callback.onReceiveValue(null);
			return;
		}
		final WebRenderView webView = renderView.findViewById(R.id.webView);
		webView.getFragmentOffset(anchor, callback);
	}

	@Override
	public void attachTo(WebRenderView renderView) {
		renderView.clearSelection();
	}

	/**
	 * Maps a link URL to a manifest item, finds that item's index in the filtered spine by idref,
	 * and posts a limited move there; the result tells shouldOverrideUrlLoading whether to open
	 * the link outside the reader.
	 */
	boolean openInternalLink(String fileHref) {
		final Item item = book.findItemByUrl(fileHref);
		boolean matched = false;
		int index = 0;
		if (null != item) {
			final List<Spine.ItemRef> itemRefs = pageAdapter.getData();
			for (Spine.ItemRef itemRef : itemRefs) {
				if (itemRef.getIdRef().equals(item.getId())) {
					matched = true;
					break;
				}
				index++;
			}
			if (matched) {
				final int target = index;
				post(
						new Runnable() {
							@Override
							public void run() {
								setCurrentItemLimited(target, false);
							}
						});
			}
			return matched;
		}
		return matched;
	}

	/**
	 * Refetch visible locator, report the result with {@link ReaderEventCallback#onLoadingStateChanged(boolean)}.
	 */
	Runnable refreshLocatorsTask =
			new Runnable() {
				@Override
				public void run() {
					getVisibleLocator(
							new ValueCallback<LocatorEx>() {
								@Override
								public void onReceiveValue(LocatorEx ex) {
									post(
											new Runnable() {
												@Override
												public void run() {
													readerCallback.onLoadingStateChanged(null != ex);
												}
											});
								}
							});
				}
			};

	/**
	 * An offscreen limit of 1 keeps neighbour chapters bound, so updateAllPages can put them on
	 * their first or last page; pagerMode comes from the Chrome version, the same rule
	 * setPagerMode applies.
	 */
	void init() {
		setOrientation(0);
		setOffscreenPageLimit(1);
		setAdapter(pageAdapter);
		chromeVersion = parseChromeVersion(getContext());
		pagerMode = chromeVersion < COMPAT_CHROME_VERSION ? 1 : 0;
	}

	/**
	 * Stays 0 until init() runs; after that it is the parsed WebView Chrome major version.
	 */
	int chromeVersion = 0;

	@Override
	public void setColumnCount(int count) {
		// Clamped to one or two columns: 0 becomes 1 and 3 becomes 2.
		final int colCount = Math.min(2, Math.max(1, count));
		callFunction("--BKR__colCount", String.valueOf(colCount), null);
	}

	@Override
	public void setFontVariant(String name) {
		callFunction("--BKR__fontVariant", name, null);
	}

	@Override
	public void setLetterSpacing(float spacing) {
		// Sent in rem, e.g. 0.1f becomes "0.1rem"; word spacing below uses the same unit.
		callFunction("--BKR__letterSpacing", spacing + "rem", null);
	}

	@Override
	public void setLineHeight(float height) {
		callFunction("--BKR__lineHeight", String.valueOf(height), null);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		super.setOffscreenPageLimit(Math.max(limit, 1));
	}

	@Override
	public void setPageMargin(int margin) {
		// The gutter goes out in px and the vertical padding is twice the margin, the same as
		// setProperties computes: margin 12 gives "12px" and padding 24.
		callFunction("--BKR__pageGutter", margin + "px", null);
		setPadding(0, margin * 2, 0, margin * 2);
	}

	/**
	 * Given to each web view when it is bound, so a change reaches only chapters bound afterwards.
	 */
	private int pagerMode;

	@Override
	public void setPagerMode(int mode) {
		if (chromeVersion < COMPAT_CHROME_VERSION) {
			pagerMode = 1; //Older WebViews always use mode 1.
		} else {
			pagerMode = mode;
		}
	}

	@Override
	public void setTextColor(int color) {
		// Colour channels are written as 0–255 integers and alpha as a 0–1 fraction. For example,
		// 0xFF336699 becomes "rgba(51, 102, 153, 1.0)".
		callFunction("--BKR__textColor", String.format("rgba(%s, %s, %s, %s)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f), null);
	}

	@Override
	public void setTextFont(String font) {
		callFunction("--BKR__fontFamily", font, null);
	}

	@Override
	public void setTextSizePercent(int percent) {
		callFunction("--BKR__fontSize", percent + "%", null);
	}

	/**
	 * Converts physical pixels to CSS px by screen density: 48 at density 3.0 gives "16px", the
	 * same conversion applySettings applies to a stored px font size.
	 */
	@Override
	public void setTextSizePx(int textSize) {
		final float density = getResources().getDisplayMetrics().density;
		callFunction("--BKR__fontSize", ((int) (textSize / density)) + "px", null);
	}

	@Override
	public void setWordSpacing(float spacing) {
		callFunction("--BKR__wordSpacing", spacing + "rem", null);
	}

	/**
	 * Asks the page for the next speech text after the last spoken text when it is in this
	 * chapter, else from the chapter's start. An empty or literal "null" result moves on to the
	 * next chapter, or gives null at the last one; otherwise the JSON becomes the locator's text.
	 */
	void ttsReadCurrent(final WebRenderView panRenderView, boolean autoPlay, ValueCallback<Locator> callback) {
		final Locator current = getCurrentLocator();
		final Locator prev = ttsDecoration.getLocator();
		panRenderView.getNextSpeechText(0,
				null != prev && Objects.equals(prev.getHref(), current.getHref()) ?
						prev.getText()
						: null,
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						Log.i("kkkrrr", "tts next:" + ("null".equals(value)) + " value:" + value);
						if ("null".equals(value) || TextUtils.isEmpty(value)) {
							// Reached the end of this chapter, move on to the next one.
							final int next = getCurrentItem() + 1;
							final int itemCount = pageAdapter.getItemCount();
							if (next < 0 || next >= itemCount) {
								pendingTtsCallback = null;
								callback.onReceiveValue(null);
								return;
							}
							// The callback and mode are kept until the next chapter has loaded,
							// when updatePageView calls this method again on the new page.
							ttsAutoPlay = autoPlay;
							pendingTtsCallback = callback;
							post(
									new Runnable() {
										@Override
										public void run() {
											setCurrentItemLimited(next, false);
										}
									});
						} else {
							try {
								final Locator.Text text = Locator.Text.fromJSON(
										new JSONObject(value));
								current.setText(text);
								// Only when not auto-playing are the TTS highlight and scroll
								// updated here, and the highlight's locator set as the resume
								// point.
								if (!autoPlay) {
									ttsDecoration.setLocator(current);
									redrawDecoration(panRenderView, "tts", ttsDecoration);
									panRenderView.scrollToText(current.getText(), false);
								}
								callback.onReceiveValue(current);
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onReceiveValue(null);
							} finally {
								// Cleared on both success and parse failure, so updatePageView
								// does not start the same read again.
								pendingTtsCallback = null;
							}
						}

					}
				});
	}

	@Override
	public void fetchSelection(ValueCallback<Selection> callback) {
		final View view = snapHelper.findSnapView(layoutManager);
		if (null == view) {
			callback.onReceiveValue(null);
		} else {
			final WebRenderView renderView = view.findViewById(R.id.webView);
			Log.i("kkkrrr", "EPubReadView getCurrentSelection:" + renderView.getUrl());
			renderView.getSelection(callback);
		}
	}

	@Override
	public boolean getLocatorOnPage(boolean resume, ValueCallback<Locator> callback) {
		final View rootView = snapHelper.findSnapView(layoutManager);
		final WebRenderView view = rootView.findViewById(R.id.webView);
		ttsReadCurrent(view, resume, callback);
		return false;
	}

	@Override
	public void highlight(String group, Decoration decoration) {
		List<Decoration> decorations = this.decorations.get(group);
		if (null == decorations) {
			decorations = new ArrayList<>();
			this.decorations.put(group, decorations);
		}
		decorations.add(decoration);
		for (int i = 0, l = layoutManager.getChildCount(); i < l; i++) {
			final View childAt = layoutManager.getChildAt(i);
			if (null != childAt) {
				final WebRenderView renderView = (WebRenderView) childAt.findViewById(R.id.webView);
				if (renderView.isPageLoaded()) {
					renderView.addDecoration(group, decoration);
				}
			}
		}
	}

	@Override
	public void highlightLocators(List<LocatorEx> locators) {
		for (LocatorEx locator : locators) {
			final String href = locator.getLocator().getHref();
			List<LocatorEx> lst = locatorsByHref.get(href);
			if (null == lst) {
				lst = new ArrayList<>();
				locatorsByHref.put(href, lst);
			}
			lst.add(locator);
		}
		removeCallbacks(refreshLocatorsTask);
		postDelayed(refreshLocatorsTask, 500L);
	}

	/**
	 * Runs when a vertical drag ends with the finger lower than where it started: the visible text
	 * becomes a locator, the callback turns it into a LocatorEx, and goToLocator registers it;
	 * errors are ignored.
	 */
	void onSwipeNext() {
		fetchLocator(
				new ValueCallback<Locator>() {
					@Override
					public void onReceiveValue(Locator locator) {
						if (null != locator && null != locator.getText()) {
							readerCallback.onAddLocator(locator, new ResultCallback<LocatorEx>() {
								@Override
								public void onSuccess(LocatorEx locatorEx) {
									goToLocator(locatorEx);
								}

								@Override
								public void onError(Throwable error) {

								}
							});
						}
					}
				});
	}

	/**
	 * Runs for an upward drag: the LocatorEx on the visible page is handed to the callback for
	 * removal, and on success scrollTo drops it from the cache.
	 */
	void onSwipePrevious() {
		getVisibleLocator(
				new ValueCallback<LocatorEx>() {
					@Override
					public void onReceiveValue(LocatorEx locator) {
						if (null == locator) {
							return;
						}
						readerCallback.onRemoveLocator(locator, new ResultCallback<LocatorEx>() {
							@Override
							public void onSuccess(LocatorEx locatorEx) {
								scrollTo(locatorEx);
							}

							@Override
							public void onError(Throwable error) {

							}
						});
					}
				});
	}

	@Override
	public void scrollTo(LocatorEx locatorEx) {
		final String href = locatorEx.getLocator().getHref();
		List<LocatorEx> lst = locatorsByHref.get(href);
		if (null == lst) {
			lst = new ArrayList<>();
			locatorsByHref.put(href, lst);
		}
		lst.remove(locatorEx);
		Spine.ItemRef itemRef = pageAdapter.getItemRef(getCurrentItem());
		if (href.equals(book.getSpineHref(itemRef))) {
			final View renderView = snapHelper.findSnapView(layoutManager);
			final WebRenderView webView = renderView.findViewById(R.id.webView);
			if (webView.isPageLoaded()) {
				webView.findPageOfText(locatorEx.getLocator().getText(),
						new ValueCallback<Integer>() {
							@Override
							public void onReceiveValue(Integer pageNumber) {
								locatorEx.setPage(pageNumber);
								if (pageNumber == webView.getCurrPage()) {
									readerCallback.onLoadingStateChanged(false);
								}
							}
						});
			}
		}
	}

	/**
	 * After any style change, cached pages are reset, highlight layers are redrawn and, when a TTS
	 * position exists, the view returns to it so the reflow does not lose the spoken text.
	 */
	void refreshAfterStyleChange() {
		invalidateLocatorPages();
		resetHighlightLayers();
		Locator locator = ttsDecoration.getLocator();
		if (null != locator) {
			navigateTo(locator, false);
		}
	}

	@Override
	public void injectScript(final WebRenderView view, String name, String script) {
		List<Decoration> decorations = this.decorations.get(name);
		if (null != decorations) {
			for (Decoration decoration : decorations) {
				if (script.equals(decoration.getId())) {
					decorations.remove(decoration);
					break;
				}
			}
		}
		if (view.isPageLoaded()) {
			view.removeDecoration(name, script);
		}
	}

	@Override
	public void removeAllProperties(String... keys) {
		evaluateScript(null, keys);
	}

	/**
	 * Reports the new chapter index and then sets attached neighbours to their first or last page.
	 */
	private final NestedPagerView.OnPageChangeCallback pageListener =
			new NestedPagerView.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					if (null != readerCallback) {
						readerCallback.onPageChangedIndex(position);
					}
					updateAllPages();
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}
			};

	/**
	 * downX and downY are where the gesture started and lastX and lastY the latest move; dragging
	 * means a vertical drag has been taken over, and edgeReached makes sure the page-limit report
	 * fires once per gesture.
	 */
	float downX, downY, lastX, lastY;
	View touchedChild;
	boolean dragging = false, edgeReached = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				edgeReached = false;
				lastX = downX = ev.getX();
				lastY = downY = ev.getY();
				touchedChild = recyclerView.findChildViewUnder(downX, downY);
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float y = ev.getY();
				final float diffX = x - downX;
				final float diffY = y - downY;
				final float absDiffX = Math.abs(diffX);
				final float absDiffY = Math.abs(diffY);
				// Once the move passes the touch slop and is more vertical than horizontal,
				// dragging is set and stays set until up or cancel.
				if (absDiffX >= touchSlop || absDiffY >= touchSlop) {
					if (absDiffY > absDiffX) {
						//Vertical swipes are only taken over outside compat mode.
						dragging = chromeVersion >= COMPAT_CHROME_VERSION;
					}
				}
				// Horizontal moves are checked against pageLimit. At the limit, a leftward swipe
				// (negative diffX) is allowed only while the current chapter can still scroll
				// right; with pageLimit 2, item 2 at its last page blocks input and reports
				// onPageCountChanged(2, 3).
				if (absDiffX >= touchSlop && pageLimit >= 0 && !edgeReached) {
					final int currentItem = getCurrentItem();
					if (currentItem < pageLimit) {
						//Less than page count, pass the touch event.
						setUserInputEnabled(true);
					} else if (currentItem == pageLimit) {
						//At boundary.
						if (diffX < 0) {
							//Swiping left side: check if touched child has the horizontal scrolling capability.
							final boolean horizontallyScrollable = touchedChild.canScrollHorizontally(1);
							setUserInputEnabled(horizontallyScrollable);
							if (!horizontallyScrollable) {
								edgeReached = true;
								readerCallback.onPageCountChanged(pageLimit, currentItem + 1);
							}
						} else {
							//Swiping right side, move to previous page safely.
							setUserInputEnabled(true);
						}
					} else {
						//Overscrolled, hijack the touch event.
						edgeReached = true;
						setUserInputEnabled(false);
						if (null != readerCallback) {
							readerCallback.onPageCountChanged(pageLimit, currentItem + 1);
						}
					}
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				dragging = false;
				edgeReached = false;
				break;
		}
		// While dragging, the gesture is taken from the web pages, so onTouchEvent receives the
		// rest of it.
		if (dragging || super.onInterceptTouchEvent(ev)) {
			return true;
		}
		return false;
	}

	/**
	 * Tracks the same vertical drag as onInterceptTouchEvent; on up or cancel, lastY minus downY
	 * chooses the action, positive for onSwipeNext and zero or less for onSwipePrevious.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = downX = ev.getX();
				lastY = downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float y = ev.getY();
				final float diffX = x - downX;
				final float diffY = y - downY;
				final float absDiffX = Math.abs(diffX);
				final float absDiffY = Math.abs(diffY);
				if (absDiffX >= touchSlop || absDiffY >= touchSlop) {
					if (absDiffY > absDiffX) {
						//Vertical swipes are only taken over outside compat mode.
						dragging = chromeVersion >= COMPAT_CHROME_VERSION;
					}
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					final float distY = lastY - downY;
					if (distY > 0f) {
						onSwipeNext();
					} else {
						onSwipePrevious();
					}
				}
				break;
		}
		if (dragging || super.onTouchEvent(ev)) {
			return true;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Log.i("kkkrrr", "EPubReadView onWindowFocusChanged");
	}

	/**
	 * Opens the book with the settings that the builder's defaults produce.
	 */
	public void open(EpubBook book, ReaderEventCallback callback) {
		final ReaderSettings readerSettings = new ReaderSettings.ReaderSettingsBuilder().build();
		applySettings(book, readerSettings, callback);
	}

	/**
	 * The book and callback are stored first because setProperties and adapter binding use them. A
	 * px font size is converted by density and written back into the settings map, e.g. "48px" at
	 * density 3.0 becomes "16px".
	 */
	public void applySettings(EpubBook epub, @NonNull ReaderSettings settings, ReaderEventCallback callback) {
		this.book = epub;
		this.readerCallback = callback;
		setPagerMode(settings.getPagerMode());
		setPageCount(settings.getPageLimit());

		final Map<String, String> properties = settings.getProperties();
		final String fontSize = properties.get("--BKR__fontSize");
		if (null != fontSize && fontSize.endsWith("px")) {
			final Integer intVal = ParseUtils.parseInteger(fontSize.substring(0, fontSize.length() - 2));
			if (null != intVal) {
				final float density = getResources().getDisplayMetrics().density;
				final int devicePixel = (int) (intVal / density);
				properties.put("--BKR__fontSize", devicePixel + "px");
			}
		}
		setProperties(properties, null);

		// Spine entries without a manifest item, or whose item has an empty id or href, are
		// dropped; adapter positions index this filtered list, which navigateTo and
		// openInternalLink search.
		final List<Spine.ItemRef> spineRefs = new ArrayList<>(epub.getOpf().getSpine().getItemRefs());
		final Map<String, Item> manifestItems = epub.getManifestItems();
		for (Iterator<Spine.ItemRef> iterator = spineRefs.iterator(); iterator.hasNext(); ) {
			final Spine.ItemRef spineRef = iterator.next();
			final Item item = manifestItems.get(spineRef.getIdRef());
			if (null == item || ParseUtils.isEmpty(
					item.getId()) || ParseUtils.isEmpty(
					item.getHref())) {
				iterator.remove();
				continue;
			}
		}
		pageAdapter.setItemRefs(spineRefs);
	}

	/**
	 * Adapter of the pager's chapter views.
	 */
	abstract static class PageAdapter extends RecyclerView.Adapter<PageHolder> implements WebReader.ReaderInteractionListener, CommandHandler {

		private final List<Spine.ItemRef> itemRefs = new ArrayList<>();

		public PageAdapter() {
			setHasStableIds(true);
		}

		/**
		 * Gives null for an out-of-range index instead of throwing, so getCurrentLocator on an
		 * empty pager passes null on.
		 */
		Spine.ItemRef getItemRef(int index) {
			if (index >= 0 && index < itemRefs.size()) {
				return itemRefs.get(index);
			}
			return null;
		}

		@Override
		public void onBindViewHolder(@NonNull PageHolder holder, int position) {
		}

		@NonNull
		@Override
		public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Each new page reports reading events and web callbacks back to this adapter.
			final PageHolder holder = PageHolder.create(parent);
			holder.getWebView().setOnReadListener(this);
			holder.getWebView().registerWebCallback(this);
			return holder;
		}

		@Override
		public boolean onFailedToRecycleView(@NonNull PageHolder holder) {
			// Returning true has RecyclerView recycle a holder even when its view has transient
			// state.
			return true;
		}

		@Override
		public void onViewAttachedToWindow(@NonNull PageHolder holder) {
			super.onViewAttachedToWindow(holder);
		}

		@Override
		public void onViewDetachedFromWindow(@NonNull PageHolder holder) {
			super.onViewDetachedFromWindow(holder);
		}

		@Override
		public void onViewRecycled(@NonNull PageHolder holder) {
			super.onViewRecycled(holder);
		}

		/**
		 * Notifies the removal at the index the entry had before it was removed.
		 */
		public boolean removeItemRef(Spine.ItemRef ref) {
			final int index = itemRefs.indexOf(ref);
			boolean ret = false;
			if (index >= 0) {
				ret = itemRefs.remove(ref);
				if (ret) {
					notifyItemRemoved(index);
				}
			}
			return ret;
		}

		/**
		 * Copies the given list and rebinds all items.
		 */
		public void setItemRefs(List<Spine.ItemRef> itemRefs) {
			this.itemRefs.clear();
			this.itemRefs.addAll(itemRefs);
			notifyDataSetChanged();
		}

		/**
		 * Gives the live backing list, so changes made through it skip adapter notification.
		 */
		public List<Spine.ItemRef> getData() {
			return itemRefs;
		}

		@Override
		public int getItemCount() {
			return itemRefs.size();
		}

		@Override
		public long getItemId(int position) {
			return getItemRef(position).hashCode();
		}

		@Override
		public boolean shouldOpenUrl(String href) {
			return false;
		}

		@Override
		public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {

		}

		@Override
		public void exec(String event, String eventData, WebView webView) {

		}
	}

	static class PageHolder extends RecyclerView.ViewHolder {

		/**
		 * The web view itself carries the id R.id.webView, and findViewById on a view gives that
		 * view back when the id matches, so every lookup in this class reaches the page view; view
		 * state saving, overscroll and the horizontal scrollbar are turned off.
		 */
		public static PageHolder create(@NonNull ViewGroup parent) {
			final EPubWebView webView = new EPubWebView(parent.getContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webView.setId(R.id.webView);
			webView.setSaveEnabled(false);
			webView.setOverScrollMode(OVER_SCROLL_NEVER);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setHorizontalScrollbarOverlay(false);
			return new PageHolder(webView);
		}

		public PageHolder(@NonNull View itemView) {
			super(itemView);
		}

		public WebRenderView getWebView() {
			return (WebRenderView) itemView;
		}
	}

	final PageAdapter pageAdapter = new PageAdapter() {
		@Override
		public boolean onLinkClicked(WebRenderView view, String href) {
			if (null != book && null != book.getZipFile()) {
				String path = href.replace(book.getBaseUrl() + "/", "");
				try {
					path = URLDecoder.decode(path, StandardCharsets.UTF_8.name());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null != readerCallback && readerCallback.shouldOpenUrl(path);
			}
			return null != readerCallback && readerCallback.shouldOpenUrl(href);
		}

		@Override
		public void onBindViewHolder(@NonNull PageHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			final Spine.ItemRef itemRef = getItemRef(position);
			String url = book.getUrl(itemRef);
			holder.getWebView().setPagerMode(pagerMode);
			holder.getWebView().loadUrl(url);
		}

		@Override
		public void onNavigate(int type, String href) {

		}

		@Override
		public void onSelectionBounds(WebRenderView webView, RectF bounds) {
			if (null != readerCallback) {
				readerCallback.onSelectionBounds(webView, bounds);
			}
		}

		@Override
		public void onLoadResource(WebView webView, String url) {

		}

		@Override
		public void onPageProgress(WebView webView, int progress) {

		}

		@Override
		public void onSslError(WebView webView, SslErrorHandler handler, SslError error) {

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
			Log.i("kkkreadview", "shouldInterceptRequest111:" + url);
			return null;
		}

		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			final Uri url = request.getUrl();
			if (null != url && !openInternalLink(url.toString())) {
				new CustomTabsIntent.Builder().build().launchUrl(getContext(), url);
			}
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if (!openInternalLink(url)) {
				new CustomTabsIntent.Builder().build().launchUrl(getContext(), Uri.parse(url));
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url) {

		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			Log.i("kkkreadview", "onPageFinishedxxx:" + url);
		}

		@Override
		public boolean onError(WebView webView, int code, String description, Uri url) {
			return false;
		}

		@Override
		public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			return false;
		}

		@Nullable
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
			WebResourceResponse response = null;
			final Uri url = request.getUrl();
			final String scheme = url.getScheme();
			final String urlStr = url.toString();
			final String extension = MimeTypeMap.getFileExtensionFromUrl(urlStr);
			final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
			// Compat and normal files are cached under different names, so switching mode never
			// serves the other variant; the MIME type comes from the URL's extension.
			if (urlStr.endsWith("/assets/bkr_reader.css")) {
				final String fileName = chromeVersion < COMPAT_CHROME_VERSION ? "bkr_reader_compat.css" : "bkr_reader.css";
				try {
					String content = assetCache.get(fileName);
					if (null == content) {
						final AssetManager am = getContext().getAssets();
						final InputStream is = am.open(fileName);
						content = IoUtils.readFully(is);
						is.close();
						assetCache.put(fileName, content);
					}
					response = new WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), IoUtils.toInputStream(content));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (urlStr.endsWith("/assets/epub/epub_read_style.css")) {
				final String fileName = chromeVersion < COMPAT_CHROME_VERSION ? "epub/epub_read_style_compat.css" : "epub/epub_read_style.css";
				try {
					String content = assetCache.get(fileName);
					if (null == content) {
						final AssetManager am = getContext().getAssets();
						final InputStream is = am.open(fileName);
						content = IoUtils.readFully(is);
						is.close();
						assetCache.put(fileName, content);
					}
					response = new WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), IoUtils.toInputStream(content));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (urlStr.endsWith("/assets/epub/epub_reader.js")) {
				final String fileName = chromeVersion < COMPAT_CHROME_VERSION ? "epub/epub_reader_compat.js" : "epub/epub_reader.js";
				try {
					String content = assetCache.get(fileName);
					if (null == content) {
						final AssetManager am = getContext().getAssets();
						final InputStream is = am.open(fileName);
						content = IoUtils.readFully(is);
						is.close();
						assetCache.put(fileName, content);
					}
					response = new WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), IoUtils.toInputStream(content));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("file".equals(scheme)) {
				//Resource inside the EPUB archive.
				final ZipFile zipFile = book.getZipFile();
				// The base URL prefix plus "/" is removed and the rest decoded, so a request for
				// OEBPS/ch%201.xhtml looks up the entry OEBPS/ch 1.xhtml.
				String path = urlStr.replace(book.getBaseUrl() + "/", "");
				try {
					path = URLDecoder.decode(path, StandardCharsets.UTF_8.name());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final ZipEntry entry = zipFile.getEntry(path);
				if (null != entry) {
					// HTML and XHTML entries are rewritten with cssProperties and compat flag and
					// always served as text/html; other entries stream straight from the archive
					// with their extension's MIME type.
					if ("application/xhtml+xml".equals(mimeType) || "text/html".equals(mimeType)) {
						try {
							try (InputStream is = zipFile.getInputStream(entry)) {
								String origin = IoUtils.readString(is, StandardCharsets.UTF_8.name());
								final String target = htmlRewriter.rewrite(origin, cssProperties, chromeVersion < COMPAT_CHROME_VERSION);
								response = new WebResourceResponse("text/html", StandardCharsets.UTF_8.name(), IoUtils.toEncodedStream(target, StandardCharsets.UTF_8.name()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							response = new WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), zipFile.getInputStream(entry));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (null != scheme && scheme.startsWith("http")) {
				if ("application/xhtml+xml".equals(mimeType) || "text/html".equals(mimeType)) {
					HttpURLConnection connection = null;
					try {
						// Remote HTML is fetched without a proxy, with 8-second connect and read
						// timeouts and the original request's method and headers; only a 200
						// response is rewritten and served.
						connection = (HttpURLConnection) new URL(urlStr).openConnection(Proxy.NO_PROXY);
						connection.setRequestMethod(request.getMethod());
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						final Map<String, String> headers = request.getRequestHeaders();
						if (null != headers && headers.size() > 0) {
							for (Map.Entry<String, String> entry : headers.entrySet()) {
								connection.setRequestProperty(entry.getKey(), entry.getValue());
							}
						}
						connection.connect();
						if (connection.getResponseCode() == 200) {
							try (final InputStream is = connection.getInputStream()) {
								String origin = IoUtils.readString(is, StandardCharsets.UTF_8.name());
								final String target = htmlRewriter.rewrite(origin, cssProperties, chromeVersion < COMPAT_CHROME_VERSION);
								response = new WebResourceResponse("text/html", StandardCharsets.UTF_8.name(), IoUtils.toEncodedStream(target, StandardCharsets.UTF_8.name()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != connection) {
							connection.disconnect();
						}
					}
				}
			}
			return response;
		}

		@Override
		public void onContentLoaded(WebRenderView webRenderView) {
			updatePageView(webRenderView, true);
			if (null != readerCallback) {
				readerCallback.onContentLoaded(webRenderView);
			}
		}

		@Override
		public boolean onDecorationClick(String id) {
			return null != readerCallback && readerCallback.onDecorationClick(id);
		}

		@Override
		public boolean onSingleTap(ClickEvent clickEvent) {
			return null != readerCallback && readerCallback.onSingleTap(clickEvent);
		}

		@Override
		public boolean onClick(ClickEvent clickEvent) {
			final int clientWidth = getClientWidth();
			if (clickEvent.getX() > 0 && clickEvent.getX() < (clientWidth * 0.2f)) {
				return hasSelection();
			} else if (clickEvent.getX() < clientWidth && clickEvent.getX() > (clientWidth * 0.8)) {
				return canGoNext();
			}
			return false;
		}

		@Override
		public boolean onTextSelect(WebRenderView view, String text, String html, RectF bounds, ClickEvent event) {
			return null != readerCallback && readerCallback.onTextSelect(view, text, html, bounds, event);
		}

		@Override
		public void onPageChanged(WebRenderView renderView, int pageIndex) {
			if (null != readerCallback) {
				final View searchParent = snapHelper.findSnapView(layoutManager);
				if (null != searchParent && searchParent.findViewById(R.id.webView) == renderView) {
					onPageShown(renderView, pageIndex);
				}
			}
		}

		@Override
		public void onReady() {
			if (null != readerCallback) {
				readerCallback.onReady();
			}
		}
	};
}
