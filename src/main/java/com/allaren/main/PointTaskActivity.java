/*
 * Shows the points tasks handed over by the launching screen as a vertical list, with a back
 * button that closes the screen. onCreate reads the serialized AccumulatePointsItems from the
 * ser_accumulatePointsItems extra. initView then copies its items into a list, counts those whose
 * item type is "1", and passes the list and that count to RecyclePointTaskAdapter.
 */
package com.allaren.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.model.AccumulatePointsItem;
import com.allaren.model.AccumulatePointsItems;
import com.allaren.wgt.RecyclePointTaskAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成任务赚积分
 * 
 */
public class PointTaskActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_search; // 搜索
	private TextView tv_fitnessplan; // 标题
	private LinearLayout ll_back; // 返回
	
	private RecyclerView mRecyclerView;
	private RecyclePointTaskAdapter mAdapter;
	
	private AccumulatePointsItems accumulatePointsItems; // 积分列表
	private List<AccumulatePointsItem> accumulatePointsItemList;
	/**
	 * Starts at 0 and is only incremented in initView, so initView must run once per screen.
	 */
	private int size; // 类型为1的任务数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_task_main);
		comFunction.notification(this, R.color.zhu_zi);
		
		// The extra must be present, because initView reads its item list without a null check.
		accumulatePointsItems = (AccumulatePointsItems) this.getIntent()
				.getSerializableExtra("ser_accumulatePointsItems"); // 积分列表
		
		mRecyclerView = (RecyclerView) findViewById(R.id.articleRecyclerview);
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search); // 标题搜索
		ll_search.setVisibility(View.GONE); // 隐藏搜索
		tv_fitnessplan = (TextView) findViewById(R.id.tv_fitnessplan); // 标题
		tv_fitnessplan.setText(this.getString(R.string.tv_jifen));
		ll_back = (LinearLayout) findViewById(R.id.ll_back); // 返回
		
		//监听事件 
		ll_back.setOnClickListener(this);
		// Runs after the views are found, since it sets up mRecyclerView.
		initView();
	}
	
	private void initView() {
		
		accumulatePointsItemList = new ArrayList<AccumulatePointsItem>();
		for (int i = 0; i < accumulatePointsItems.getAccumulatePointsItems().size(); i++) {
			accumulatePointsItemList.add(accumulatePointsItems.getAccumulatePointsItems().get(i));
			// The type is compared as the string "1"; for example, types 1, 2, 1 give a size of 2.
			if (accumulatePointsItems.getAccumulatePointsItems().get(i).getItemType().equals("1")) {
				size++;
			}
		}
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecyclePointTaskAdapter(this, accumulatePointsItemList, size);
		
		mRecyclerView.setAdapter(mAdapter);
	}
	
	/**
	 * 点击事件
	 **/
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_back: // 回退键
			finish();
			break;
		}
	}
}
