package raltania.com.myapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * 主界面: 底部五个标签 (日历、收藏、天天说、消息、我的) 切换五个 Fragment.
 * cuttid "1" 打开收藏, 其他 (或没有) 打开日历.
 */
public class MainActivity extends FragmentActivity implements Fragment4_Me.OnBackListener {

	private RadioGroup tabgroup;
	private RadioButton tab_calendar, tab_collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabgroup = (RadioGroup) findViewById(R.id.tabgroup);
		tab_calendar = (RadioButton) findViewById(R.id.tab_calendar);
		tab_collect = (RadioButton) findViewById(R.id.tab_collect);
		tabgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showtab(checkedId);
			}
		});
		if ("1".equals(getIntent().getStringExtra("cuttid"))) {
			tab_collect.setChecked(true);
		} else {
			tab_calendar.setChecked(true);
		}
	}

	/**
	 * 每个标签的 Fragment 只建一次; 切换时 detach 当前的、attach 目标, Fragment 缓存自己的界面.
	 */
	private void showtab(int checkedId) {
		FragmentManager fm = getSupportFragmentManager();
		String tag = String.valueOf(checkedId);
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = fm.findFragmentById(R.id.maincontent);
		if (current != null) {
			ft.detach(current);
		}
		Fragment f = fm.findFragmentByTag(tag);
		if (f == null) {
			if (checkedId == R.id.tab_collect) {
				f = new Fragment2_Collect();
			} else if (checkedId == R.id.tab_say) {
				f = new Fragment_Say();
			} else if (checkedId == R.id.tab_message) {
				f = new Fragment3_Message();
			} else if (checkedId == R.id.tab_me) {
				f = new Fragment4_Me();
			} else {
				f = new Fragment1_Calendar();
			}
			ft.add(R.id.maincontent, f, tag);
		} else {
			ft.attach(f);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void backEvent() {
		finish();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
