package raltania.com.myapplication;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import urlget.UrlVO;

/**
 * 修改天天说: 与发布同一表单, 由 sayid/title/label/label__name/content 填好; 成功后 RESULT_OK.
 */
public class EditSayActivity extends CreateSayActivity {
	private String sayid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		sayid = i.getStringExtra("sayid");
		base_title.setText("编辑天天说");
		base_rightbtn.setText("完成");
		titleedit.setText(i.getStringExtra("title"));
		contentedit.setText(i.getStringExtra("content"));
		// 标签列表到来之前先显示当前标签
		labelid = i.getStringExtra("label");
		HashMap<String, Object> label = new HashMap<String, Object>();
		label.put("id", labelid);
		label.put("name", i.getStringExtra("label__name"));
		labellist.add(label);
		showlabels();
	}

	@Override
	protected String sayurl() {
		return UrlVO.Host_Url + UrlVO.editsay_Url;
	}

	@Override
	protected List<NameValuePair> sayparams() {
		List<NameValuePair> params = super.sayparams();
		params.add(0, new BasicNameValuePair("id", sayid));
		return params;
	}
}
