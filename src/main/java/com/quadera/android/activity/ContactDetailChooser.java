package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.ContactDetail;

import java.util.List;

public class ContactDetailChooser extends BaseTitleActivity implements AdapterView.OnItemClickListener {

	private List<ContactDetail> details;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail_chooser);
		((TextView) findViewById(R.id.tvChooserHeader)).setText(getIntent().getStringExtra("header"));
		details = (List<ContactDetail>) getIntent().getSerializableExtra("contact_details");
		String[] headers = new String[details.size()];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = details.get(i).getHeader();
		}
		ListView list = (ListView) findViewById(R.id.lvContactDetails);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, headers));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("contact_detail", details.get(position)));
		finish();
	}
}
