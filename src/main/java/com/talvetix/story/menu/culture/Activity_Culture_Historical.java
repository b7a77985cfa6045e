/*
 * Lists historical culture items in a ListView, loads them page by page through Async_Culture and
 * opens a detail screen for a tapped row. The adapter is built on the application-wide list from
 * mApp.getItems_Historical, so new results appear when notifyDataSetChanged runs after each
 * successful task. A search from the button or the keyboard restarts at page 1 with the current
 * keyword. Scrolling near the end asks for the next page, gated by mPage, mLastPage and isUpdate:
 * a request started by scrolling clears isUpdate, and only a task result sets it again.
 */
package com.talvetix.story.menu.culture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.adapter.listview.Adapter_Historical;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.async.Async_Culture;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.listener.OnTaskCompletedListener;

public class Activity_Culture_Historical extends Activity_Base {

    private Button btn_back;
    private Button btn_area;
    private Button btn_search;
    private EditText et_search;

    private ListView lv_historical = null;
    private Adapter_Historical mAdapter_Historical = null;   
    private Async_Culture mAsync_Culture;
    /**
     * Holds the item from the last successful task. It is null until then, so the area button
     * opens no dialog before the first result.
     */
    private Item_Story mItem = null;
    /**
     * Page index sent as pageIndex, starting at 1; mLastPage is the total page count from the last
     * success and stays 0 before any result, so scroll paging cannot start earlier.
     */
    private int mPage = 1;
    private int mLastPage = 0;
    /**
     * True only while a next page may be requested; onScroll clears it when it asks for a page,
     * and the task listener sets it again.
     */
    public boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenName("역사문화자원");

        initView();
        initAsyncCulture();
        initEvent();
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);

        btn_back = (Button)findViewById(R.id.btn_back);
        btn_area = (Button)findViewById(R.id.btn_search_area);
        btn_search = (Button)findViewById(R.id.btn_search);

        et_search = (EditText)findViewById(R.id.et_search);

        lv_historical = (ListView)findViewById(R.id.lv_historical);
        // The adapter wraps the application's list directly, so it shows new data only after
        // notifyDataSetChanged.
        mAdapter_Historical = new Adapter_Historical(this, mApp.getItems_Historical());
        lv_historical.setAdapter(mAdapter_Historical);        

        mApp.setTypeFace(layout_base);
    }

    private void initAsyncCulture() {
        // Resetting the page before the request makes every search start at page 1; setParameter
        // reads mPage when asyncCultureExecute runs.
        mPage = 1;

        mApp.initItems_Culture(getString(R.string.url_base) + getString(R.string.url_culture_data));
        // true shows the progress dialog and the error toast for this first-page load.
        asyncCultureExecute(true);
    }

    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);
        btn_area.setOnClickListener(mClickListener);
        btn_search.setOnClickListener(mClickListener);

        lv_historical.setOnItemClickListener(mItemClickListener);
        lv_historical.setOnScrollListener(mScrollListener);

        et_search.setOnEditorActionListener(mEditorActionListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_search_area:                                    
                    if (mItem != null)
                        createDialogArea(mItem.getItems_Spot(), mDialogItemClickListener);
                    break;
                case R.id.btn_search:                    
                    initAsyncCulture();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(Activity_Culture_Historical.this, Activity_Culture_Infomation.class);
            // The position indexes the same application list that the adapter shows. The item is
            // cast to Parcelable so it can travel as the "Item" extra.
            intent.putExtra("Item", (Parcelable) mApp.getItems_Historical().get(position));
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener mDialogItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dialogDismiss();            
            
            // Looks up the chosen spot's title in mItem at the same position, picking the entry of
            // the title array given by mApp.getLanguage(). Only the button text changes; no new
            // request is made.
            btn_area.setText(mItem.getItems_Spot().get(position).getTitle()[mApp.getLanguage()]);          
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
        }        

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing is paged until a result exists and holds at least one spot.
            if (mApp.getItem_Culture() == null)
                return;

            if (mApp.getItem_Culture().getItems_Spot().isEmpty()) {
                return;
            }           

            // More pages remain only while mPage < mLastPage; for example, page 2 of 5 gives true
            // and page 5 of 5 gives false.
            boolean lastItemVisible = mPage < mLastPage ? true : false;

            // Fires when the first visible row is within 10 rows of the point where the last row
            // shows. With 30 rows and 8 visible, firstVisibleItem 12 or more qualifies (30 - 8 -
            // 10 = 12). isUpdate is cleared first, so later scroll callbacks during the load do
            // not request the same page again.
            if (lastItemVisible && (firstVisibleItem >= totalItemCount - visibleItemCount - 10) && totalItemCount != 0 && isUpdate) {
                isUpdate = false;
                mPage++;
                // false hides the progress dialog and the error toast for background page loads.
                asyncCultureExecute(false);
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == R.id.et_search) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    initAsyncCulture();
                    CommonUtil.hideSoftInputWindow(v);
                }
            }
            // Both the search and done actions run the same search as the button and hide the
            // keyboard. Returning false leaves the event to the editor's default handling.
            return false;
        }
    };

    /**
     * Writes pageIndex and searchKeyword into the shared culture parameter helper, whose getURL
     * result is what asyncCultureExecute requests. The box is read on every call, so a later page
     * carries whatever text is typed at that moment.
     */
    private void setParameter(){
        String searchText = et_search.getText().toString();
        
        mApp.getParameterHelper_Culture().setParameter("pageIndex", Integer.toString(mPage));
        mApp.getParameterHelper_Culture().setParameter("searchKeyword", searchText);
    }

    private void asyncCultureExecute(boolean isVisible) {
        setParameter();
        
        // A new task is created for each request. The error dialog is always off, while the
        // progress dialog and the error toast follow isVisible.
        mAsync_Culture = new Async_Culture(this);

        mAsync_Culture.setVisibleProgressDialog(isVisible);
        mAsync_Culture.setVisibleErrorDialog(false);
        mAsync_Culture.setVisibleErrorToast(isVisible);
        mAsync_Culture.setOnTaskCompletedListener(mTaskCompletedListener);
        mAsync_Culture.executeAsync(mApp.getParameterHelper_Culture().getURL());
    }

    private OnTaskCompletedListener mTaskCompletedListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String mCode) {

        }

        @Override
        public void onTaskSucceeded(String mMsg) {
            // A success without a culture item changes nothing, so isUpdate keeps its current
            // value and paging stays off if it was off.
            if(mApp.getItem_Culture() == null)
                return;

            mItem = mApp.getItem_Culture();
            mAdapter_Historical.notifyDataSetChanged();
            // mLastPage is refreshed on every success, and paging is allowed again only if pages
            // remain; on the last page isUpdate stays false and scrolling requests nothing more.
            mLastPage = mApp.getItem_Culture().getTotalPage();

            if(mPage < mLastPage)
                isUpdate = true;
        }

        @Override
        public void onTaskFailed(String mMsg) {
            // A failed next page is requested again on the next scroll.
            if (mPage > 1)
                mPage--;
            // For example, if page 3 fails, mPage drops back to 2 and isUpdate turns true, so the
            // next qualifying scroll increments to 3 and requests it again. A failed page 1 leaves
            // mPage at 1.
            isUpdate = true;
        }
    };

    @Override
    protected int setContentView() {
        return R.layout.activity_culture_historical;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }   
}
