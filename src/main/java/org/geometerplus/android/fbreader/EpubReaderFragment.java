/*
 * Hosts the shared FBReaderApp reading engine inside a support Fragment and acts as its window, so
 * the engine's popups, toasts, errors and UI-thread work go through the fragment's activity.
 * onCreate reads the book path and pre-read chapter from the arguments, and onActivityCreated
 * binds the data service, sets up the engine, its popups and its named actions, then opens the
 * book. Opening a book goes from a path to a VIEW intent, to the book-collection service binding,
 * to a synchronized openBook that resolves a Book and hands it to the engine once Config is
 * connected. onResume, onPause, onStart, onStop and onDestroy register and release receivers,
 * service bindings, popup windows and the auto page-turn handler. Public setters change style
 * options and repaint, so the host can restyle the text while it is shown.
 */
package org.geometerplus.android.fbreader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.johnpersano.supertoasts.SuperActivityToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.android.fbreader.api.ApiServerImplementation;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.android.fbreader.dict.DictionaryUtil;
import org.geometerplus.android.fbreader.httpd.DataService;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.sync.SyncOperations;
import org.geometerplus.android.util.DeviceType;
import org.geometerplus.android.util.SearchDialogUtil;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.AbstractBook;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.Config;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextNGStyleDescription;
import cn.com.teldadex.R;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class EpubReaderFragment extends Fragment implements IReader, ZLApplicationWindow {

    /**
     * Prefix of the action ids "___0", "___1" and so on that initPluginActions removes from the
     * engine, one per entry in myPluginActions.
     */
    private static final String PLUGIN_ACTION_PREFIX = "___";


    /**
     * Bound to DataService in onActivityCreated and unbound in onDestroy; getIDataConnection hands
     * this same instance out.
     */
    final DataService.Connection DataConnection = new DataService.Connection();

    /**
     * Set false by prepareBook, on resume or book open, and true by onPause; volatile because it
     * is written on the UI thread and may be read elsewhere.
     */
    volatile boolean IsPaused = false;

    /**
     * One-shot hook: prepareBook clears it before running it, so a stored action runs at most
     * once.
     */
    volatile Runnable OnResumeAction = null;

    /**
     * Status-bar option as read in onActivityCreated; onStart compares the current option with it
     * and restarts the activity when they differ.
     */
    private volatile boolean myShowStatusBarFlag;

    private Intent myCancelIntent = null;

    private Intent myOpenBookIntent = null;

    /**
     * Time of the last prepareBook; the sync receiver treats updates arriving within 10 seconds of
     * it as happening right after resume.
     */
    private volatile long myResumeTimestamp;

    private FBReaderApp.Notifier myNotifier;

    protected FBReaderApp myFBReaderApp;
    /**
     * Book chosen by the last openBook call; written only inside the synchronized openBook and
     * read by its Config callback, hence volatile.
     */
    private volatile Book myBook;

    private final List<PluginApi.ActionInfo> myPluginActions = new LinkedList<>();

    private PowerManager.WakeLock myWakeLock;
    private boolean myWakeLockToCreate;

    /**
     * Look-ahead budget for getSentenceInfoByParagraphIndex: each call takes one from it, and it
     * is reset to 10 when a lookup ends.
     */
    int count = 10;
    private int myBatteryLevel;
    private Activity mContext;
    private String epubFilePath;
    private RelativeLayout myRootView;
    private ZLAndroidWidget myMainView;
    private String myMenuLanguage;
    /**
     * Chapter passed on to FBReaderApp.openBook; onCreate sets it to -1 when the arguments lack
     * "preReadChapter".
     */
    private int preReadChapter;
    private boolean myStartTimer;
    private volatile SuperActivityToast myToast;
    private Handler mHandler;
    /**
     * Milliseconds between automatic page turns, set by autoTurnPage.
     */
    private long autoPageInterval;
    /**
     * Auto page-turn loop: turns forward and posts itself again after autoPageInterval, so it runs
     * until the handler's callbacks are removed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            nextPage(true);
            mHandler.postDelayed(this, autoPageInterval);
        }
    };
    private Runnable handleBookOpenThread = new Runnable() {
        @Override
        public void run() {
            onBookOpened();
        }
    };
    /**
     * Stores the battery percentage from ACTION_BATTERY_CHANGED, using 100 when the "level" extra
     * is absent.
     */
    private BroadcastReceiver myBatteryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            setBatteryLevel(intent.getIntExtra("level", 100));
        }
    };
    /**
     * On a sync update, tells the engine whether it arrived within 10 seconds of resume, e.g. a
     * resume at t and an update at t+4000 ms pass true.
     */
    private BroadcastReceiver mySyncUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            myFBReaderApp.useSyncInfo(myResumeTimestamp + 10000 > System.currentTimeMillis(), myNotifier);
        }
    };
    private Runnable setWindowTitleRunnable = new Runnable() {
        public void run() {
            onBookOpened();
        }
    };
    private int errorType;
    /**
     * Reads the errorType field when it runs on the UI thread, so a later processException call
     * before it runs replaces the value it sees.
     */
    private Runnable errorRunnable = new Runnable() {
        public void run() {
            handleError(errorType);
        }
    };

    /**
     * Waits for the book-collection service to be bound, then opens the intent's book with force
     * set, so any book already open is replaced.
     */
    private void bindBookService(Intent intent) {
        final Intent i = intent;
        getCollection().bindToService(getIActivity(), new Runnable() {
            public void run() {
                openBook(i, null, true, preReadChapter);
            }
        });
    }

    /**
     * Resolves a path to a library Book: first a direct lookup, then, if the path is a cached
     * archive, the first child entry the collection knows. Returns null for a null path or when
     * nothing matches.
     */
    private Book createBookForFile(String path) {
        if (path == null) {
            return null;
        }
        Book book = myFBReaderApp.Collection.getBookByFile(path);
        if (book != null) {
            return book;
        }
        final ZLFile file = ZLFile.ourCachedFiles.get(path);
        if (file != null && file.isArchive()) {
            for (ZLFile child : file.children()) {
                book = myFBReaderApp.Collection.getBookByFile(child.getPath());
                if (book != null) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Wraps a path in an ACTION_VIEW intent whose data is the parsed path; openBook later reads it
     * back through intent.getData().getPath().
     */
    private Intent getBookIntent(String  path) {
        Intent viewIntent = new Intent();
        viewIntent.setAction(android.content.Intent.ACTION_VIEW);
        viewIntent.setDataAndType(Uri.parse(path), "text/plain");
        return viewIntent;
    }

    /**
     * Factory that stores only "bookpath" in the arguments, so onCreate falls back to -1 for
     * preReadChapter.
     */
    public static EpubReaderFragment getInstance(String bookPath) {
        EpubReaderFragment reader = new EpubReaderFragment();

        Bundle arg = new Bundle();
        arg.putString("bookpath", bookPath);
        reader.setArguments(arg);
        return reader;
    }

    /**
     * Builds a runnable that moves to the UI thread, initialises the dictionary support and, when
     * the activity was started with the PLUGIN action, runs that plugin request against the
     * engine.
     */
    private Runnable getPostponedInitAction() {
        return new Runnable() {
            public void run() {
                IRunOnUiThread(new Runnable() {
                    public void run() {
                        DictionaryUtil.init(getIActivity(), null);
                        final Intent intent = getIActivity().getIntent();
                        if (intent != null && "android.fbreader.action.PLUGIN".equals(intent.getAction())) {
                            new RunPluginAction(EpubReaderFragment.this, myFBReaderApp, intent.getData()).run();
                        }
                    }
                });
            }
        };
    }

    /**
     * Casts the process-wide ZLibrary to its Android type; this fragment relies on it being a
     * ZLAndroidLibrary.
     */
    private static ZLAndroidLibrary getZLibrary() {
        return (ZLAndroidLibrary) ZLibrary.Instance();
    }

    /**
     * Removes every "___" + index action registered for the current plugin list before clearing
     * the list, under the list's lock so the ids and the list stay in step.
     */
    private void initPluginActions() {
        synchronized (myPluginActions) {
            for (int i = 0; i < myPluginActions.size(); ++i) {
                myFBReaderApp.removeAction(PLUGIN_ACTION_PREFIX + i);
            }
            myPluginActions.clear();
        }
    }

    /**
     * Clears the font cache before telling the engine the book changed, so re-layout does not use
     * fonts cached under old preferences; a null book is ignored.
     */
    private void onPreferencesUpdate(Book book) {
        if (book == null) {
            return;
        }
        AndroidFontUtil.clearFontCache();
        myFBReaderApp.onBookUpdated(book);
    }

    /**
     * Resume-time setup, run from onResume and from openBook. Option-dependent work waits for the
     * Config connection; receivers are registered, then the pause flag, resume timestamp and
     * one-shot resume action are handled.
     */
    private void prepareBook() {
        myStartTimer = true;
        final Config config = Config.Instance();
        config.runOnConnect(new Runnable() {
            public void run() {
                final ZLAndroidLibrary zlibrary = getZLibrary();

                // A stored level of 0 selects automatic brightness; any other value goes to
                // setIScreenBrightness.
                int brightnessLevel = zlibrary.ScreenBrightnessLevelOption.getValue();
                if (brightnessLevel != 0) {
                    setIScreenBrightness(brightnessLevel);
                } else {
                    setScreenBrightnessAuto();
                }

                if (zlibrary.DisableButtonLightsOption.getValue()) {
                    setButtonLight(false);
                }

                // Once the collection service is bound, reloads the open model's book by id and
                // reapplies preferences to it; nothing happens if no model or book is loaded.
                getCollection().bindToService(getIActivity(), new Runnable() {
                    public void run() {
                        final BookModel bm = myFBReaderApp.Model;
                        if (bm != null) {
                            final AbstractBook book = bm.Book;
                            if (book != null) {
                                onPreferencesUpdate(myFBReaderApp.Collection.getBookById(book.getId()));
                            }
                        }
                    }
                });
            }
        });

        // If registration throws, the receiver is unregistered and registered again rather than
        // letting the exception escape.
        try {
            getIActivity().registerReceiver(myBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            getIActivity().unregisterReceiver(myBatteryInfoReceiver);
            getIActivity().registerReceiver(myBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        }
        IsPaused = false;
        myResumeTimestamp = System.currentTimeMillis();

        if (OnResumeAction != null) {
            final Runnable action = OnResumeAction;
            OnResumeAction = null;
            action.run();
        }
        // Unregistered in onPause, which ignores IllegalArgumentException when the receiver is not
        // registered.
        getIActivity().registerReceiver(mySyncUpdateReceiver, new IntentFilter("android.fbreader.event.sync.UPDATED"));

    }

    /**
     * Runs the cancel-menu choice named by the "fbreader.type" extra. A missing or unknown name
     * makes valueOf throw, and the intent is then ignored; returnTo also needs a bookmark extra
     * and is dropped without one.
     */
    private void runCancelAction(Intent intent) {
        CancelMenuHelper.ActionType type;
        try {
            type = CancelMenuHelper.ActionType.valueOf(intent.getStringExtra("fbreader.type"));
        } catch (Exception e) {
            return;
        }

        Bookmark bookmark = null;
        if (type == CancelMenuHelper.ActionType.returnTo) {
            bookmark = FBReaderIntents.getBookmarkExtra(intent);
            if (bookmark == null) {
                return;
            }
        }
        myFBReaderApp.runCancelAction(type, bookmark);
    }

    @Override
    public int getBatteryLevel() {
        return 0;
    }

    private void setBatteryLevel(int percent) {
        myBatteryLevel = percent;
    }


    /**
     * The button-brightness attribute exists from API level 8, so older devices skip the call.
     */
    private void setButtonLight(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 8) {
            setButtonLightInternal(enabled);
        }
    }

    @TargetApi(8)
    private void setButtonLightInternal(boolean enabled) {
        final WindowManager.LayoutParams attrs = getIActivity().getWindow().getAttributes();
        // -1 leaves button brightness to the system and 0 turns the button lights off.
        attrs.buttonBrightness = enabled ? -1.0f : 0.0f;
        getIActivity().getWindow().setAttributes(attrs);
    }

    private void setScreenBrightnessAuto() {
        final WindowManager.LayoutParams attrs = getIActivity().getWindow().getAttributes();
        // -1 leaves screen brightness to the system setting.
        attrs.screenBrightness = -1.0f;
        getIActivity().getWindow().setAttributes(attrs);
    }

    /**
     * Turning on only marks a lock to be created while none exists; turning off releases it with a
     * second null check under the lock, so two concurrent calls cannot release it twice.
     */
    private final void switchWakeLock(boolean on) {
        if (on) {
            if (myWakeLock == null) {
                myWakeLockToCreate = true;
            }
        } else {
            if (myWakeLock != null) {
                synchronized (this) {
                    if (myWakeLock != null) {
                        myWakeLock.release();
                        myWakeLock = null;
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void outlineRegion(ZLTextRegion.Soul soul) {
        myFBReaderApp.getTextView().outlineRegion(soul);
        myFBReaderApp.getViewWidget().repaint();
    }

    /**
     * Hides the current popup but keeps it so it can be shown again if search is cancelled. Uses
     * the platform search dialog when the device has a standard one, otherwise a custom dialog,
     * both prefilled with the last search pattern.
     */
    @Override
    public void IOnSearchRequested() {
        final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
        myFBReaderApp.hideActivePopup();
        if (DeviceType.Instance().hasStandardSearchDialog()) {
            final SearchManager manager = (SearchManager) getIActivity().getSystemService(Context.SEARCH_SERVICE);
            manager.setOnCancelListener(new SearchManager.OnCancelListener() {
                public void onCancel() {
                    if (popup != null) {
                        myFBReaderApp.showPopup(popup.getId());
                    }
                    // The listener removes itself, so a later search cancelled elsewhere does not
                    // bring this popup back.
                    manager.setOnCancelListener(null);
                }
            });
            getIActivity().startSearch(myFBReaderApp.MiscOptions.TextSearchPattern.getValue(), true, null, false);
        } else {
            SearchDialogUtil.showDialog(
                    getIActivity(), FBReader.class, myFBReaderApp.MiscOptions.TextSearchPattern.getValue(),
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (popup != null) {
                                myFBReaderApp.showPopup(popup.getId());
                            }
                        }
                    });
        }
    }

    @Override
    public void showErrorMessage(String key) {
        UIUtil.showErrorMessage(getIActivity(), key);
    }

    @Override
    public void showErrorMessage(String key, String parameter) {
        UIUtil.showErrorMessage(getIActivity(), key, parameter);
    }

    /**
     * Replaces any visible toast, then sizes the new one from the reader's base font. For example,
     * at 320 dpi the default base size is 320*18/160 = 36 px, and with the default 90 percent the
     * text size is 36*160*90/320/100 = 16 dp and the button text 16*7/8 = 14.
     */
    @Override
    public void showToast(final SuperActivityToast toast) {
        hideToast();
        myToast = toast;

        final int displayDPI = getZLibrary().getDisplayDPI();

        final int BASE_FONT_SIZE_DP = 18;
        final int baseFontSizePx = displayDPI * BASE_FONT_SIZE_DP / 160;
        // The products are formed before dividing, so integer division drops less of the value.
        final int fontSizeDp = new ZLIntegerOption("Style", "Base:fontSize", baseFontSizePx).getValue() * 160 *
                new ZLIntegerRangeOption("Options", "ToastFontSizePercent", 25, 100, 90).getValue() / displayDPI / 100;

        toast.setTextSize(fontSizeDp);
        toast.setButtonTextSize(fontSizeDp * 7 / 8);
        toast.setTypefaceStyle(AndroidFontUtil.systemTypeface(new ZLStringOption("Style", "Base:fontFamily", "sans-serif").getValue(), false, false).getStyle());

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                toast.show();
            }
        });
    }

    /**
     * Turns the exception into an error code, 1 when its message equals "error_encry" ignoring
     * case and 0 otherwise, including a null message, then hands it to handleError on the UI
     * thread.
     */
    @Override
    public void processException(final Exception e) {
        errorType = "error_encry".equalsIgnoreCase(e.getMessage()) ? 1 : 0;
        IRunOnUiThread(errorRunnable);
    }

    public void handleError(int errorType) {

    }

    /**
     * true turns to the next page and false to the previous one, right to left when horizontal
     * turning is set and upward otherwise. It does nothing until the engine and its view widget
     * exist.
     */
    public void nextPage(boolean isAuto) {
        if (getReaderControler() == null || getReaderControler().getViewWidget() == null) {
            return;
        }
        final PageTurningOptions prefs = getReaderControler().PageTurningOptions;

        getReaderControler().getViewWidget().startAnimatedScrolling(
                isAuto ? ZLViewEnums.PageIndex.next : ZLViewEnums.PageIndex.previous,
                prefs.Horizontal.getValue() ? ZLViewEnums.Direction.rightToLeft : ZLViewEnums.Direction.up,
                prefs.AnimationSpeed.getValue()
        );
    }

    /**
     * Main setup. The order matters: the engine must be created and attached to this window before
     * popups and actions are added, and all of that must be done before the launch intent or
     * epubFilePath can open a book.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getIActivity();
        myNotifier = new AppNotifier(getActivity());
        getIActivity().bindService(new Intent(getIActivity(), DataService.class), getIDataConnection(), Context.BIND_AUTO_CREATE);
        final Config config = Config.Instance();
        // Asks Config to load every value in these groups once it is connected, ahead of the
        // option reads that follow.
        config.runOnConnect(new Runnable() {
            public void run() {
                config.requestAllValuesForGroup("Options");
                config.requestAllValuesForGroup("Style");
                config.requestAllValuesForGroup("LookNFeel");
                config.requestAllValuesForGroup("Fonts");
                config.requestAllValuesForGroup("Colors");
                config.requestAllValuesForGroup("Files");
            }
        });

        final ZLAndroidLibrary zlibrary = getZLibrary();


        myShowStatusBarFlag = zlibrary.ShowStatusBarOption.getValue();


        myRootView = (RelativeLayout) getView().findViewById(R.id.root_view);
        // getReaderView returns null in this class, so the layout's main_view widget is used.
        if (getReaderView() == null) {
            myMainView = (ZLAndroidWidget) getView().findViewById(R.id.main_view);
        } else {
            myMainView = getReaderView();
        }
        mContext.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        zlibrary.setActivity(this);

        myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
        // Reuses the existing engine when there is one; a new one is built with the system paths
        // and a collection shadow.
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp(Paths.systemInfo(getActivity()), new BookCollectionShadow());
        }
        myFBReaderApp.init();
        getCollection().bindToService(mContext, null);
        myBook = null;

        myFBReaderApp.setWindow(this);
        myFBReaderApp.initWindow();
        // Each popup is created only when getPopupById finds none, so a reused engine keeps the
        // popups it already has.
        if (myFBReaderApp.getPopupById("TextSearchPopup") == null) {
            new TextSearchPopup(myFBReaderApp);
        }
        if (myFBReaderApp.getPopupById("NavigationPopup") == null) {
            new NavigationPopup(myFBReaderApp);
        }
        if (myFBReaderApp.getPopupById("SelectionPopup") == null) {
            new MySelectionPopup(myFBReaderApp);
        }
        if (myFBReaderApp.getPopupById("BookNotePopup") == null) {
            new BookNotePopup(myFBReaderApp);
        }

        myFBReaderApp.addAction("library", new ShowLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("preferences", new ShowPreferencesAction(this, myFBReaderApp));
        myFBReaderApp.addAction("bookInfo", new ShowBookInfoAction(this, myFBReaderApp));
        myFBReaderApp.addAction("toc", new ShowTOCAction(this, myFBReaderApp));
        myFBReaderApp.addAction("bookmarks", new ShowBookmarksAction(this, myFBReaderApp));
        myFBReaderApp.addAction("networkLibrary", new ShowNetworkLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("menu", new ShowMenuAction(this, myFBReaderApp));
        myFBReaderApp.addAction("navigate", new ShowNavigationAction(this, myFBReaderApp));
        myFBReaderApp.addAction("search", new SearchAction(this, myFBReaderApp));
        myFBReaderApp.addAction("shareBook", new ShareBookAction(this, myFBReaderApp));
        myFBReaderApp.addAction("displayBookPopup", new DisplayBookPopupAction(this, myFBReaderApp));

        myFBReaderApp.addAction("processHyperlink", new ProcessHyperlinkAction(this, myFBReaderApp));
        myFBReaderApp.addAction("video", new OpenVideoAction(this, myFBReaderApp));

        myFBReaderApp.addAction("cancelMenu", new ShowCancelMenuAction(this, myFBReaderApp));

        myFBReaderApp.addAction("goToPreferences", new ShowPreferencesAction(this, myFBReaderApp));
        myFBReaderApp.addAction("goToLibrary", new ShowLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("goToNetworkLibrary", new ShowNetworkLibraryAction(this, myFBReaderApp));
        myFBReaderApp.addAction("goToPreviousBook", new GoToPreviousBookAction(this, myFBReaderApp));
        myFBReaderApp.addAction("openStartScreen", new StartScreenAction(this, myFBReaderApp));
        myFBReaderApp.addAction("help", new OpenWebHelpAction(this, myFBReaderApp));


        // plugin entry
        myFBReaderApp.addAction("plugins", new InstallPluginsAction(this, myFBReaderApp));
        final Intent intent = getIActivity().getIntent();
        final String action = intent.getAction();
        myOpenBookIntent = intent;
        // History launches keep the intent as the open-book intent; CLOSE keeps it as the cancel
        // intent instead; PLUGIN_CRASH drops the external book and opens with a null book once the
        // collection is bound.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // launched from history: keep the intent as it is
        } else if ("android.fbreader.action.CLOSE".equals(action)) {
            myCancelIntent = intent;
            myOpenBookIntent = null;
        } else if ("android.fbreader.action.PLUGIN_CRASH".equals(action)) {
            myFBReaderApp.ExternalBook = null;
            myOpenBookIntent = null;
            getCollection().bindToService(getIActivity(), new Runnable() {
                public void run() {
                    myFBReaderApp.openBook(null, null, null, myNotifier, preReadChapter);
                }
            });
        }

        // A path from the fragment arguments is opened after the intent handling above.
        if (epubFilePath != null) {
            openBook(epubFilePath);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            epubFilePath = getArguments().getString("bookpath");
            // Defaults to -1 when arguments exist but carry no chapter; without arguments the
            // field stays 0.
            preReadChapter = getArguments().getInt("preReadChapter", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main, container, false);
    }

    /**
     * Undoes the bindings made in onActivityCreated and removes all handler callbacks, which stops
     * auto page turning before the library and engine are reset.
     */
    @Override
    public void onDestroy() {


        getCollection().unbind();
        getIActivity().unbindService(DataConnection);

        if (getReaderView() != null) {
            getReaderView().reset();
        }
        if (mHandler != null)

            mHandler.removeCallbacksAndMessages(null);
        getZLibrary().reset();

        getReaderControler().reset();
        if (getActivity() != null) {
            getActivity();
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Syncs and then releases what prepareBook set up: the two receivers, which may not be
     * registered, hence the ignored IllegalArgumentException, the engine timer and the disabled
     * button lights.
     */
    @Override
    public void onPause() {
        SyncOperations.quickSync(getIActivity(), myFBReaderApp.SyncOptions);
        IsPaused = true;
        try {
            getIActivity().unregisterReceiver(mySyncUpdateReceiver);
        } catch (IllegalArgumentException e) {
        }

        try {
            getIActivity().unregisterReceiver(myBatteryInfoReceiver);
        } catch (IllegalArgumentException e) {
        }

        myFBReaderApp.stopTimer();

        if (getZLibrary().DisableButtonLightsOption.getValue()) {
            setButtonLight(true);
        }

        myFBReaderApp.onWindowClosing();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareBook();
        ApiServerImplementation.sendEvent(getIActivity(), "startReading");
    }

    @Override
    public void onStart() {
        super.onStart();

        // After the collection is bound, repaints the engine's view.
        getCollection().bindToService(getIActivity(), new Runnable() {
            public void run() {
                new Thread() {
                    public void run() {
                    }
                }.start();
                myFBReaderApp.getViewWidget().repaint();
            }
        });
        initPluginActions();
        final ZLAndroidLibrary zlibrary = getZLibrary();
        final Config config = Config.Instance();
        config.runOnConnect(new Runnable() {
            public void run() {
                // If the status-bar option changed since onActivityCreated, the hosting activity
                // is finished and FBReader started in its place.
                if (zlibrary.ShowStatusBarOption.getValue() != myShowStatusBarFlag) {
                    getIActivity().finish();
                    startActivity(new Intent(getIActivity(), FBReader.class));
                }
                zlibrary.ShowStatusBarOption.saveSpecialValue();
                myFBReaderApp.ViewOptions.ColorProfileName.saveSpecialValue();
            }
        });

        ((PopupPanel) myFBReaderApp.getPopupById("TextSearchPopup")).setPanelInfo(this, myRootView);
        ((PopupPanel) myFBReaderApp.getPopupById("NavigationPopup")).setPanelInfo(this, myRootView);
        ((PopupPanel) myFBReaderApp.getPopupById("SelectionPopup")).setPanelInfo(this, myRootView);
        ((PopupPanel) myFBReaderApp.getPopupById("BookNotePopup")).setPanelInfo(this, myRootView);
    }

    /**
     * Removes the engine's popup windows from the activity before stopping, so they are not left
     * attached to it.
     */
    @Override
    public void onStop() {
        ApiServerImplementation.sendEvent(getIActivity(), "stopReading");
        PopupPanel.removeAllWindows(myFBReaderApp, getIActivity());
        super.onStop();
    }

    /**
     * Converts window brightness to a percentage, e.g. 0.75 gives 75; the automatic value -1 gives
     * -100, which is reported as 50.
     */
    @Override
    public int getIScreenBrightness() {
        final int level = (int) (getIActivity().getWindow().getAttributes().screenBrightness * 100);
        return level < 0 ? 50 : level;
    }

    @Override
    public void setIScreenBrightness(int percent) {

    }

    @Override
    public void IShowSelectionPanel() {
        myFBReaderApp.showPopup("SelectionPopup");
        final ZLTextView textView = myFBReaderApp.getTextView();
        final SelectionPopup popup = (SelectionPopup) myFBReaderApp.getPopupById("SelectionPopup");
        // Places the selection panel using the selection's top and bottom Y, each moved down by
        // the afc_30dp dimension.
        popup.move(isNoteEnable(), (int) (textView.getSelectionStartY() + getResources().getDimension(R.dimen.afc_30dp)),
                (int) (textView.getSelectionEndY() + getResources().getDimension(R.dimen.afc_30dp)));
    }

    public boolean isNoteEnable() {
        return false;
    }

    @Override
    public void addBookNote(boolean isReturn, String content, String Sntence, int paragraph, String position, int errorCode, String notePassage, Bookmark returnBook) {

    }

    /**
     * Reads the volatile field once so the null check and isShowing apply to the same toast.
     */
    @Override
    public boolean isToastShown() {
        final SuperActivityToast toast = myToast;
        return toast != null && toast.isShowing();
    }

    @Override
    public void IHideSelectionPanel() {
        final ZLApplication.PopupPanel popup = myFBReaderApp.getActivePopup();
        if (popup != null && popup.getId() == "SelectionPopup") {
            myFBReaderApp.hideActivePopup();
        }
    }

    @Override
    public void INavigate() {
        ((NavigationPopup) myFBReaderApp.getPopupById("NavigationPopup")).runNavigation();
    }

    @Override
    public void delBookNote(Bookmark bookmark) {

    }

    /**
     * Clears the field at once but dismisses on the UI thread, using the local copy so a toast set
     * meanwhile is not dismissed.
     */
    @Override
    public void hideToast() {
        final SuperActivityToast toast = myToast;
        if (toast != null && toast.isShowing()) {
            myToast = null;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    toast.dismiss();
                }
            });
        }
    }

    /**
     * The title argument is not used; the runnable only calls onBookOpened on the UI thread.
     */
    @Override
    public void setWindowTitle(final String title) {
        IRunOnUiThread(setWindowTitleRunnable);
    }

    public void onBookOpened() {

    }

    /**
     * Ignored while the fragment has no activity; otherwise it repeats the resume setup and opens
     * the intent once the collection service is bound.
     */
    public void openBook(Intent intent) {
        if (getIActivity() == null) {
            return;
        }
        myOpenBookIntent = intent;

        prepareBook();
        bindBookService(intent);
    }

    @Override
    public void IOpenOptionsMenu() {

    }

    @Override
    public ZLViewWidget getViewWidget() {
        return myMainView;
    }

    @Override
    public void close() {

    }

    @Override
    public Activity getIActivity() {
        return getActivity();
    }

    @Override
    public Resources getIResource() {
        return getActivity().getResources();
    }

    @Override
    public LayoutInflater getILayoutInflater() {
        return getActivity().getLayoutInflater();
    }

    @Override
    public ZLApplication.SynchronousExecutor createExecutor(String key) {
        return UIUtil.createExecutor(getIActivity(), key);
    }

    @Override
    public void IRunOnUiThread(Runnable action) {
        getIActivity().runOnUiThread(action);
    }

    @Override
    public void runAction(String actionId, Object... parameters) {
        myFBReaderApp.runAction(actionId, parameters);
    }

    @Override
    public DataService.Connection getIDataConnection() {
        return DataConnection;
    }

    @Override
    public View getICurrentFocus() {
        return getActivity().getCurrentFocus();
    }

    /**
     * Restarts auto page turning with a new interval in milliseconds. Any value under 1000 stops
     * it, e.g. 500 only clears the callbacks; 3000 makes a new handler that turns a page every
     * 3000 ms.
     */
    @Override
    public void autoTurnPage(long time) {
        autoPageInterval = time;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (autoPageInterval < 1000) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(runnable);
            }
            return;
        }
        mHandler = new Handler();
        mHandler.postDelayed(runnable, time);
    }

    /**
     * Switches the colour profile by engine action: "night" when the profile is "defaultLight",
     * "day" otherwise.
     */
    public void switchDayOrNight() {
        if (isDayMode()) {
            this.getReaderControler().runAction("night");
        } else {
            this.getReaderControler().runAction("day");
        }
    }

    public boolean isDayMode() {
        return this.getReaderControler().ViewOptions.ColorProfileName.getValue().equals("defaultLight");
    }

    public FBReaderApp getReaderControler() {
        return myFBReaderApp;
    }

    protected BookCollectionShadow getCollection() {
        return (BookCollectionShadow) myFBReaderApp.Collection;
    }

    public ZLAndroidWidget getReaderView() {
        return null;
    }

    /**
     * Like the setters below, writes a base-style or colour option, then repaints so cached text
     * layout is rebuilt, and returns this for chaining.
     */
    public EpubReaderFragment setLineSpace(int space) {
        this.getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(space);
        repaint();
        return this;
    }

    /**
     * Applies the indent to the style descriptions at list positions 0 and 1, stopping at position
     * 1; an empty or null list changes nothing and skips the repaint.
     */
    public void setFirstLineIndent(String count) {
        final List<ZLTextNGStyleDescription> couStyleDescription = this.getReaderControler().ViewOptions.getTextStyleCollection().getDescriptionList();
        if (couStyleDescription != null && couStyleDescription.size() > 0) {
            for (ZLTextNGStyleDescription style : couStyleDescription) {
                if (couStyleDescription.indexOf(style) == 1) {
                    style.TextIndentOption.setValue(count);
                    break;
                } else {
                    style.TextIndentOption.setValue(count);
                }
            }
            repaint();
        }
    }

    /**
     * Maps the name to a constant of the current animation value's enum type; a name that matches
     * no constant makes Enum.valueOf throw IllegalArgumentException.
     */
    public EpubReaderFragment setPageTurnAnimation(String name) {
        this.getReaderControler().PageTurningOptions.Animation.setValue(Enum.valueOf(
                this.getReaderControler().PageTurningOptions.Animation.getValue().getDeclaringClass(), name));
        repaint();
        return this;
    }

    public EpubReaderFragment setBackground(int color) {
        this.getReaderControler().ViewOptions.getColorProfile().WallpaperOption.setValue("");
        this.getReaderControler().ViewOptions.getColorProfile().BackgroundOption.setValue(new ZLColor(color));
        repaint();
        return this;
    }

    public EpubReaderFragment setFontColor(int color) {
        this.getReaderControler().ViewOptions.getColorProfile().RegularTextOption.setValue(new ZLColor(color));
        repaint();
        return this;
    }

    public EpubReaderFragment setFontSize(int size) {
        this.getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(size);
        repaint();
        return this;
    }

    public EpubReaderFragment setTextAlignmentType(int alignmentType) {
        this.getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().AlignmentOption.setValue(alignmentType);
        repaint();
        return this;
    }

    /**
     * Text caches are cleared before the repaint; the repaint is skipped while the engine has no
     * widget.
     */
    public void repaint() {
        getReaderControler().clearTextCaches();
        if (getReaderControler().getViewWidget() != null)
            getReaderControler().getViewWidget().repaint();
    }

    public void setHeaderInfo(String string) {
        this.getReaderControler().getTextView().setHeaderInfo(string);
        repaint();
    }


    public RelativeLayout getRootView() {
        return myRootView;
    }

    public void setHeaderInfo(String string, int bookchapterposition) {
        this.getReaderControler().getTextView().setHeaderInfo(string, bookchapterposition);
        repaint();
    }

    /**
     * Returns null when no model is loaded, the model's table of contents when it has one, and the
     * engine's current TOC element otherwise.
     */
    public TOCTree getCatelogs() {
        if (getReaderControler().Model == null) {
            return null;
        }
        TOCTree tree = getReaderControler().Model.TOCTree;
        if (tree != null) {
            return tree;
        } else {
            tree = getCurrentCatelog();
            return tree;
        }
    }

    /**
     * Gives a tree's direct children, or a one-item list with the tree itself when it is a leaf;
     * null gives null.
     */
    public List<TOCTree> getOneLevelCatelogs(TOCTree tree) {
        if (tree == null) {
            return null;
        }
        List<TOCTree> list1 = new ArrayList();
        if (tree.hasChildren()) {
            list1.addAll(tree.subtrees());
            return list1;
        }

        list1.add(tree);
        return list1;
    }

    public TOCTree getCurrentCatelog() {
        return getReaderControler().getCurrentTOCElement();
    }

    /**
     * Creates the subclass through its no-argument constructor and returns null when that fails.
     */
    public static <T extends EpubReaderFragment> T getInstance(Class<T> clazz, String bookPath, int preReadChapter) {
        T reader;
        try {
            reader = clazz.newInstance();
            Bundle arg = new Bundle();
            arg.putString("bookpath", bookPath);
            arg.putInt("preReadChapter", preReadChapter);
            reader.setArguments(arg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return reader;
    }

    /**
     * addInvisibleBookmark runs before gotoPosition, while the view is still at the old place;
     * storePosition runs last, after the new position is shown.
     */
    public void gotoPage(int paragraphIndex) {
        getReaderControler().addInvisibleBookmark();
        getReaderControler().BookTextView.gotoPosition(paragraphIndex, 0, 0);
        getReaderControler().showBookTextView();
        getReaderControler().storePosition();
    }


    public void gotoPage(int paragraphIndex, int wordIndex) {
        getReaderControler().addInvisibleBookmark();
        getReaderControler().BookTextView.gotoPosition(paragraphIndex, wordIndex, 0);
        getReaderControler().showBookTextView();
        getReaderControler().storePosition();
    }

    public boolean canPreRead(int chapterIndex) {
        return this.myFBReaderApp.canPreRead(chapterIndex);
    }

    public int getParagraphIndexBySentenceId(String sentenceId) {
        return getReaderControler().Model.getParagraphIndexBySentenceId(sentenceId);
    }

    // looks ahead through up to "count" paragraphs until one has sentence info
    public String[] getSentenceInfoByParagraphIndex(int paragraph) {
        count--;
        String[] info = getReaderControler().Model.getSentenceInfoByParagraphIndex(paragraph);
        if (info != null || count <= 0) {
            count = 10;
            return info;
        }
        return (getSentenceInfoByParagraphIndex(++paragraph));
    }

    public void openBook(String pathOrId) {
        openBook(getBookIntent(pathOrId));
    }

    public void hideOutline() {
        myFBReaderApp.getTextView().hideOutline();
        myFBReaderApp.getViewWidget().repaint();
    }

    /**
     * Synchronized so two opens cannot interleave. Unless force is set, a call returns at once
     * while a book is already chosen. The book comes from the intent's book extra, else from its
     * data path; a cached file that no longer exists shows "fileNotFound" for its physical file
     * and leaves the book null, and the engine is still asked to open.
     */
    private synchronized void openBook(Intent intent, final Runnable action, boolean force, int preReadChapter) {
        if (!force && (myBook != null)) {
            return;
        }
        myBook = FBReaderIntents.getBookExtra(intent, myFBReaderApp.Collection);
        final Bookmark bookmark = FBReaderIntents.getBookmarkExtra(intent);
        if (myBook == null) {
            final Uri data = intent.getData();
            if (data != null) {
                myBook = createBookForFile(data.getPath());
            }
        }
        if (myBook != null) {

            final ZLFile file = ZLFile.ourCachedFiles.get(myBook.getPath());
            if (file != null && !file.exists()) {
                ZLFile fileC = file.getPhysicalFile() != null ? file.getPhysicalFile() : file;
                UIUtil.showErrorMessage(getIActivity(), "fileNotFound", fileC.getPath());
                myBook = null;
            }
        }
        // The engine open waits for the Config connection; it reads myBook when it runs, so it
        // sees the value stored by the latest call.
        Config.Instance().runOnConnect(new Runnable() {
            public void run() {
                myFBReaderApp.openBook(myBook, bookmark, action, myNotifier, preReadChapter);
                AndroidFontUtil.clearFontCache();
            }
        });
    }
}
