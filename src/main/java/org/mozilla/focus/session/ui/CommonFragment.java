/*
 * Shows one browser session as a card in the multi-tab switcher, with its screenshot, title and
 * URL plus buttons to bookmark, share or close it. bindData must supply a session before the view
 * is created, or onCreateView returns no view. The card's DragLayout reports open and remove
 * actions back here: opening selects the session and removes the switcher fragment, while removing
 * drops the session from the SessionManager and then tells the OnChangeListener so the owner can
 * drop this page.
 */
package org.mozilla.focus.session.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import mozilla.components.browser.session.Session;
import mozilla.components.browser.session.SessionManager;

import net.bluehack.blu.R;

import org.mozilla.focus.bookmark.Bookmarks;
import org.mozilla.focus.coin.BluStore;
import org.mozilla.focus.coin.SiteManager;
import org.mozilla.focus.ext.ContextKt;

public class CommonFragment extends Fragment implements View.OnClickListener, DragLayout.ViewActionListener {

    private TextView title;
    private TextView url;
    private ImageView image;
    private ImageView close;
    private ImageView share;
    private ImageView bookmark;
    private ImageView bookmarkFill;

    /**
     * Set only through bindData; open, share, bookmark and remove all read it directly, so they
     * depend on a session having been bound.
     */
    private Session session;
    private OnChangeListener onChangeListener;

    /**
     * Lets the owner drop this page after its session is removed; the session is passed along with
     * the fragment.
     */
    public interface OnChangeListener {
        void remove(CommonFragment fragment, Session session);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no bound session there is nothing to show, and a null view leaves the fragment
        // without UI.
        if (session == null) {
            return null;
        }
        // Inflated with a null parent, so the root element's layout attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_common, null);
        try {
            DragLayout layout = view.findViewById(org.mozilla.focus.R.id.drag_layout);
            image = layout.findViewById(org.mozilla.focus.R.id.image);
            // The screenshot is looked up by session id; when none is stored, the image keeps what
            // the layout defines.
            Bitmap screenshot = SiteManager.getInstance().getScreenshot(session.getId());
            if (screenshot != null){
                image.setImageBitmap(screenshot);
            }
            title = layout.findViewById(org.mozilla.focus.R.id.title);
            title.setText(session.getTitle());
            url = layout.findViewById(org.mozilla.focus.R.id.url);
            url.setText(session.getUrl());
            bookmark = layout.findViewById(org.mozilla.focus.R.id.bookmark);
            bookmarkFill = layout.findViewById(org.mozilla.focus.R.id.bookmark_fill);
            // Only one of the two bookmark icons is visible at a time, and only the outline icon
            // gets a click listener, so a page already bookmarked can't be added again from this
            // card.
            if (Bookmarks.contains(session.getUrl())){
                bookmark.setVisibility(View.GONE);
                bookmarkFill.setVisibility(View.VISIBLE);
            } else {
                bookmark.setVisibility(View.VISIBLE);
                bookmarkFill.setVisibility(View.GONE);
            }
            bookmark.setOnClickListener(this);
            share = layout.findViewById(org.mozilla.focus.R.id.share);
            share.setOnClickListener(this);
            close = layout.findViewById(org.mozilla.focus.R.id.close);
            close.setOnClickListener(this);
            layout.setShowDetailListener(this);
        } catch (NullPointerException e) {
            Crashlytics.log(e.toString());
            return null;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case org.mozilla.focus.R.id.bookmark:
                bookmark();
                break;
            case org.mozilla.focus.R.id.close:
                //获取到当前的session 然后删除
                remove();
                break;
            case org.mozilla.focus.R.id.share:
                share();
                break;
            default:
                break;
        }
    }

    @Override
    public void open() {
        SessionManager sessionManager = ContextKt.getComponents(getContext()).getSessionManager();
        BluStore.setShouldOpenHome(getContext(), false);
        sessionManager.select(session);
        // The page sits in the switcher's own fragment manager; the switcher, tagged "multi_tab",
        // sits in the activity's.
        MultiTabFragment fragment = (MultiTabFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("multi_tab");
        // Removing the switcher closes the whole multi-tab view once the session is selected;
        // commit schedules the removal, so it happens after this method returns.
        requireActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    //分享
    private void share() {
        String shareUrl = session.getUrl();
        // The URL goes out as plain text with the title as subject, and the chooser makes the user
        // pick the target app each time.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.putExtra(Intent.EXTRA_SUBJECT, session.getTitle());
        startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_title)));
    }

    //收藏
    private void bookmark() {
        String bookmarkUrl = session.getUrl();
        Bookmarks.add(session.getTitle(), bookmarkUrl);
        // The icons switch to the filled state at once, without asking Bookmarks again.
        bookmark.setVisibility(View.GONE);
        bookmarkFill.setVisibility(View.VISIBLE);
    }

    //删除自己
    @Override
    public void remove() {
        SessionManager sessionManager = ContextKt.getComponents(getContext()).getSessionManager();
        // The manager's remove call runs before the owner is notified, so the listener is reached
        // only after the session has been handed to the manager for removal.
        sessionManager.remove(session, false);

        if(onChangeListener != null) {
            onChangeListener.remove(this, session);
        }

    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void bindData(Session session) {
        // Only stores the session; calling it after the view exists does not refresh the title,
        // URL, screenshot or bookmark state.
        this.session = session;
    }


}
