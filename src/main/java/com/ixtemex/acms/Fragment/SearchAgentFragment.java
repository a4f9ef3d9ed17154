/*
 * Typed search text is pushed into an RxJava PublishSubject and debounced, and each settled string
 * is sent by searchAnItem as an "agent" query through NetworkManager. NetworkManager answers
 * through showData or onErrorResponse, and both rebuild the results adapter and set the status
 * line. A layout listener on the window's decor view infers keyboard show and hide from jumps in
 * the visible frame height. It records this in isKeyboardVisible and slides the search card
 * between the screen centre and the top. The close button reads that flag to choose between hiding
 * the keyboard and resetting the whole search.
 */
package com.ixtemex.acms.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixtemex.acms.Activity.CollectMoneyActivity;
import com.ixtemex.acms.Adapter.SearchResultsListAdapter;
import com.ixtemex.acms.Engine.Application;
import com.ixtemex.acms.Model.AgentModel;
import com.ixtemex.acms.Model.AgentSearchResponseModel;
import com.ixtemex.acms.Network.NetworkManager;
import com.ixtemex.acms.R;
import com.ixtemex.acms.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Search screen for agents: text typed into the search field is debounced, sent as an "agent"
 * query (SEARCH_URL), and the matches are listed; tapping one opens CollectMoneyActivity with
 * that agent.
 */
public class SearchAgentFragment extends Fragment implements NetworkManager.onServerDataRequestListener, Serializable {

    /**
     * List of search results, instantiated in {@link #init(View)}.
     */
    private RecyclerView mSearchResultsList;

    /**
     * The adapter associated with {@link #mSearchResultsList}, instantiated in
     * {@link #setupResultsList()}.
     */
    private SearchResultsListAdapter mSearchResultsAdapter;

    /**
     * Carries each text change into the debounced search pipeline; it is assigned at the end of
     * init, after the text watcher is attached, so the watcher relies on no text change happening
     * before that assignment.
     */
    private PublishSubject<String> subject;
    EditText search_edt_txt;
    TextView search_status;
    RelativeLayout search_close;
    CardView search_card_view;
    ImageView show_hide_image_view;
    LinearLayout logo_ln;
    ProgressBar progress_bar;

    /**
     * Activity captured in init and used to load the logo animations and read the display metrics.
     */
    Context con;

    /**
     * Written only by the keyboard layout listener; while it is true the close button just hides
     * the keyboard, otherwise it resets the search.
     */
    boolean isKeyboardVisible = false;

    /** The decor view's layout listener from initKeyBoardListener, removed with this view. */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_agent, container, false);

        init(view);

        return view;
    }


    private void init(View view) {
        mSearchResultsList = (RecyclerView) view.findViewById(R.id.search_results_list);
        search_edt_txt = (EditText) view.findViewById(R.id.search_edt_txt);
        search_status = (TextView) view.findViewById(R.id.search_status);
        search_close = (RelativeLayout) view.findViewById(R.id.search_close);
        search_card_view = (CardView) view.findViewById(R.id.search_card_view);
        show_hide_image_view = (ImageView) view.findViewById(R.id.show_hide_image_view);
        show_hide_image_view.setBackgroundResource(R.color.colorTransparant);
        logo_ln = (LinearLayout) view.findViewById(R.id.logo_ln);

        con = getActivity();

        topToCenterAnimation();

        setupResultsList();

        Utils.hideSoftKeyboard(getActivity());

        // The logo area gets a third of the screen height, e.g. 640 px on a 1920 px tall display,
        // the same distance topToCenterAnimation moves the card down.
        int sHeight = getDisplayHeight(con);
        ViewGroup.LayoutParams parms = logo_ln.getLayoutParams();
        parms.height = sHeight / 3;
        logo_ln.setLayoutParams(parms);


        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        search_edt_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Each keystroke clears the old status message, queues the text for the debounced
                // search and shows the spinner until showData or onErrorResponse hides it.
                search_status.setText("");
                subject.onNext(cs.toString());
                progress_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isKeyboardVisible) {
                    Utils.hideSoftKeyboard(getActivity());
                } else {
                    // Clearing the text fires onTextChanged, which shows the spinner and queues an
                    // empty search; the spinner is hidden again below, and the empty query's
                    // response ends in an empty list because showData checks for blank text.
                    search_edt_txt.setText("");
                    mSearchResultsAdapter = new SearchResultsListAdapter();
                    mSearchResultsList.setAdapter(mSearchResultsAdapter);
                    show_hide_image_view.setBackgroundResource(R.color.colorTransparant);
                    topToCenterAnimation();
                    progress_bar.setVisibility(View.GONE);
                }
            }
        });
        initKeyBoardListener();

        subject = PublishSubject.create();
        // Only a string left unchanged for 300 ms reaches searchAnItem, so typing "a", "ab", "abc"
        // in quick succession sends one request for "abc"; onBackpressureLatest keeps only the
        // newest string if the subscriber falls behind. Timed debounce emits on RxJava's
        // computation scheduler, so call runs off the main thread.
        subject.debounce(300, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        searchAnItem(s);
                    }
                });
    }

    private void searchAnItem(String s) {
        HashMap<String, String> params = new HashMap<>();
        params.put("agent", s);

        Application.getInstance().cancelPendingRequests();
        // SEARCH_URL is the value showData checks before casting the payload to
        // AgentSearchResponseModel.
        NetworkManager.volleyGet(this, NetworkManager.SEARCH_URL, getActivity(), params);

    }

    /**
     * Initialize the RecyclerView (i.e. {@link #mSearchResultsList}) by building the adapter and
     * giving it a {@link LinearLayoutManager}.
     */
    private void setupResultsList() {
        // A fresh adapter is built on every call, including each one from showData, so the click
        // listener below is reattached each time; it passes the tapped AgentModel to
        // CollectMoneyActivity under the "agent" extra.
        mSearchResultsAdapter = new SearchResultsListAdapter();
        mSearchResultsList.setAdapter(mSearchResultsAdapter);
        mSearchResultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchResultsAdapter.setItemsOnClickListener(new SearchResultsListAdapter.OnItemClickListener() {
            @Override
            public void onClick(AgentModel agent) {
                Intent intent = new Intent(getActivity(), CollectMoneyActivity.class);
                intent.putExtra("agent", agent);
                startActivity(intent);
            }
        });
    }


    @Override
    public void showData(Object mData, int type) {
        // Responses for other request types are ignored.
        if (type == NetworkManager.SEARCH_URL) {
            progress_bar.setVisibility(View.GONE);
            AgentSearchResponseModel model = (AgentSearchResponseModel) mData;
            ArrayList<AgentModel> mAgentsList = model.getData();
            // The list is rebuilt before being filled, so results never append to an earlier
            // query's rows.
            setupResultsList();
            // The field is checked again because the user may have cleared it while the request
            // was in flight; in that case the response is discarded and the list stays empty.
            if (search_edt_txt.getText().toString().trim().equals("")) {
                mSearchResultsAdapter = new SearchResultsListAdapter();
                mSearchResultsList.setAdapter(mSearchResultsAdapter);
            } else {
                mSearchResultsAdapter.swapData(mAgentsList);
                // An empty result shows "No results found!"; otherwise any earlier message is
                // cleared.
                if (mSearchResultsAdapter.getItemCount() == 0) {
                    search_status.setText("No results found!");
                    search_status.setVisibility(View.VISIBLE);
                } else {
                    search_status.setText("");
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        progress_bar.setVisibility(View.GONE);
        // The list is emptied whatever the error.
        mSearchResultsAdapter = new SearchResultsListAdapter();
        mSearchResultsList.setAdapter(mSearchResultsAdapter);

        if (search_edt_txt.getText().toString().trim().equals("")) {
            mSearchResultsAdapter = new SearchResultsListAdapter();
            mSearchResultsList.setAdapter(mSearchResultsAdapter);
        } else {
            // A message appears only when the error carries a response body: the body is parsed as
            // JSON and its "error" string goes into the status line. With no network response, or
            // a body lacking "error", nothing is shown and the exception is only printed.
            try {
                NetworkResponse mResponse = volleyError.networkResponse;
                if (mResponse != null) {
                    String jsonString = new String(mResponse.data);
                    JSONObject obj;
                    try {
                        obj = new JSONObject(jsonString);
                        String error = obj.getString("error");
                        search_status.setText(error);
                        search_status.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                System.out.println("Something went wrong!");
            }
        }
    }

    private void initKeyBoardListener() {
        // Threshold for minimal keyboard height.
        final int MIN_KEYBOARD_HEIGHT_PX = 150;

        // Top-level window decor view.
        final View decorView = getActivity().getWindow().getDecorView();

        // Register global layout listener.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Retrieve visible rectangle inside window.
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // Each layout pass compares the visible window height with the previous pass. A
                // drop of more than 150 px counts as the keyboard opening and a rise of more than
                // 150 px as it closing: 1920 to 1100 is SHOW, and 1100 back to 1920 is HIDE.
                // Smaller changes are ignored.
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // The stored height starts at 0, so the first pass only records a baseline.
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        Log.d("KEYBOARD", "SHOW");
                        isKeyboardVisible = true;
                        show_hide_image_view.setBackgroundResource(R.drawable.ico_keyboard_hide);
                        centerToTopAnimation();
                    } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        Log.d("KEYBOARD", "HIDE");
                        isKeyboardVisible = false;
                        // With an empty field the card returns to the centre; with text still in
                        // it the card stays at the top and the icon becomes a close symbol.
                        if (search_edt_txt.getText().toString().trim().equals("")) {
                            show_hide_image_view.setBackgroundResource(R.color.colorTransparant);
                            topToCenterAnimation();
                        } else {
                            show_hide_image_view.setBackgroundResource(R.drawable.ico_close);
                        }
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is registered on the activity's decor view, which outlasts this fragment's
        // views, so it is removed here to stop it touching views of a destroyed layout.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    public void topToCenterAnimation() {
        Animation animBlink = AnimationUtils.loadAnimation(con, R.anim.alpha);
        logo_ln.startAnimation(animBlink);

        int sHeight = getDisplayHeight(con);
        // Moves the card down by a third of the screen height over 100 ms and hides the list,
        // giving the resting state shown before any search.
        search_card_view.animate().translationY(sHeight / 3).setDuration(100).start();
        mSearchResultsList.setVisibility(View.GONE);
    }

    public void centerToTopAnimation() {
        Animation animBlink = AnimationUtils.loadAnimation(con, R.anim.alpha_out);
        logo_ln.startAnimation(animBlink);
        // Returns the card to its laid-out position and shows the results list while the keyboard
        // is open.
        search_card_view.animate().translationY(0).setDuration(100).start();
        mSearchResultsList.setVisibility(View.VISIBLE);
    }

    private int getDisplayHeight(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // Raw pixels, not dp; both the logo height and the card offset are a third of this value.
        return metrics.heightPixels;
    }
}
