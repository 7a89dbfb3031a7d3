/*
 * Requests an announcer's albums 20 at a time through CommonRequest.getAnnouncerAlbums. The first
 * page becomes mAlbumList, and later pages are appended to its album list, which the list adapter
 * shows. mPageId advances only when the answer for that page arrives. A refresh sets it back to 1
 * and drops the list and adapter, so the next answer builds them anew. Scrolling near the end asks
 * for the next page while pages remain, and tapping a row opens that album's tracks.
 * setAnnouncerId must be called before the view is created, because onCreateView may fetch at
 * once.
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
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists one announcer's albums page by page. Tapping an album opens its tracks; pull-to-refresh
 * restarts from the first page.
 */
public class FMClassifySecondFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private MainActivity mainActivity;
    /**
     * The first page's AlbumList with later pages' albums appended; null before the first answer
     * and after a refresh. Its getTotalPage comes from the first page only.
     */
    private AlbumList mAlbumList = null;
    private ListView listView;
    /**
     * Made from mAlbumList's album list; later pages are appended to that list and the adapter
     * notified, and it is null whenever mAlbumList is.
     */
    private FMClassifySecondListAdapter adapter;
    private long announcerId;	//主播id
    /**
     * Starts at 1, the first page the service is asked for.
     */
    private int mPageId = 1;
    /**
     * Made on first use and reused for every later request.
     */
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Call before the view is created.
     */
    public void setAnnouncerId(long announcerId) {
        this.announcerId = announcerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fm_classify_second,
                container, false);
        mainActivity = (MainActivity) getActivity();
        listView = (ListView) view.findViewById(R.id.fm_second_listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_second_albums);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.toolbar_layout_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Albums outlive the view, so coming back from the back stack reuses them.
        if(mAlbumList != null) {
            adapter = new FMClassifySecondListAdapter(mainActivity, (ArrayList<Album>) mAlbumList.getAlbums());
            listView.setAdapter(adapter);
        }else {
            // No albums kept yet, so page mPageId (1 on first load) is requested.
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
                if (mAlbumList == null) {
                    return;
                }
                // The position indexes mAlbumList's album list, the same list the adapter shows.
                Album album = mAlbumList.getAlbums().get(position);
                FMClassifyThreeFragment fragment = new FMClassifyThreeFragment();
                fragment.init(album.getId(), album.getAlbumTitle());//读取专辑详情页面
                // Replacing this fragment destroys only its view; on return onCreateView reuses
                // the albums already loaded.
                getFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE){
                    // With 20 rows the threshold is 20 - 5 = 15, so stopping with row 16 or later
                    // in view asks for the next page.
                    int  viewLastPosition = view.getCount()-(((view.getCount() - 5)>0)?5:1);
                    // mPageId is the next page to request.
                    if(view.getLastVisiblePosition()>viewLastPosition && (mAlbumList == null || mPageId <= mAlbumList.getTotalPage())){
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
    public void onRefresh() {
        // Clears the paging state so the next answer is handled as a first page and gets a new
        // adapter.
        mPageId = 1;
        mAlbumList = null;
        adapter = null;
        fetchData();
    }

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
        // Dismissed with the view so the dialog does not outlive the screen that showed it.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void fetchData(){
        showProgressDialog();
        Map<String,String> map = new HashMap<String,String>();
        map.put("announcer_id", announcerId+"");
        // Captured so the callback can compare the page it asked for with mPageId when the answer
        // comes.
        final int page = mPageId;
        map.put("page", page+"");
        map.put("count", "20");
        CommonRequest.getAnnouncerAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                // A second answer for the same page (two scrolls before the first answer) is
                // dropped.
                if (page != mPageId) {
                    return;
                }
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // First answer: mAlbumList becomes it; later answers add their albums to its list,
                // e.g. 20 then 40 rows.
                if(mAlbumList == null){
                    mAlbumList = albumList;
                }else {
                    mAlbumList.getAlbums().addAll(albumList.getAlbums());
                }
                // Advanced only on success; after an error mPageId stays the same, so the next
                // scroll asks for that page again.
                mPageId ++;
                // Null on first load and after a refresh; otherwise the existing adapter is told
                // its list grew.
                if(adapter == null){
                    adapter = new FMClassifySecondListAdapter(mainActivity, (ArrayList<Album>) mAlbumList.getAlbums());
                    listView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
                // Ends the pull-to-refresh spinner whether the load came from a refresh or a
                // scroll.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int i, String s) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                // mAlbumList and mPageId are left as they were, so rows already shown stay.
                Toast.makeText(mainActivity, R.string.load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
