/*
 * Loads a business's news feed and shows it in a list that supports pull-to-refresh and load-more.
 * The first fetch runs on a plain thread and reports back through a static handler, which either
 * shows an error and leaves the screen or builds the list. Refresh and load-more use AsyncTasks
 * that fetch newer items after lastID or older items before oldestID and merge them into
 * responseNews on the UI thread. A first record whose recordID is "error" marks a failed fetch
 * throughout.
 */
package com.jaltaTix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.meldeto.ListAdapter;
import com.meldeto.NewsAdapter;
import com.biz.dataManagement.BizInfo;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class News_Fragment extends extendBaseFragment {
	
	PullAndLoadListView list;
	int position;
	/**
	 * Background work talks to the UI only through this handler, so results are applied on the
	 * main thread.
	 */
	private final mainHandler handler = new mainHandler(this);
	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
	/**
	 * responseNewsTemp receives the first fetch on the worker thread; responseNewsNew holds the
	 * latest refresh or load-more batch; responseNews is the list the adapter shows.
	 */
	LinkedList<HashMap<String, String>> responseNewsTemp = new LinkedList<HashMap<String, String>>();
	LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
	LinkedList<HashMap<String, String>> responseNewsNew = new LinkedList<HashMap<String, String>>();
	NewsAdapter adapterNews = null;
	ListAdapter adapter = null;
	String oldestID = "";
	String lastID = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frame_news, container, false);
		
		mainLayout = view;
		activity = (Activity) view.getContext();
		myInflater = inflater;
		db = new dbUtils(activity);
		list = (PullAndLoadListView) mainLayout.findViewById(R.id.listNews);

		// A zero result from checkOnline() skips loading entirely and sends the user back.
		if (checkOnline() != 0) {
			fillBundele();
			fillInfo();
		}else {
			((extendLayouts)getActivity()).globalGoBack(true);
		}
		return view;
	}
	
	private void fillInfo() {
		// Initialize ImageLoader with configuration.
		imageLoader = new myImageLoader(activity);
		setMainLabel(biz_mod_mod_name);
		fillData();
	}
	
	private void fillData() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Offline is checked again inside the thread; when offline, the message text
					// is stored in apiError before message 0 is sent, because the handler reads
					// apiError.
					if(!appHelpers.isOnline(activity)) {
						apiError = appHelpers.getSession("menu_label_230", activity);
						handler.sendEmptyMessage(0);
					} else {
						
						String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
						// The theme's clock.svg is downloaded from
						// "<themeUrl>/templates/<theme>/clock.svg" into the "theme/<theme>" folder
						// before the news request, on this same thread.
						imageLoader.SaveImageFromUrl(String.format("%s/templates/%s/clock.svg", 
								appHelpers.getSession("themeUrl", activity), themeName), 
								String.format("theme/%s", themeName));
						
							// The result is handed over only by message 2, so responseNews is
							// replaced on the UI thread after the error marker has been checked.
							responseNewsTemp = appApi.get_news(biz_id, "", "", activity);
							handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					apiError = appHelpers.getSession("menu_label_85", activity);
					handler.sendEmptyMessage(0);
				}
			}
		});
		t.start();
	}
	
	/**
	 * The head of responseNews is the newest record and the tail the oldest. lastID and oldestID
	 * are taken from them so that refresh and load-more know where to continue.
	 */
	private void fillList() {
		if (responseNews != null
				&& !responseNews.get(0).get("recordID")
						.equals("error")) {
			lastID = responseNews.get(0).get("recordID");
			oldestID = responseNews.get(responseNews.size() - 1)
					.get("recordID");
		}
		
		adapterNews = new NewsAdapter(activity, responseNews,
				null);
		list.setAdapter(adapterNews);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions are shifted down by one before responseNews is indexed: tapping
				// position 3 opens item 2.
				position--;
				try {
					Bundle bundle = new Bundle();
					// send bundle to activity
					bundle.putString("biz_id", biz_id);
					bundle.putString("biz_num_mod", biz_num_mod);
					bundle.putString("modID", "3");
					// The headline is trimmed and escaped quotes are unescaped: \' becomes ' and
					// \" becomes ".
					bundle.putString("biz_mod_mod_name", responseNews
							.get(position).get("headLine").trim()
							.replaceAll("\\\\'", "'")
							.replaceAll("\\\\\"", "\""));
					bundle.putString("ms_level_no", "2");
					bundle.putString("md_parent", responseNews
							.get(position).get("recordID"));
					bundle.putString("ms_view_type", responseNews
							.get(position).get("ms_view_type"));
					bundle.putString("fromMenu", "0");
					((extendLayouts) getActivity()).changeFragment(bundle);// open
																			// request
																			// fragment

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				new PullToRefreshDataTask().execute();

			}
		});
		list.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Do the work to load more items at the end of list
				// here
				new LoadMoreDataTask().execute();
			}

		});
		((extendLayouts) getActivity()).closePB();
	}
	
	private class LoadMoreDataTask extends AsyncTask<Void, Void, LinkedList<HashMap<String, String>>> {
		@Override
		protected LinkedList<HashMap<String, String>> doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					// Passes oldestID as the third argument; whatever comes back is appended after
					// the current tail. Both an exception and cancellation yield null.
					return appApi.get_news(biz_id, "", oldestID, activity);
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		}

		// The rows are added here, on the UI thread: the list view reads responseNews whenever
		// it lays out, so the adapter's data may change only together with its notification.
		@Override
		protected void onPostExecute(LinkedList<HashMap<String, String>> result) {
			responseNewsNew = result;
			// A null result or a batch flagged "error" adds nothing, but the adapter is still
			// notified and the footer is released below.
			if (responseNewsNew != null && !responseNewsNew.get(0).get("recordID").equals("error")) {
				for (int i = 0; i < responseNewsNew.size(); i++) {
					responseNews.add(responseNewsNew.get(i));
				}
			}
			if (responseNews != null)
			if (responseNews.size() > 0) {
				// oldestID is re-read from the tail after appending, so the next load-more
				// continues from the new last record.
				oldestID = responseNews.get(responseNews.size() - 1).get("recordID");
			}
			adapterNews.notifyDataSetChanged();
			list.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			list.onLoadMoreComplete();
		}
	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, LinkedList<HashMap<String, String>>> {
		@Override
		protected LinkedList<HashMap<String, String>> doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					// Passes lastID as the second argument to ask for records newer than the
					// current head.
					return appApi.get_news(biz_id, lastID, "", activity);
				} catch (Exception e) {
					return null;
				}
			}
			return null;

		}

		// As in LoadMoreDataTask, responseNews changes only on the UI thread.
		@Override
		protected void onPostExecute(LinkedList<HashMap<String, String>> result) {
			responseNewsNew = result;
			if (responseNewsNew != null &&!responseNewsNew.get(0).get("recordID")
					.equals("error")) {
				for (int i = 0; i < responseNewsNew.size(); i++) {
					// Each item is pushed onto the head in turn, so a batch [a, b, c] ends up as
					// c, b, a before the old records, and lastID becomes c.
					responseNews.addFirst(responseNewsNew.get(i));
				}
			}
			if (responseNews != null)
				if (responseNews.size()> 0) {
				lastID = responseNews.get(0).get("recordID");
			}
			adapterNews.notifyDataSetChanged();
			list.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			list.onLoadMoreComplete();
		}
	}
	
	/**
	 * Static and holding the fragment only weakly, so a pending message does not keep a destroyed
	 * fragment alive. A message that arrives after the fragment is gone, or when it has no
	 * activity, is dropped.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<News_Fragment> myClassWeakReference;

		public mainHandler(News_Fragment myClassInstance) {
			myClassWeakReference = new WeakReference<News_Fragment>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			News_Fragment myClass = myClassWeakReference.get();
			if (myClass != null && myClass.getActivity() != null) {
				// Message 0 shows apiError as an error toast, closes the progress indicator and
				// leaves the screen.
				if (msg.what == 0) {
					appHelpers.mess(myClass.activity,
							(ViewGroup) myClass.activity
									.findViewById(R.id.custom_toast_layout_id),
							myClass.apiError, "error");
					((extendLayouts) myClass.getActivity()).closePB();
					((extendLayouts) myClass.getActivity()).globalGoBack(true);
				}
				if (msg.what == 1) {
					myClass.fillList();
				}
				
				// Message 2 inspects the worker's result: an "error" first record shows the
				// menu_label_84 text and leaves the screen, and anything else becomes responseNews
				// and builds the list.
				if (msg.what == 2) {
					if (myClass.responseNewsTemp.get(0)
							.get("recordID").equals("error")) {
						myClass.apiError = appHelpers.getSession("menu_label_84", myClass.activity);
						appHelpers.mess(myClass.activity,
								(ViewGroup) myClass.mainLayout.findViewById(R.id.custom_toast_layout_id),
								myClass.apiError, "error");
						((extendLayouts) myClass.getActivity()).closePB();
						((extendLayouts) myClass.getActivity()).globalGoBack(true);
					} else {
						myClass.responseNews = myClass.responseNewsTemp;
						myClass.fillList();
					}
				} 
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public void onPause() {
		// WebView.onPause is invoked by reflection on each inherited web view that exists, before
		// super.onPause(). A failure is logged only when the exception carries a message.
		if (this.webView != null) {
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class[]) null)
						.invoke(webView, (Object[]) null);
			} catch (Exception e) {
				// safetrap the exception
				if (e.getMessage() != null) {
					Log.e("error", e.getMessage());
				}
			}
		}
		if (this.webViewAudio != null) {
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class[]) null)
						.invoke(webViewAudio, (Object[]) null);
			} catch (Exception e) {
				// safetrap the exception
				if (e.getMessage() != null) {
					Log.e("error", e.getMessage());
				}
			}

		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		showNested(false);

	}
}
