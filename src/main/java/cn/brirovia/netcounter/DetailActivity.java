/*
 * Shows a list of processes with their received and sent traffic, and lets the user check rows and
 * kill the checked processes. Each onResume builds a fresh adapter. That adapter loads the list
 * from ProcTrafficutil into the shared processliat field and starts a Handler timer that merges
 * new traffic figures while refreshflag is true. Row clicks, the select-all button and the kill
 * button all set the ischecked value (1 or 0) on the beans in processliat and then ask the adapter
 * to redraw. Icons come from AsyncImageLoader, keyed by process name.
 */
package cn.brirovia.netcounter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brirovia.netcounter.db.ProcessBean;
import cn.brirovia.netcounter.util.AsyncImageLoader;
import cn.brirovia.netcounter.util.ProcTrafficutil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	/**
	 * Shared by the activity and its adapter. The adapter replaces the whole list on construction
	 * and after each kill, so code must read the field fresh rather than keep a reference to it.
	 */
	private List<ProcessBean> processliat = new ArrayList<ProcessBean>();
	private DetailAdapter adapter;
	private Button select;
	private Button kill;
	/**
	 * Parity of the select-all press count: even means the next press selects all, odd means it
	 * clears all. A kill resets it to 0.
	 */
	private int flag = 0;
	private AsyncImageLoader asyncImageLoader;
	private static final String SELFPACKAGENAME = "cn.brirovia.netcounter";
	private ActivityManager am;
	/**
	 * True between onResume and onPause; the adapter's refresh runnable reschedules itself only
	 * while it is true.
	 */
	private boolean refreshflag = false;
	/**
	 * True while select-all is on, so that unchecking a single row can drop back out of that
	 * state.
	 */
	private boolean flagselectall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail);
		listview = (ListView) findViewById(R.id.detaillist);
		am = (ActivityManager) DetailActivity.this
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		init();
		refreshflag = true;
	}

	private void init() {
		// 异步加载程序图标
		asyncImageLoader = new AsyncImageLoader(DetailActivity.this);

		// 设置listview
		adapter = new DetailAdapter(DetailActivity.this);
		listview.setAdapter(adapter);

		select = (Button) findViewById(R.id.selectall);
		select.setBackgroundResource(R.drawable.selectnormal);
		kill = (Button) findViewById(R.id.kill);
		select.setOnClickListener(DetailActivity.this);
		kill.setOnClickListener(DetailActivity.this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 修改checkbox中的数据，动态显示打勾情况
				if (processliat.get(position).getIschecked() == 1) {
					processliat.get(position).setIschecked(0);
					if (flagselectall == true) {
						flagselectall = false;
						flag = 0;
						select.setBackgroundResource(R.drawable.selectnormal);
					}
				} else {
					processliat.get(position).setIschecked(1);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshflag = false;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectall) {
			if (flag % 2 == 0) {
				selectall(1);
				select.setBackgroundResource(R.drawable.selectpress);
				flagselectall = true;
			} else {
				selectall(0);
				select.setBackgroundResource(R.drawable.selectnormal);
				flagselectall = false;
			}
			flag++;
		} else if (v.getId() == R.id.kill) {
			// killall runs first so the checked rows are read before they are cleared. Its adapter
			// call reloads processliat, and selectall(0) then clears the checks on the reloaded
			// list.
			killall();
			selectall(0);
			select.setBackgroundResource(R.drawable.selectnormal);
			flagselectall = false;
			flag = 0;
		}
	}

	// 操作对checkbox进行数据设定
	private void selectall(int i) {
		for (int x = 0; x < processliat.size(); x++) {
			processliat.get(x).setIschecked(i);
		}
		adapter.notifyDataSetChanged();
	}

	// 执行kill操作
	private void killall() {
		for (int y = 0; y < processliat.size(); y++) {
			if (processliat.get(y).getIschecked() == 1) {  //对于狂打勾的，确定要删除的项，kill
				kill(processliat.get(y).getProcessname());
			}
		}
		adapter.notifyDataSetInvalidated(); //重新加载listview
	}

	// 对于每个已经打钩的选项，执行kill命令
	private void kill(String processname) {
		// The app's own package is skipped so it never kills itself. Above API level 7,
		// killBackgroundProcesses is looked up and called by reflection; any failure is printed
		// and killall moves on to the next row.
		if (!processname.equals(SELFPACKAGENAME)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				try {
					@SuppressWarnings("rawtypes")
					Class[] param = new Class[1];
					param[0] = String.class;
					Method method = am.getClass().getMethod(
							"killBackgroundProcesses", param);
					method.invoke(am, processname);// invoke运行某个程序
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("i have trouble");
				}
			} else {
				am.restartPackage(processname);
			}
		}
	}

	// 适配器
	class DetailAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private Handler handler = new Handler();

		// 构造函数
		public DetailAdapter(Context context) {
			// Loads the first list and schedules the first refresh five seconds later; r schedules
			// each run after that ten seconds apart.
			this.context = context;
			ProcTrafficutil p = new ProcTrafficutil(context);
			processliat = p.getalldata();
			inflater = LayoutInflater.from(context);
			handler.postDelayed(r, 5000);//延迟执行runnable线程
		}

		// 线程实现每隔10s的刷新行为
		private Runnable r = new Runnable() {
			@Override
			public void run() {
				// The refresh always runs once, even after a pause. Only the rescheduling depends
				// on refreshflag, so the loop ends after onPause, and the new adapter from
				// onResume starts another.
				exchange();
				if (refreshflag) {
					handler.postDelayed(r, 10000);
				}
			}
		};

		// 做数据交换的，更新已有项的流量，新增的项追加到列表
		private void exchange() {
			// Merges by position. Where both lists have the same process name at index x, only the
			// two traffic counts are copied, so the check state is kept; a different name at that
			// index leaves the old entry as it is. When the new list is longer, processliat.get(x)
			// throws and the catch appends the new bean. For example, old size 3 and new size 5
			// appends entries 3 and 4.
			ProcTrafficutil p = new ProcTrafficutil(context);
			List<ProcessBean> newlist = p.getalldata();
			for (int x = 0; x < newlist.size(); x++) {
				try {
					if (newlist.get(x)
							.getProcessname()
							.equals(processliat.get(x).getProcessname())) {
						processliat.get(x).setDownloadflow(
								newlist.get(x).getDownloadflow());
						processliat.get(x).setUploadflow(
								newlist.get(x).getUploadflow());
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					processliat.add(newlist.get(x));
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return processliat.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows are read from processliat by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			//创建一个Viewholder对象保存listview中的单元项
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.detail_item, null);   //加载一个inflater对象
				holder = new ViewHolder(convertView);  //holder对象就是listview的单元项目
				
				convertView.setTag(holder);   //在convertVeiw上设定holder哪个变量的标记
			} else {
				holder = (ViewHolder) convertView.getTag();  //返回holder变量的标记
			}
			holder.getApplicationname().setText(
					processliat.get(position).getApplicationname());
			// Tagging the icon view with the process name lets the async callback find it by tag.
			// If the row has since been reused for another process, the lookup finds nothing and
			// the late image is dropped.
			holder.getHead()
					.setTag(processliat.get(position).getProcessname());
			Drawable cachedImage = asyncImageLoader.loadDrawable(processliat
					.get(position).getProcessname(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listview
							.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});

			// Null means the icon is not cached yet, so the default icon shows until the callback
			// sets the loaded one.
			if (cachedImage == null) {
				holder.getHead().setImageResource(R.drawable.icon);
			} else {
				holder.getHead().setImageDrawable(cachedImage);
			}

			holder.getRecivedata().setText(
					Formatter.formatFileSize(context, processliat.get(position)
							.getDownloadflow()));
			holder.getSenddata().setText(
					Formatter.formatFileSize(context, processliat.get(position)
							.getUploadflow()));
			holder.getCheck().setChecked(
					processliat.get(position).getIschecked() == 1);
			// The checkbox is neither focusable nor clickable, so touches reach the list's item
			// click listener, which owns the check state.
			holder.getCheck().setFocusable(false);
			holder.getCheck().setClickable(false);
			holder.getCheck().setSelected(false);
			convertView.setFocusable(false);
			return convertView;
		}

		// 重新加载全部数据
		@Override
		public void notifyDataSetInvalidated() { // kill之后通过此方法重新加载数据
			// Reloading here means every invalidate, as after a kill, rebuilds processliat from
			// ProcTrafficutil and drops the old check states.
			ProcTrafficutil p = new ProcTrafficutil(context);
			processliat = p.getalldata();
			super.notifyDataSetInvalidated();
		}

		// 用来保存每一个ItemView的控件引用
		// ViewHolder实现了对内控件的成员方法(get、set方法等)，主要功能是郑制利用findviewbyid查找item控件
		class ViewHolder {
			private TextView applicationname;
			private TextView recivedata;
			private TextView senddata;
			private CheckBox check;
			private ImageView head;

			private View baseView;

			/**
			 * Holds the inflated row view; each getter looks up its child by id on first use and
			 * caches it.
			 */
			public ViewHolder(View basView) {
				baseView = basView;
			}

			public ImageView getHead() {
				if (head == null) {
					head = (ImageView) baseView.findViewById(R.id.processhead);
				}
				return head;
			}
			public TextView getApplicationname() {
				if (applicationname == null) {
					applicationname = (TextView) baseView
							.findViewById(R.id.applicationname);
				}
				return applicationname;
			}

			public TextView getRecivedata() {
				if (recivedata == null) {
					recivedata = (TextView) baseView
							.findViewById(R.id.recivedata);
				}
				return recivedata;
			}

			public TextView getSenddata() {
				if (senddata == null) {
					senddata = (TextView) baseView.findViewById(R.id.senddata);
				}
				return senddata;
			}


			public CheckBox getCheck() {
				if (check == null) {
					check = (CheckBox) baseView.findViewById(R.id.check);
				}
				return check;
			}
		}

	}

}
