/*
 * Fetches three lists of headings through the SDK's CommonRequest: recommended categories,
 * categories and announcer categories. It offers them in a drop-down grid under the header and
 * pages the albums or announcers of the chosen heading into mGridView, 20 per request.
 * onCreateView wires the views and calls loadTitleData. The first recommended category to arrive
 * starts loadAlbumData(0), matching the defaults mMenuId 0 and titlePosition {0,0}. Scrolling near
 * the end, a drop-down pick, a pull to refresh and onResume all go through the same three loaders,
 * which share mPageId. A tapped grid entry replaces this fragment with a detail fragment on the
 * back stack.
 */
package com.jalbebex.ihip;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerCategory;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerCategoryList;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows albums of a recommended category, albums of a category, or announcers of an announcer
 * category, chosen from three header drop-downs. titlePosition[0] is the tab being picked from,
 * while mMenuId is the tab whose list fills mGridView.
 */
public class FMFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Main list grid; its adapter is replaced whenever the shown list is rebuilt from its first
     * page or rebound in onResume.
     */
    private GridView mGridView;
    /**
     * Set true once recommended categories arrive, false on their error and in onDestroyView.
     * loadTitleData skips its work only while this is true and the other two heading lists are
     * present.
     */
    private boolean mLoading;

    private ImageView im_fmplay; //播放按钮
    /**
     * Refreshed in onResume from the player manager; the play button only acts while it is true.
     */
    private boolean isPlayFM;

    /**
     * Pages received so far, appended in place. Null means no page has arrived yet, so the next
     * success takes the response whole instead of appending.
     */
    private AlbumList mAlbumList = null;
    private AnnouncerList mAnnouncerList = null;
    /**
     * Holds the albums of a category (tab 1), not tags.
     */
    private AlbumList mTagList = null;
    /**
     * A null adapter tells the next successful load to build a new adapter over the list and bind
     * it to mGridView.
     */
    private FMClassifySecondListAdapter adapter;	//专辑列表绑定适配器
    private FMClassifySecondListAdapter adaptercat;	//标签列表绑定适配器
    private FMClassifySecondListAdapteranno adapteranno;	//主播列表绑定适配器

    private MainActivity mainActivity;
    private AnnouncerCategoryList announcerCategoryList;	//主播标签列表
    /**
     * Next page to request for whichever list is shown. One counter serves all three tabs and is
     * reset to 1 whenever a list is cleared.
     */
    private int mPageId = 1;
    private int[] titlePosition = {0,0};	//分别为标题位置和类别位置
    private SwipeRefreshLayout refreshLayout;

    private LinearLayout human_layout;
    private ProgressDialog progressDialog;
    /**
     * Tab whose list is bound to mGridView: 0 recommended albums, 1 category albums, 2 announcers.
     */
    private int mMenuId;
    private TextView categoryTv ,humanTv ,announcerTv;
    private PopupWindow popMenu;
    private FMClassifyAdapter titleAdapter;	//热门入口适配器
    private FMClassifyAdaptercate titleAdaptercate;	//分类入口适配器
    private FMClassifyAdapteranno titleAdapteranno;	//人气入口适配器
    private HumanRecommendCategoryList humanRecList;//热门标题列表源
    private CategoryList categoryList;//分类标题列表源
    /**
     * Grid inside the drop-down, inflated anew on each initPopMenu call.
     */
    private GridView gridView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every header button, the back and play buttons and the pull to refresh all report to
        // this fragment, which dispatches on view id.
        View view = inflater.inflate(R.layout.oldfragment_fm_classify, container, false);
        mainActivity = (MainActivity) getActivity();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_second_classify);
        refreshLayout.setOnRefreshListener(this);
        im_fmplay = (ImageView) view.findViewById(R.id.im_fmplay);
        im_fmplay.setOnClickListener(this);
        view.findViewById(R.id.fm_back_Button_Image).setOnClickListener(this);
        view.findViewById(R.id.supplier_list_product).setOnClickListener(this);		//选择热门类别
        view.findViewById(R.id.supplier_list_activity).setOnClickListener(this);	//选择主播类别
        view.findViewById(R.id.supplier_list_sort).setOnClickListener(this);		//选择分类类别
        categoryTv = (TextView) view.findViewById(R.id.supplier_list_sort_tv);
        humanTv = (TextView) view.findViewById(R.id.supplier_list_product_tv);
        announcerTv = (TextView) view.findViewById(R.id.supplier_list_activity_tv);
        mGridView = (GridView) view.findViewById(R.id.fm_frist_classify_gridView);
        human_layout = (LinearLayout) view.findViewById(R.id.supplier_list_product);
        //主要列表上下滑动的设置
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling stops avoids sending a request on every scroll
                // frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 滚动停止时检查是否接近末尾
                    int totalCount = view.getCount();
                    // Worked example: with 20 items the threshold becomes 15, so a stop with
                    // position 16 or later visible asks for the next page.
                    int lastSpace = 5;
                    if (totalCount - lastSpace > 0) {
                        totalCount = totalCount - lastSpace;
                    } else {
                        totalCount--;
                    }
                    if(mMenuId == 0){
                        // mPageId is the next page to request, so paging stops once it passes the
                        // total page count the service reported.
                        if (view.getLastVisiblePosition() > totalCount && (mAlbumList == null || mPageId <= mAlbumList.getTotalPage())) {
                            // titlePosition[1] is the entry this list was loaded with, because the
                            // drop-down sets it together with mMenuId.
                            loadAlbumData(titlePosition[1]);//加载下一页
                        }
                    }else if(mMenuId == 1){
                        if (view.getLastVisiblePosition() > totalCount && (mTagList == null || mPageId <= mTagList.getTotalPage())) {
                            loadTagData(titlePosition[1]);//根据分类加载专辑
                        }
                    }else if(mMenuId == 2){
                        if (view.getLastVisiblePosition() > totalCount && (mAnnouncerList == null || mPageId <= mAnnouncerList.getTotalPage())) {
                            loadAnnouncerData(titlePosition[1]);	//根据主播类型加载主播列表
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
      //列表监听一级单个列表监听
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment newFragment = null;
                // mMenuId, not titlePosition[0], picks the list, since position indexes the list
                // currently bound to the grid. A list cleared by a refresh or a new choice is
                // not tapped until its first page arrives.
                if(mMenuId==0 && mAlbumList != null){
                        FMClassifyThreeFragment fragment = new FMClassifyThreeFragment();
                        newFragment = fragment;
                        // position indexes the same list the adapter wraps, since each adapter is
                        // built over the getAlbums() list itself.
                        fragment.init(mAlbumList.getAlbums().get(position).getId(),mAlbumList.getAlbums().get(position).getAlbumTitle());//读取专辑详情页面
                }else if(mMenuId == 1 && mTagList != null){
                    FMClassifyThreeFragment fragment = new FMClassifyThreeFragment();
                    newFragment = fragment;
                    fragment.init(mTagList.getAlbums().get(position).getId(),mTagList.getAlbums().get(position).getAlbumTitle());//读取专辑详情页面
                } else if(mMenuId == 2 && mAnnouncerList != null){
                    FMClassifySecondFragment fragment = new FMClassifySecondFragment();
                    newFragment = fragment;
                    // An announcer entry opens FMClassifySecondFragment with the announcer's id.
                    fragment.setAnnouncerId(mAnnouncerList.getAnnouncerList().get(position).getAnnouncerId());	//读取主播列表

            }
                // Nothing happens when the shown list is still null.
                if (newFragment == null) {
                    return;
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // addToBackStack lets the back button return here. commitAllowingStateLoss commits
                // even after the activity saved its state, and the transaction may then be lost on
                // restore.
                transaction.replace(R.id.fragment_content, newFragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });
        loadTitleData();
        return view;
    }
    /**
     * 风火轮
     */
    private void showProgressDialog() {
        // The dialog is built once and reused by every loader. It is cancelable, so the user can
        // close it while the request still runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setMessage(mainActivity.getResources().getString(R.string.card_music_loading));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }



	@Override
    public void onClick(View v) {
        // Each header button colours its label green, records its tab in titlePosition[0] and
        // opens the drop-down; onDismiss restores the grey.
        switch (v.getId()) {
        case R.id.fm_back_Button_Image://返回按钮
          getFragmentManager().popBackStack();
            break;
        case R.id.im_fmplay:	//播放主界面fmplay按钮
            // The player screen opens only if onResume found audio playing; otherwise the tap is
            // ignored.
            if (isPlayFM) {
                mainActivity.showFMPlayFragment();
            }
            break;
        case R.id.supplier_list_product://热门分类
        	humanTv.setTextColor(Color.parseColor("#39ac69"));
        	titlePosition[0] = 0;
        	initPopMenu();
        		break;
        case R.id.supplier_list_sort://分类
        	categoryTv.setTextColor(Color.parseColor("#39ac69"));
        	titlePosition[0] = 1;
        	initPopMenu();
        	break;
        case R.id.supplier_list_activity://主播分类
        	announcerTv.setTextColor(Color.parseColor("#39ac69"));
        	titlePosition[0] = 2;
        	initPopMenu();
        	break;
        default:
            break;
        }
    }
    /**
     * 功能标题下拉列表
     */
    private void initPopMenu() {
    	// All three heading lists must exist before any drop-down opens. Otherwise it shows a
    	// toast and retries the missing requests, and the user has to tap again once they arrive.
    	if(humanRecList == null || categoryList == null || announcerCategoryList == null) {
    		Toast.makeText(mainActivity, R.string.card_music_loading, Toast.LENGTH_SHORT).show();
    		loadTitleData();
    		return;
    	}
    	View contentView = View.inflate(mainActivity, R.layout.popwin_supplier_list, null);
    	gridView = (GridView) contentView.findViewById(R.id.popwin_supplier_list_lv);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Picking the entry already shown in the shown tab is ignored, so its list is not
				// reloaded from page 1.
				if(titlePosition[0] == mMenuId && titlePosition[1] == position) {
					return;
				}
				// The loaders read mPageId, so it is reset first. Clearing the list and its
				// adapter makes the success callback replace the list and bind a fresh adapter.
				mPageId = 1;
				if(titlePosition[0] == 0) {
					mAlbumList = null;
					adapter = null;
					loadAlbumData(position);
				} else if(titlePosition[0] == 2) {
					mAnnouncerList = null;
					adapteranno = null;
					loadAnnouncerData(position);
				} else if(titlePosition[0] == 1) {
					mTagList = null;//标签
					adaptercat = null;
					loadTagData(position);
				}
				// The loaders receive position directly and answer asynchronously, so setting the
				// selection after the call still comes before their callbacks read it.
				titlePosition[1] = position;
				// The tab is marked as shown only here. Just opening a drop-down and dismissing it
				// leaves mMenuId unchanged.
				mMenuId = titlePosition[0];
				//更新适配器
				if(titlePosition[0] == 0) {
					titleAdapter.setSelection(titlePosition[1]);
					titleAdapter.notifyDataSetChanged();
				}else if(titlePosition[0] == 1) {
					titleAdaptercate.setSelection(titlePosition[1]);
					titleAdaptercate.notifyDataSetChanged();
				}
				else if(titlePosition[0] == 2) {
					titleAdapteranno.setSelection(titlePosition[1]);
					titleAdapteranno.notifyDataSetChanged();
				}
			}
		});
    	//显示列表
    	popMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches together with a background drawable let a tap outside the window close
        // it.
        popMenu.setOutsideTouchable(true);
        popMenu.setBackgroundDrawable(new BitmapDrawable());//设置背景图片
        popMenu.setFocusable(true);//设置焦点选中
        // Any of the three labels may have been turned green, so all are reset.
        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				humanTv.setTextColor(Color.parseColor("#5a5959"));
				categoryTv.setTextColor(Color.parseColor("#5a5959"));
				announcerTv.setTextColor(Color.parseColor("#5a5959"));
			}
		});

    	// Drop-down adapters are built once per tab and reused. Selection -1 marks no entry when
    	// the tab being opened is not the one currently shown.
    	if(titlePosition[0] == 0) {
    		if(titleAdapter == null) {
    			titleAdapter = new FMClassifyAdapter(mainActivity, (ArrayList<HumanRecommendCategory>)humanRecList.getCategories());
    		}
    		if(mMenuId != titlePosition[0]) {
    			titleAdapter.setSelection(-1);
    		} else {
    			titleAdapter.setSelection(titlePosition[1]);
    		}
    		gridView.setAdapter(titleAdapter);
    	} else if(titlePosition[0] == 1) {
    		if(titleAdaptercate == null) {
    			titleAdaptercate = new FMClassifyAdaptercate(mainActivity, (ArrayList<Category>)categoryList.getCategories());
    		}
    		if(mMenuId != titlePosition[0]) {
    			titleAdaptercate.setSelection(-1);
    		} else {
    			titleAdaptercate.setSelection(titlePosition[1]);
    		}
    		gridView.setAdapter(titleAdaptercate);
    	}
        else if(titlePosition[0] == 2) {
    		if(titleAdapteranno == null) {
                titleAdapteranno = new FMClassifyAdapteranno(mainActivity, (ArrayList<AnnouncerCategory>)announcerCategoryList.getList());
    		}
    		if(mMenuId != titlePosition[0]) {
    			titleAdapteranno.setSelection(-1);
    		} else {
    			titleAdapteranno.setSelection(titlePosition[1]);
    		}
    		gridView.setAdapter(titleAdapteranno);
    	}
        // Always anchored below the recommended-category header, whichever tab was tapped.
        popMenu.showAsDropDown(human_layout, 0, 0);
    }

    /**
     * 加载热门数据
     * @param position
     */
    private void loadAlbumData(int position) {
        // position indexes humanRecList's categories; without them no request is made.
        if (humanRecList == null) {
            return;
        }
        showProgressDialog();
        Map<String, String> macros = new HashMap<String, String>();
        macros.put("category_id",humanRecList.getCategories().get(position).getCategoryId()+"");
        // The page is kept in a final local so the callback can compare it with mPageId. Example:
        // a page-3 request still pending when a new pick resets mPageId to 1 returns 3, which
        // differs, and is dropped.
        final int page = mPageId;
        macros.put("page", page + "");
        macros.put("count", "20");
        CommonRequest.getAlbums(macros, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
            	// A second answer for the same page (two scrolls before the first answer) is dropped.
            	if (page != mPageId) {
            		return;
            	}
            	if(progressDialog != null && progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
              // The first page is taken whole and later pages are added into the same list the
              // adapter wraps, so notifying the adapter is enough.
              if (mAlbumList == null) {
                mAlbumList = albumList;
              } else {
            	  mAlbumList.getAlbums().addAll(albumList.getAlbums());
              }
              // Advances only on success. After an error mPageId is unchanged, so the next scroll
              // asks for the same page again.
              mPageId = mPageId + 1;
              if ( adapter == null) {
                adapter = new FMClassifySecondListAdapter(mainActivity, (ArrayList<Album>) mAlbumList.getAlbums());
                mGridView.setAdapter(adapter);
              } else {
                adapter.notifyDataSetChanged();
              }
              refreshLayout.setRefreshing(false);
            }
            @Override
            public void onError(int arg0, String arg1) {
            	if(progressDialog != null && progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
            	refreshLayout.setRefreshing(false);
            }
          });
    }
    /**
     * 加载分类数据
     * @param position
     */
    private void loadTagData(int position) {
        // Same flow as loadAlbumData, but the category id comes from getId and pages collect in
        // mTagList and adaptercat.
        if (categoryList == null){
            return;
        }
        showProgressDialog();
        Map<String, String> macros = new HashMap<String, String>();
        macros.put("category_id", categoryList.getCategories().get(position).getId()+"");
        final int page = mPageId;
        macros.put("page",page+"");
        macros.put("count",20+"");
        CommonRequest.getAlbums(macros, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList object) {
            	if (page != mPageId) {
            		return;
            	}
            	if(progressDialog != null && progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
              if(mTagList==null){
                  mTagList = object;
              }else{
                  mTagList.getAlbums().addAll(object.getAlbums());
              }

              mPageId = mPageId +1;
              if(adaptercat==null){
                  adaptercat = new FMClassifySecondListAdapter(mainActivity, (ArrayList<Album>) mTagList.getAlbums());
                  mGridView.setAdapter(adaptercat);
              }else{
                  adaptercat.notifyDataSetChanged();
              }
              refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int arg0, String arg1) {
            	if(progressDialog != null && progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
            	refreshLayout.setRefreshing(false);
            }
          });
    }
    /**
     *加载主播数据
     * @param position
     */
    private void loadAnnouncerData(int position){
        // Same flow for announcers. Pages collect in mAnnouncerList and adapteranno.
        if (announcerCategoryList == null) {
            return;
        }
        showProgressDialog();
        Map<String, String> macros = new HashMap<String, String>();
        // The announcer query keys its category as vcategory_id and passes calc_dimension as 1.
        macros.put("vcategory_id",announcerCategoryList.getList().get(position).getId()+"");
        final int page = mPageId;
        macros.put("page",page+"");
        macros.put("count","20");
        macros.put("calc_dimension","1");

        CommonRequest.getAnnouncerList(macros, new IDataCallBack<AnnouncerList>() {
            @Override
            public void onSuccess(AnnouncerList object) {
            	if (page != mPageId) {
            		return;
            	}
            	if(progressDialog != null && progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
              if(mAnnouncerList==null){
                  mAnnouncerList = object;
              }else{
                  mAnnouncerList.getAnnouncerList().addAll(object.getAnnouncerList());
              }
              // Advances only after a successful page, as in the album loaders.
              mPageId+=1;
              if(adapteranno==null){
                  adapteranno = new FMClassifySecondListAdapteranno(mainActivity, (ArrayList<Announcer>) mAnnouncerList.getAnnouncerList());
                  mGridView.setAdapter(adapteranno);
              }else{
                  adapteranno.notifyDataSetChanged();
              }
              refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int arg0, String arg1) {
            	if(progressDialog != null && progressDialog.isShowing()) {
            		progressDialog.dismiss();
            	}
            	refreshLayout.setRefreshing(false);
            }
          });
    }
    /**
     * 加载标题数据
     */
    private void loadTitleData() {
        // The early return needs mLoading and both other lists. In every other case the method
        // goes on, and each request below is still guarded by its own null check.
        if (mLoading && categoryList != null && announcerCategoryList != null){
            return;
        }
        // When offline no request is sent at all; a toast is shown and the lists stay null.
        if (!isNetworkAvailable(mainActivity)) {
        	Toast.makeText(mainActivity, R.string.load_error, Toast.LENGTH_LONG).show();
            return;
        }
        if (humanRecList == null) {
            Map<String, String> param = new HashMap<String, String>();
            CommonRequest.getRecommendCategory(param,
                new IDataCallBack<HumanRecommendCategoryList>() {
                  @Override
                  public void onSuccess(final HumanRecommendCategoryList object) {
                    // A null or empty answer is ignored. humanRecList stays null and is requested
                    // again by the next initPopMenu call.
                    if (object != null && object.getCategories() != null
                        && object.getCategories().size() != 0) {
                    	humanRecList = object;
                    	mLoading=true;
                    	// Loads the first page for entry 0, which is what the default mMenuId and
                    	// titlePosition describe.
                    	loadAlbumData(0);//默认以第一个标题去刷新专辑列表
                    }
                  }
                  @Override
                  public void onError(int arg0, String arg1) {
                	  // Clearing mLoading lets a later loadTitleData call run its requests again.
                	  mLoading = false;
                	  Toast.makeText(mainActivity, R.string.load_error, Toast.LENGTH_SHORT).show();
                  }
                });
        }
        // Each list still missing is requested, also when initPopMenu calls again after a failed
        // request. initPopMenu refuses to open until all three lists have arrived.
        if(categoryList==null){
            Map<String, String> maps = new HashMap<String, String>();
            CommonRequest.getCategories(maps,new IDataCallBack<CategoryList>() {
                @Override
                public void onSuccess(CategoryList object) {
                    // Stored as received; a later initPopMenu opens only once this and the other
                    // two lists are non-null.
                    categoryList = object;
                }
                @Override
                public void onError(int i, String s) {

                }
            });
        }
        if(announcerCategoryList==null){
            Map<String, String> mapes = new HashMap<String, String>();

            CommonRequest.getAnnouncerCategoryList(mapes, new IDataCallBack<AnnouncerCategoryList>() {
                @Override
                public void onSuccess(AnnouncerCategoryList object) {
                    announcerCategoryList = object;
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing connectivity service or an
     * empty list of networks gives false.
     */
    private boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon shows playfm_off while audio plays and playfm_on otherwise.
        isPlayFM = mainActivity.mPlayerManager!=null && mainActivity.mPlayerManager.isPlaying();
        if(isPlayFM){
            im_fmplay.setImageDrawable(getResources().getDrawable(R.drawable.playfm_off));
        }else{
            im_fmplay.setImageDrawable(getResources().getDrawable(R.drawable.playfm_on));
        }
        // onCreateView builds a new grid, so a kept list gets a new adapter bound to it. If that
        // list is null, its page at mPageId is requested instead.
        if(mMenuId == 0) {
        	if(mAlbumList != null) {
        		adapter = new FMClassifySecondListAdapter(mainActivity, (ArrayList<Album>) mAlbumList.getAlbums());
        		mGridView.setAdapter(adapter);
        	} else {
        		loadAlbumData(titlePosition[1]);
        	}
        } else if(mMenuId == 1) {
        	if(mTagList != null) {
        		adaptercat = new FMClassifySecondListAdapter(mainActivity, (ArrayList<Album>) mTagList.getAlbums());
        		mGridView.setAdapter(adaptercat);
        	} else {
        		loadTagData(titlePosition[1]);
        	}
        } else if(mMenuId == 2) {
        	if(mAnnouncerList != null) {
        		adapteranno = new FMClassifySecondListAdapteranno(mainActivity, (ArrayList<Announcer>) mAnnouncerList.getAnnouncerList());
        		mGridView.setAdapter(adapteranno);
        	} else {
        		loadAnnouncerData(titlePosition[1]);
        	}
        }
        // Paired with onPageEnd in onPause for MobclickAgent page timing.
        MobclickAgent.onPageStart("FMFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so the next onCreateView's loadTitleData goes past its early return.
        mLoading = false;
        if(progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FMFragment");
	}

	@Override
	public void onRefresh() {
		// Only the shown tab's list is cleared and reloaded from page 1; the other tabs' lists are
		// kept.
		if(mMenuId == 0) {
			mPageId = 1;
			mAlbumList = null;
			adapter = null;
			loadAlbumData(titlePosition[1]);
		}else if(mMenuId == 1) {
			mPageId = 1;
			mTagList = null;
			adaptercat = null;
			loadTagData(titlePosition[1]);
		}
		else if(mMenuId == 2) {
			mPageId = 1;
			mAnnouncerList = null;
			adapteranno = null;
			loadAnnouncerData(titlePosition[1]);
		}
	}
}
