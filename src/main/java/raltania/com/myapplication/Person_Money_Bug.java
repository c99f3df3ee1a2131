/*
 * Builds the coin purchase screen. After the same titlebar setup as the other screens, contentxml
 * inflates one radiolin item per entry of namesString and groups the items into horizontal rows of
 * three under btncontent; onCreate then highlights the first item and shows its price. btns keeps
 * every item in index order for the life of the activity, while childBtns holds only the row being
 * built. Tapping an item resets every background and highlights the tapped one, which is found by
 * its integer tag. choiceListener keeps the two payment CheckBoxes mutually exclusive.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

import java.util.ArrayList;

import urlget.UrlVO;

public class Person_Money_Bug extends Activity {
	private Button base_rightbtn;
	private Button base_returnbtn;
	private TextView base_title;
	private LinearLayout titlebar;
	private LayoutInflater inflater;
	private RelativeLayout base_titler;//自定义titlebar

	private LinearLayout parentLL,radiolin;
	private ArrayList<LinearLayout> childBtns = new ArrayList<>(),btns = new ArrayList<>();
	private int totalBtns = 0,length;
	private TextView itembtn_name,itembtn_content,pricetxt;
	/**
	 * namesString and moneysString are parallel: index i gives the price and the label of item i,
	 * so moneysString needs at least as many entries as namesString.
	 */
	private String[] namesString = {"9.9","39","69","119"};
	private String[] moneysString = {"100天天币","500天天币","1000天天币","2000天天币"};

	private LinearLayout paylin;
	private CheckBox paychoice;
	private CheckBox paychoicetwo;
	private ImageView wechat_icon;
	private ImageView alipay_icon;
	private Button paybtn;

	/**
	 * CheckBox toggles itself before calling its click listener, so forcing the tapped box back to
	 * checked means a tap on the already-checked box leaves it checked rather than clearing both.
	 */
	OnClickListener choiceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.paychoice:
				paychoice.setChecked(true);
				paychoicetwo.setChecked(false);
				break;
			case R.id.paychoicetwo:
				paychoice.setChecked(false);
				paychoicetwo.setChecked(true);
				break;

			default:
				break;
			}

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_money_bug);
		inflater = LayoutInflater.from(this); // 引入自定义标题
		base_titler = (RelativeLayout)  inflater.inflate(R.layout.base_titlebar,null);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		//初始化View
		base_returnbtn=(Button)base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title=(TextView)base_titler.findViewById(R.id.base_title);
		base_rightbtn=(Button)base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Money_Bug.this);
		base_title.setText("购买天天币");
		//屏幕适配
		StaticData.buttonScale(base_returnbtn, 120, 88, Person_Money_Bug.this);
		StaticData.linearLayoutScale(titlebar, 640, 88, Person_Money_Bug.this);

		parentLL = (LinearLayout) findViewById(R.id.btncontent);
		pricetxt=(TextView)findViewById(R.id.pricetxt);
		paylin=(LinearLayout)findViewById(R.id.paylin);
		wechat_icon=(ImageView)findViewById(R.id.wechat_icon);
		alipay_icon=(ImageView)findViewById(R.id.alipay_icon);
		paychoice=(CheckBox)findViewById(R.id.paychoice);
		paychoicetwo=(CheckBox)findViewById(R.id.paychoicetwo);
		paybtn=(Button)findViewById(R.id.paybtn);

		StaticData.linearLayoutScale(paylin, 600, 240, Person_Money_Bug.this);
		StaticData.imageViewScale(wechat_icon,90, 90, Person_Money_Bug.this);
		StaticData.imageViewScale(alipay_icon,90, 90, Person_Money_Bug.this);
		StaticData.checkBoxScale(paychoice, 46,  46, Person_Money_Bug.this);
		StaticData.checkBoxScale(paychoicetwo,46,  46, Person_Money_Bug.this);
		StaticData.buttonScale(paybtn, 538, 72, Person_Money_Bug.this);

		paychoice.setOnClickListener(choiceListener);
		paychoicetwo.setOnClickListener(choiceListener);
		//点击监听
		base_returnbtn.setOnClickListener(new base_returnbtn());
		contentxml();

		// This must follow contentxml, because btns stays empty until that method runs and get(0)
		// would throw; index 0 is the default selection, so pricetxt starts at the first price.
		btns.get(0).setBackgroundResource(R.drawable.bugbg_select);
		pricetxt.setText("售价："+namesString[0]+"元");
	}

	/**
	 * 动态添加LinearLayout,并填充到parentLL中
	 */
	public void contentxml(){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < namesString.length; i++) {
			String item = namesString[i];
			/**
			 * 设置控件的大小和位置，并通过setLayoutParams应用运行
			 */
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			StaticData.layoutParamsScale(itemParams, 185, 100, Person_Money_Bug.this);
			// The shared "scale" value is read as a float string and multiplied. With a scale of
			// 1.5, padd1 is (int)9.0 = 9 and padd2 is (int)30.0 = 30, which gives 9 on each side
			// and 30 above each item. A value that parseFloat cannot read throws here.
			int padd1=(int) (Float.parseFloat(UrlVO.getShareData("scale", Person_Money_Bug.this))*6);
			int padd2=(int) (Float.parseFloat(UrlVO.getShareData("scale", Person_Money_Bug.this))*20);
			itemParams.setMargins(padd1, padd2, padd1, 0);
			length=item.length();

			// totalBtns counts the items in the row being built and goes back to 0 after each
			// full row. With 4 prices this makes one row of 3 and one trailing row of 1.
			totalBtns++;

			radiolin=(LinearLayout) inflater.inflate(R.layout.radiolin, null);
			itembtn_name=(TextView)radiolin.findViewById(R.id.itembtn_name);
			itembtn_content=(TextView)radiolin.findViewById(R.id.itembtn_content);

			itembtn_name.setText(item);
			itembtn_content.setText(moneysString[i]);
			// The tag is the item's index, which childBtnclick uses to index both btns and
			// namesString.
			radiolin.setTag(i);
			radiolin.setOnClickListener(new childBtnclick());

			radiolin.setLayoutParams(itemParams);

			btns.add(radiolin);
			childBtns.add(radiolin);

			if ((totalBtns % 3) == 0) {
				//每3个Button组成一个LinearLayout
				LinearLayout horizLL = new LinearLayout(this);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(layoutParams);
				horizLL.setGravity(Gravity.CENTER_HORIZONTAL);

				// A view accepts only one parent, so each item must go into exactly one row;
				// clearing childBtns after this loop keeps the next row from adding the same views
				// again, which addView rejects with an exception.
				for (LinearLayout addBtn : childBtns) {
					horizLL.addView(addBtn);
				}

				//所有的Button会填充到LinearLayout中，而该LinearLayout则会填充到parentLL中
				parentLL.addView(horizLL);

				//生成下一个LinearLaout前，清空原来的集合数据
				childBtns.clear();
				totalBtns = 0;
			}
		}


		//最后不满三个，但至少有一个
		if (!childBtns.isEmpty()) {
			// Unlike the full rows, this trailing row sets no gravity, so it keeps the
			// LinearLayout default.
			LinearLayout horizLL = new LinearLayout(this);
			horizLL.setOrientation(LinearLayout.HORIZONTAL);
			horizLL.setLayoutParams(layoutParams);
			for (LinearLayout addBtn : childBtns) {
				horizLL.addView(addBtn);
			}
			parentLL.addView(horizLL);

			childBtns.clear();
			totalBtns = 0;
		}
	}
	public class childBtnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The loop runs to namesString.length, which equals the size of btns because
			// contentxml adds one item per name.
			for (int i = 0; i < namesString.length; i++) {
				btns.get(i).setBackgroundResource(R.drawable.bugbg);
			}
			// The cast works because every item had an Integer tag set in contentxml. With tag 2,
			// the third item turns bugbg_select and the price shows namesString[2], which is 69.
			int tag=(Integer) v.getTag();
			btns.get(tag).setBackgroundResource(R.drawable.bugbg_select);
			pricetxt.setText("售价："+namesString[tag]+"元");
		}

	}
	public class base_returnbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			Person_Money_Bug.this.finish();
		}
	}
}
