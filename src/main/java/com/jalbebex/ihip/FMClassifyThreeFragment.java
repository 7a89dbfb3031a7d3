/*
 * Shows the tracks of one album, fetched page by page in ascending order, and plays the tapped
 * track. After init sets the album, creating the view reuses tracks already held by the fragment
 * or requests page 1. Scrolling near the end requests the next page, and pull-to-refresh starts
 * again from page 1. Each answer is appended into one TrackList shared with the list adapter.
 * Tapping a row writes the playing position and album into MainActivity, whose static play index
 * the adapter reads to highlight that row.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.Map;

public class FMClassifyThreeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set only in onCreateView, so fetchData and the progress dialog need the view to have been
     * created first.
     */
    private MainActivity mainActivity;
    /**
     * First page received, with later pages appended into its track list; null means nothing is
     * loaded.
     */
    private TrackList mTrackHotList =null;
    private ListView listView;
    private FMClassifyThreeListAdapter adapter;
    private long Album_id = -1;
    /**
     * Number of the next page to request, starting at 1.
     */
    private int mPageId = 1;
    private String albumTitle = "";
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Call before the view is created. With the default id -1 or an empty title, fetchData only
     * shows load_error.
     */
    public void init(long id,String title){
        Album_id = id;
        albumTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fm_classify_three,
                container, false);
        mainActivity = (MainActivity) getActivity();
        // The highlight is kept only when this album is the one last played from; any other album
        // clears it to -1.
        if(mainActivity.mXimasecplay_id != Album_id) {
            MainActivity.mXimaplay_id = -1;
        }else {
            MainActivity.mXimaplay_id =  mainActivity.mXimaplayed_id;
        }
        listView = (ListView) view.findViewById(R.id.fm_three_listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_three_classify);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.toolbar_layout_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The track list is a fragment field, so it is still there when only the view is rebuilt,
        // and no request is needed.
        if(mTrackHotList != null) {
            adapter = new FMClassifyThreeListAdapter(mainActivity,mTrackHotList);
            listView.setAdapter(adapter);
        }else {
            fetchData();
        }

        view.findViewById(R.id.fm_back_Button_Image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A refresh clears the list until its first page arrives; rows tapped meanwhile do
                // nothing.
                if (mTrackHotList == null) {
                    return;
                }
                // The static index is written before notifyDataSetChanged so the adapter repaints
                // the highlight on the tapped row.
                MainActivity.mXimaplay_id = position;
                mainActivity.mXimasecplay_id = Album_id;
                mainActivity.addFragment(mTrackHotList.getTracks(), position);
                mainActivity.mPlayerManager.playList(mTrackHotList.getTracks(), position);
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE){
                    // load the next page once the list is scrolled close to its end
                    int  viewLastPosition = view.getCount()-(((view.getCount() - 5)>0)?5:1);
                    // mPageId is one past the last page loaded, so fetching stops after the final
                    // page; a null list always allows a fetch.
                    if(view.getLastVisiblePosition()>viewLastPosition && (mTrackHotList == null || mPageId <= mTrackHotList.getTotalPage())){
                        fetchData();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    @Override
    public void onRefresh () {
        // Dropping the adapter makes the next successful page 1 build a new adapter around a new
        // list.
        mPageId = 1;
        mTrackHotList = null;
        adapter = null;
        fetchData();
    }

    /**
     * Builds the dialog once and reuses it; it is cancelable, so the user can dismiss it before
     * the answer arrives.
     */
    private void showProgressDialog() {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setMessage(mainActivity.getResources().getString(R.string.card_music_loading));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps a dialog from outliving the window it was shown in.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void fetchData(){
        // Both init values must be set before anything is requested.
        if(Album_id != -1 && !albumTitle.equals("")) {
            showProgressDialog();
            Map<String,String> map = new HashMap<String,String>();
            // Requests tracks for this album in ascending order, one numbered page at a time.
            map.put("album_id", Album_id+"");
            map.put("sort", "asc");
            // Captured at request time, e.g. a request sent while mPageId is 2 carries page 2 and
            // is later compared against mPageId.
            final int page = mPageId;
            map.put("page",page+"");
            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    // A second answer for the same page (two scrolls before the first answer) is
                    // dropped.
                    if (page != mPageId) {
                        return;
                    }
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // An empty or null page stops the refresh indicator and does not advance
                    // mPageId.
                    if(trackList == null || trackList.getTracks() == null || trackList.getTracks().size() == 0){
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    // The page counter moves on only after a page with tracks arrives.
                    mPageId ++;
                    // The first page becomes the shared list, and its page count stays in use for
                    // the scroll check; later pages add their tracks to it.
                    if(mTrackHotList == null){
                        mTrackHotList = trackList;
                    }else {
                        mTrackHotList.getTracks().addAll(trackList.getTracks());
                    }
                    // The adapter holds this same TrackList, so notifying it is enough to show
                    // appended tracks.
                    if(adapter == null){
                        adapter = new FMClassifyThreeListAdapter(mainActivity,mTrackHotList);
                        listView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int i, String s) {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }else {
            // Shown when init has not supplied an album id and title.
            Toast.makeText(mainActivity,R.string.load_error,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
