/*
 * Builds the coin screen. onCreate inflates the shared base_titlebar layout into the titlebar
 * container, looks up the header, balance and row views, passes each one a reference size through
 * StaticData, and wires the click listeners. Tapping the task, buy or record row starts
 * Person_Money_Task, Person_Money_Bug or Person_Money_Record with an explicit Intent. This
 * activity stays on the back stack, so finishing the started screen returns here, while this
 * screen's own return button calls finish. The inner listener classes reach the activity through
 * Person_Money.this.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.staticpackage.StaticData;

public class Person_Money extends Activity {
	private Button base_rightbtn;
	private Button base_returnbtn;
	private TextView base_title;
	private LinearLayout titlebar;
	private LayoutInflater inflater;
	private RelativeLayout base_titler;//自定义titlebar

	private LinearLayout moneylin;
	private RelativeLayout taskrel;
	private RelativeLayout balancerel;
	private RelativeLayout buyrel;
	private RelativeLayout recordrel;

	private ImageView money_task;
	private ImageView money_balance;
	private TextView counttxt;
	private ImageView money_buy;
	private ImageView money_record;
	private ImageView arrow_icon;
	private ImageView arrow_icontwo;
	private ImageView arrow_iconthree;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_money);
		inflater = LayoutInflater.from(this); // 引入自定义标题
		// The layout is inflated with a null root, so it has no parent until addView attaches it
		// to titlebar; the lookups below search inside this inflated tree, not the activity
		// content.
		base_titler = (RelativeLayout)  inflater.inflate(R.layout.base_titlebar,null);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		titlebar.addView(base_titler);
		//初始化View
		base_returnbtn=(Button)base_titler.findViewById(R.id.base_returnbtn);
		base_returnbtn.setBackgroundResource(R.drawable.return_selector);
		base_title=(TextView)base_titler.findViewById(R.id.base_title);
		base_rightbtn=(Button)base_titler.findViewById(R.id.base_rightbtn);
		StaticData.buttonScale(base_rightbtn, 120, 88, Person_Money.this);
		base_title.setText("天天币");
		//屏幕适配
		StaticData.buttonScale(base_returnbtn, 120, 88,Person_Money.this);
		StaticData.linearLayoutScale(titlebar, 640, 88,Person_Money.this);

		moneylin=(LinearLayout)findViewById(R.id.moneylin);
		money_task=(ImageView)findViewById(R.id.money_task);
		money_balance=(ImageView)findViewById(R.id.money_balance);
		counttxt=(TextView)findViewById(R.id.counttxt);//显示当前天天币余额
		money_buy=(ImageView)findViewById(R.id.money_buy);
		money_record=(ImageView)findViewById(R.id.money_record);

		arrow_icon=(ImageView)findViewById(R.id.arrow_icon);
		arrow_icontwo=(ImageView)findViewById(R.id.arrow_icontwo);
		arrow_iconthree=(ImageView)findViewById(R.id.arrow_iconthree);

		taskrel=(RelativeLayout)findViewById(R.id.taskrel);
		balancerel=(RelativeLayout)findViewById(R.id.balancerel);
		buyrel=(RelativeLayout)findViewById(R.id.buyrel);
		recordrel=(RelativeLayout)findViewById(R.id.recordrel);

        //屏幕适配
		StaticData.linearLayoutScale(moneylin, 640, 320,Person_Money.this);

		// The four row icons share one 50 by 50 size and the three arrows share one 19 by 32 size;
		// a new row needs its views found and passed here in the same way.
		StaticData.imageViewScale(money_task, 50,50,Person_Money.this);
		StaticData.imageViewScale(money_balance, 50, 50,Person_Money.this);
		StaticData.imageViewScale(money_buy, 50, 50,Person_Money.this);
		StaticData.imageViewScale(money_record, 50,50,Person_Money.this);

		StaticData.imageViewScale(arrow_icon, 19, 32,Person_Money.this);
		StaticData.imageViewScale(arrow_icontwo, 19, 32,Person_Money.this);
		StaticData.imageViewScale(arrow_iconthree, 19, 32,Person_Money.this);

		//点击监听
		base_returnbtn.setOnClickListener(new base_returnbtn());
		// balancerel gets no listener, so only the task, buy and record rows react to taps.
		taskrel.setOnClickListener(new taskrel());
		buyrel.setOnClickListener(new buyrel());
		recordrel.setOnClickListener(new recordrel());
	}

	public class base_returnbtn implements OnClickListener {
		@Override
		public void onClick(View v) {
			// finish removes this activity, which returns the user to whatever started it.
			Person_Money.this.finish();
		}
	}
	public class taskrel implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The Intent carries no extras; Person_Money_Task builds its list by itself in
			// onCreate.
			Intent i=new Intent(Person_Money.this, Person_Money_Task.class);
			startActivity(i);
		}
	}
	public class buyrel implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i=new Intent(Person_Money.this, Person_Money_Bug.class);
			startActivity(i);
		}
	}
	public class recordrel implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i=new Intent(Person_Money.this, Person_Money_Record.class);
			startActivity(i);
		}
	}

}
