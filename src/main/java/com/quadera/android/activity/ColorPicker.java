package com.quadera.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;

public class ColorPicker extends BaseTitleActivity implements AdapterView.OnItemClickListener {

	private String[] colors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_picker);
		colors = getResources().getStringArray(R.array.avatar_colors);
		GridView grid = (GridView) findViewById(R.id.gvColors);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.grid_item_color, colors) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.grid_item_color, parent, false);
				view.setBackgroundColor(Color.parseColor(colors[position]));
				return view;
			}
		});
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent(colors[position]));
		finish();
	}
}
