/*
 * Runs a search screen with two lists: a keyword list filled from a server reply, and a history
 * list kept through SSDao. onCreate binds the views and calls historyQuery, which fills both
 * lists. queryThread posts the keyword request on a worker thread and hands the reply to the
 * handler, which rebuilds clv on the UI thread. A typed search or a tap on a history entry deletes
 * and re-saves that term through SSDao, rebuilds hclv from queryGoods and opens
 * SearchdetailsActivity with the term as "titleName".
 */
package com.talvirio.xiaoxianshenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.custom.vg.list.OnItemLongClickListener;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.xiaoxianshenghuo.adapter.MainSexangleAdapter;
import com.talvirio.xiaoxianshenghuo.adapter.MainSexangleAdapter1;
import com.talvirio.xiaoxianshenghuo.dao.SSDao;
import com.talvirio.xiaoxianshenghuo.utils.CustomProgressDialog;
import com.talvirio.xiaoxianshenghuo.utils.HasSdk;
import com.talvirio.xiaoxianshenghuo.utils.HttpConBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener, OnItemClickListener, OnItemLongClickListener {
	private ImageButton ib_back;// 返回
	private TextView tv_titile_sousuo;// 标题栏 搜索
	private EditText et_title_sousuo;

	private MainSexangleAdapter myHistoryadapter;
	private MainSexangleAdapter1 myadapter;
	/**
	 * Backs hclv. It is swapped for the list from queryGoods after each change, and onItemClick
	 * indexes into it, so it must be the list the current history adapter shows.
	 */
	private List<String> sousouHistorylist;
	/**
	 * Holds the keywords from the server; the clv click listener reads the tapped term from it by
	 * position.
	 */
	List<String> guanjianlist;
	private CustomListView hclv;// 历史
	private CustomListView clv;// 关键字

	private LinearLayout ll_history_total;// 历史记录
	private LinearLayout ll_histroy;// 清除历史记录
	private SSDao ssDao;// 搜索历史
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ll_search);
		ib_back = (ImageButton) findViewById(R.id.ib_back);// 返回
		ib_back.setOnClickListener(this);
		tv_titile_sousuo = (TextView) findViewById(R.id.tv_titile_sousuo);
		hclv = (CustomListView) findViewById(R.id.hclv);
		clv = (CustomListView) findViewById(R.id.clv);
		et_title_sousuo = (EditText) findViewById(R.id.et_title_sousuo);// 搜索框
		tv_titile_sousuo.setOnClickListener(this);// 搜索
		ssDao = SSDao.getInstance(this);

		ll_history_total = (LinearLayout) findViewById(R.id.ll_history_total);
		sousouHistorylist = new ArrayList<String>();
		guanjianlist = new ArrayList<String>();
		// historyQuery needs ll_history_total, found above, and assigns myHistoryadapter, which
		// the clear listener below calls.
		historyQuery();
		ll_histroy = (LinearLayout) findViewById(R.id.ll_history);
		ll_histroy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties the stored history, then leaves the shown list holding only the fixed
				// entry and hides the block, the same state historyQuery sets when no history
				// exists.
				ssDao.deteAllGoods();
				sousouHistorylist.clear();
				sousouHistorylist.add("495250");
				myHistoryadapter.notifyDataSetChanged();
				ll_history_total.setVisibility(View.GONE);				
			}
		});
	}

//查询 搜索历史
	private void historyQuery() {
		// With no connection the keyword list gets an empty adapter and is hidden, and no request
		// is sent.
		if (getNetConnection()) {
			// 关键字搜索
		    List<String> list=new ArrayList<String>();
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    list.add("44");
		    // No click listener is set on clv here; the handler sets one only after a reply with
		    // code "0000".
		    MainSexangleAdapter m=new MainSexangleAdapter(this, list, "0");
		    clv.setVisibility(View.VISIBLE);
		    clv.setDividerHeight(10);
			clv.setDividerWidth(10);
			clv.setAdapter(m);
			// The fixed list above shows until the worker thread answers; on success the handler
			// replaces the adapter with the fetched keywords; on failure it hides the list.
			queryThread();
		} else {
			guanjianlist.clear();
			myadapter = new MainSexangleAdapter1(this, guanjianlist, "0");
			clv.setDividerHeight(10);
			clv.setDividerWidth(10);
			clv.setVisibility(View.GONE);
			clv.setAdapter(myadapter);
		}
		// 查询搜索历史
		sousouHistorylist.clear();
		// The result replaces the list reference, so the clear above only empties the old list.
		sousouHistorylist = ssDao.queryGoods();
		// Keeps only the first 10 entries in the order queryGoods returns them, re-saving them
		// oldest first into an emptied table so that the newest stays first.
		if (sousouHistorylist.size() > 10)//如果大于10条只保存前10条
		{
			ssDao.deteAllGoods();
			// With 13 stored terms, indexes 9 down to 0 are saved again and the 3 entries past
			// index 9 are dropped.
			for (int i = 9; i >= 0; i--) {
				ssDao.saveSS(sousouHistorylist.get(i));
			}
		}
		sousouHistorylist.clear();
		sousouHistorylist = ssDao.queryGoods();
		
		// An empty history leaves the list with one fixed entry while the whole history block is
		// hidden.
		if(sousouHistorylist.size()==0)//如果无历史记录
		{
			sousouHistorylist.add("495250");
			ll_history_total.setVisibility(View.GONE);
		}else
		{
			ll_history_total.setVisibility(View.VISIBLE);
		}
		myHistoryadapter = new MainSexangleAdapter(this, sousouHistorylist,
		"11");
	    hclv.setDividerHeight(10);
		hclv.setDividerWidth(10);
		hclv.setAdapter(myHistoryadapter);
		hclv.setOnItemClickListener(this);//item点击事件
		hclv.setOnItemLongClickListener(this);
	}

	private void queryThread() {
		if (getNetConnection()) {
			// Only the handler stops this dialog, on message 2 or 3.
			CustomProgressDialog.createDialog(SearchActivity.this, "正在加载数据中...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						// setPublic is given the empty json and this activity before the body is
						// posted.
						HasSdk.setPublic("hot_keywords", json, SearchActivity.this);

						String jsonData = HttpConBase.getJsonByPost(
								"http://api.example/?q=xxapi", json.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = jsonData;
						// Views may only be touched on the thread that created the handler, so the
						// result is posted back. what 2 carries the response text; what 3 dismisses
						// the dialog and hides the fixed list.
						handler.sendMessage(msg);
					} catch (Exception e1) {
						e1.printStackTrace();
						// Any failure in building or sending the request ends here, so the dialog
						// is still stopped.
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		} else {
			// Without a connection no dialog is shown and no thread starts.
			sendHandlerMessage("请检查您的网络设置!");
		}
	}

	/**
	 * 进度条消息handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// Any code other than "0000" counts as a server error and empties the keyword
					// list. A missing field throws and is caught below, which stops the dialog
					// and hides the fixed list.
					if (j.getString("error_code").equals("0000")) {
						
						String keyword=j.getString("keywords");
						guanjianlist.clear();
						System.out.println("keyword"+keyword);
						// Keywords "a,b,c" give three entries: a, b and c. An empty string gives
						// one empty entry.
						String[] as=keyword.split(",");
						for(int i=0;i<as.length;i++)
						{
							guanjianlist.add(as[i]);
						}
						myadapter = new MainSexangleAdapter1(SearchActivity.this,
								guanjianlist,"0");
						clv.setDividerHeight(10);
						clv.setDividerWidth(10);
						clv.setAdapter(myadapter);
						myadapter.notifyDataSetChanged();
						//设置监听，进入搜索详情页面
						clv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// position indexes guanjianlist, the list this adapter was built
								// from, so the tapped keyword is opened.
								Intent intent=new Intent(SearchActivity.this,SearchdetailsActivity.class);
								intent.putExtra("titleName", guanjianlist.get(position));
								startActivity(intent);
								overridePendingTransition(R.anim.to_right, R.anim.to_left);
							}
						});
						//长按监听
						clv.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Returning true consumes the long press with no action.
								return true;
							}
						});
						CustomProgressDialog.stopProgressDialog();
					}
					else {
						CustomProgressDialog.stopProgressDialog();
						Toast.makeText(SearchActivity.this, "服务器错误!",
								Toast.LENGTH_SHORT).show();
						guanjianlist.clear();
						myadapter = new MainSexangleAdapter1(SearchActivity.this,
								guanjianlist,"0");
						clv.setDividerHeight(10);
						clv.setDividerWidth(10);
						clv.setAdapter(myadapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.stopProgressDialog();
					clv.setVisibility(View.GONE);
				}

			}
			// Only one of the two checks can match, since what holds a single value.
			if (msg.what == 3) {

				CustomProgressDialog.stopProgressDialog();
				clv.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * 【返回键】
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes with the slide-out animation; repeated key events
		// fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the analytics session spans the time this screen is
		// in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//返回
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_of_right);
			break;
			
//搜索
		case R.id.tv_titile_sousuo:		
			// Empty or all-space input only shows a toast; nothing is saved or opened.
			if(et_title_sousuo.getText().toString().trim().equals("")||et_title_sousuo.getText().toString().trim()==null)
			{
				Toast.makeText(this, "请输入搜索关键词!", Toast.LENGTH_SHORT).show();
			}else
			{
				// A result below 1 means the term is not stored yet; otherwise its row is deleted
				// before saving, so the table holds it once.
				if(ssDao.queryGoods(et_title_sousuo.getText().toString().trim())< 1)//查询单挑记录如果无+
				{
					ssDao.saveSS(et_title_sousuo.getText().toString().trim());//保存表中
				}else
				{
					ssDao.deteGoods(et_title_sousuo.getText().toString().trim());
					ssDao.saveSS(et_title_sousuo.getText().toString().trim());//保存表中
				}
				// The block is shown again because the term was just saved, even if history had
				// been cleared.
				ll_history_total.setVisibility(View.VISIBLE);
				sousouHistorylist.clear();
	   		    sousouHistorylist = ssDao.queryGoods();
	   		    myHistoryadapter = new MainSexangleAdapter(this,
	   		    		sousouHistorylist, "11");
	   		    hclv.setDividerHeight(10);
	   			hclv.setDividerWidth(10);
	   			hclv.setAdapter(myHistoryadapter);
	   			hclv.setOnItemClickListener(this);//item点击事件
	   			hclv.setOnItemLongClickListener(this);
				//进入详情页面
				Intent intent=new Intent(this,SearchdetailsActivity.class);
				intent.putExtra("titleName", et_title_sousuo.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.anim.to_right, R.anim.to_left);
				break;
			}
			
			// Reached when the input was empty.
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Re-saves the tapped term the same way a typed search does.
		if (ssDao.queryGoods(sousouHistorylist.get(position)) < 1) {// 查询单挑记录如果无+
			ssDao.saveSS(sousouHistorylist.get(position));// 保存表中
		} else {
			ssDao.deteGoods(sousouHistorylist.get(position));
			ssDao.saveSS(sousouHistorylist.get(position));// 保存表中
		}
		Intent intent=new Intent(this,SearchdetailsActivity.class);
		// The term is read before sousouHistorylist is replaced below, because position refers to
		// the old list.
		intent.putExtra("titleName", sousouHistorylist.get(position));
		//重新查询数据并刷新历史adapter
		sousouHistorylist.clear();
	    sousouHistorylist = ssDao.queryGoods();
	    myHistoryadapter = new MainSexangleAdapter(this, sousouHistorylist, "11");
	    hclv.setDividerHeight(10);
		hclv.setDividerWidth(10);
		hclv.setAdapter(myHistoryadapter);
		hclv.setOnItemClickListener(this);//item点击事件
		hclv.setOnItemLongClickListener(this);
		// Started only after hclv has been rebuilt from the updated history.
		startActivity(intent);
		overridePendingTransition(R.anim.to_right, R.anim.to_left);
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long presses on history entries are consumed and do nothing.
		return true;
	}
}
