/*
 * Screen that lists a user's recorded classes, ten per request, and opens the player for the
 * tapped record. Network calls go through DataService, and their results come back as broadcasts.
 * A receiver sends each broadcast to parseData, which fills the list, or to setCoverInfo, which
 * stores a cover image path. The adapter, the shared dataList and pageIndex link three triggers to
 * getData: the first load, swipe-to-refresh and scrolling to the end of the list. The receiver
 * must be registered before the first request and unregistered in onDestroy.
 */
package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.RecordAdapter;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recycleViewRecord;
    private SwipeRefreshLayout refreshRecordLayout;
    private ImageView imageBack;
    private RelativeLayout rlRecordTip;
    private RecordAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Holds the rows of the most recent non-empty response; parseData replaces its contents rather
     * than appending.
     */
    private ArrayList<HistoryClassEntity.RsBean> dataList = new ArrayList<>();
    /**
     * Next page to request on scroll; the first load and each refresh request page 0, so the first
     * scroll asks for page 1.
     */
    private int pageIndex = 1;
    private BroadcastReceiver receiver;
    /**
     * Set after the first cover request so later pages and refreshes do not request the cover
     * again.
     */
    boolean isGetCover = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_layout);
        // Views must be looked up before initRecycleView, which attaches listeners to them, and
        // the receiver must be registered before getData so that the response is not missed.
        initView();
        initRecycleView();
        initReceiver();
        getData(0);
    }

    private void initView(){
        recycleViewRecord = (RecyclerView) findViewById(R.id.recycleView_history);
        refreshRecordLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_history_layout);
        imageBack = (ImageView)findViewById(R.id.image_back);
        rlRecordTip = (RelativeLayout)findViewById(R.id.rl_record_tip);
        imageBack.setOnClickListener(this);

    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Any result, success or error, ends the pull-to-refresh spinner.
                if (refreshRecordLayout.isRefreshing()) {
                    refreshRecordLayout.setRefreshing(false);
                }
                if ("get record".equals(action)) {
                    String data = intent.getStringExtra("data");
                    parseData(data);
                } else if("get_record_error".equals(action)){
                    ToastUtil.showNetErrorShort(RecordActivity.this);
                }else if ("get_liveclass_cover".equals(action)) {
                    setCoverInfo(intent.getStringExtra("data"));
                } else if ("get_liveclass_cover_fail".equals(action)) {
                    ToastUtil.showShort(RecordActivity.this, R.string.get_cover_fail);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get record");
        filter.addAction("get_record_error");
        filter.addAction("get_liveclass_cover");
        filter.addAction("get_liveclass_cover_fail");
        registerReceiver(receiver, filter);
    }
    private void parseData(String data) {
        Gson gson = new Gson();
        HistoryClassEntity entity = gson.fromJson(data, HistoryClassEntity.class);
        int total = entity.getTotal();
        int code = entity.getCode();
        // Four cases: total 0 shows the empty-record tip; rows present replace the list; no rows
        // while the list already has data shows the end-of-data toast; a non-zero code shows a
        // network error toast.
        if (code == 0 && total == 0) {
            rlRecordTip.setVisibility(View.VISIBLE);
        } else if (code == 0 && total > 0) {
            if(entity.getRs().size()>0){
                if (!isGetCover) {
                    // request the cover once, using the first record's file location
                    DataService.getService().getCover(appLike.getToken(), entity.getRs().get(0).getFileCommon().getLocationPath());
                    isGetCover = true;
                }
                // The old rows are cleared first so the adapter receives only this response's
                // rows.
                dataList.clear();
                dataList.addAll(entity.getRs());
                adapter.setData(dataList);
            }else if(entity.getRs().size()==0&&dataList.size()>0) {
                ToastUtil.showShort(RecordActivity.this, R.string.load_data_over);
            }
        } else if (code != 0) {
            ToastUtil.showNetErrorShort(this);
        }
    }

    private void setCoverInfo(String data) {
        try {
            // Expects a code field and an rs array whose first element has a pre field; a parse
            // failure or an empty array ends up in the catch and leaves the stored path unchanged.
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code");
            if (code == 0) {
                JSONArray jsonArray = object.getJSONArray("rs");
                String path = jsonArray.getJSONObject(0).getString("pre");
                // The path is kept in BriretixProp, outside this activity; the rows are then
                // redrawn by notifying the adapter.
                BriretixProp.setCover_path(path);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecycleView() {
        adapter = new RecordAdapter(this);
        adapter.setListener(new RecordAdapter.OnClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent();
                // Reads the row from the adapter's own list, so the position matches what is on
                // screen, and passes its file id, short description and type "1" to the player.
                HistoryClassEntity.RsBean rsBean = adapter.dataList.get(position);
                intent.putExtra("P403_COMMON_FILE_ID", rsBean.getFileId());
                intent.putExtra("p403title", rsBean.getShortDesc());
                intent.putExtra("p403type","1");
                WebWrapper.startP403Player(RecordActivity.this, intent);
            }
        });

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleViewRecord.setAdapter(adapter);
        recycleViewRecord.setLayoutManager(layoutManager);

        refreshRecordLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms the list and the page counter are reset and page 0 is requested
                // again; the spinner stops when the receiver gets the result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataList.clear();
                        adapter.clearData();
                        pageIndex = 1;
                        getData(0);
                    }
                }, 100);

            }
        });
        recycleViewRecord.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 10 rows the last visible position is 9, and 9 + 1 == 10
                // triggers a load once scrolling goes idle.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == adapter.getItemCount()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Requests the current pageIndex and then advances it, so repeated
                            // end-of-list scrolls ask for pages 1, 2, 3 and so on.
                            getData(pageIndex);
                            pageIndex += 1;
                        }
                    }, 200);

                }
            }
        });
    }

    private void getData(int pageIndex) {
        // Always asks for 10 records per page, using the app's stored token.
        DataService.getService().getRecord(AppLike.getAppLike().getToken(), 10, pageIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initReceiver; without it the receiver would outlive
        // the activity.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }
}
